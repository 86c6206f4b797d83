/*
 * Creates Music and Sound objects from a file name.
 */
package com.obvora.framework;

public interface AudioFactory {
    public Music newMusic(String filename);

    public Sound newSound(String filename);
}
