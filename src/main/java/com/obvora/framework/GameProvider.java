package com.obvora.framework;

/**
 * Screens hold this to reach the game; getCurrentScreen() is the screen it runs.
 */
public interface GameProvider {
    public Screen getCurrentScreen();
}
