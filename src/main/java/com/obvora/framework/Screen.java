package com.obvora.framework;

/**
 * Lifecycle hooks for one game screen; game is fixed at construction.
 */
public abstract class Screen {
    protected final GameProvider game;
    public Screen(GameProvider game) {
        this.game = game;
    }
    public abstract void resume();
    public abstract void update(float deltaTime);
    public abstract void pause();
    public abstract void render(float deltaTime);
    public abstract void dispose();
}
