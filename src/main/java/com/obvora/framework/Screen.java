package com.obvora.framework;

/**
 * Lifecycle hooks for one game screen; platform is fixed at construction.
 */
public abstract class Screen {
    protected final GameProvider platform;
    public Screen(GameProvider platform) {
        this.platform = platform;
    }
    public abstract void resume();
    public abstract void update(float deltaTime);
    public abstract void pause();
    public abstract void render(float deltaTime);
    public abstract void dispose();
}
