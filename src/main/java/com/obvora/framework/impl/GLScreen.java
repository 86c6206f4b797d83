package com.obvora.framework.impl;

import com.obvora.framework.GameProvider;
import com.obvora.framework.Screen;

/**
 * A Screen drawn with OpenGL; the game passed in must be a GLGame.
 */
public abstract class GLScreen extends Screen {
    protected final GLGame glGame;
    protected final GLGraphics glGraphics;

    public GLScreen(GameProvider game) {
        super(game);
        glGame = (GLGame) game;
        glGraphics = glGame.getGLGraphics();
    }
}
