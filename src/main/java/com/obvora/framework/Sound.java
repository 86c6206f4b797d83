package com.obvora.framework;

/**
 * A short sound effect, played at the given volume (0 to 1).
 */
public interface Sound {
    public void play(float volume);
}
