package com.obvora.framework;

/**
 * Playback controls for one loaded track, created by AudioFactory.newMusic.
 */
public interface Music {
    public void play();

    public void stop();

    public void pause();

    public void setLooping(boolean loop);

    public void setVolume(float volume);

    public void dispose();
}
