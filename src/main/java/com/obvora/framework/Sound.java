package com.obvora.framework;

/**
 * Exposes volume only; no playback call is available through this type.
 */
public interface Sound {
    public void setVolume(float volume);
}
