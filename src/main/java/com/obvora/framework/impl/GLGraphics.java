package com.obvora.framework.impl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL10 of the current surface and the surface size in pixels, kept up to date by GLGame.
 */
public class GLGraphics {
    GL10 gl;
    int width;
    int height;

    public GL10 getGL() {
        return gl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
