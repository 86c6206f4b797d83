package com.obvora.framework;

/**
 * Creates Music and Sound objects from a named asset file.
 */
public interface AudioFactory {
    public Music loadMusic(String filename);

    public Sound loadSound(String filename);
}
