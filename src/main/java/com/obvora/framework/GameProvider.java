package com.obvora.framework;

/**
 * Screens hold this to reach the game, typed as a Screen.
 */
public interface GameProvider {
    public Screen getGame();
}
