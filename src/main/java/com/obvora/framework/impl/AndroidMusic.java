/*
 * Wraps a MediaPlayer that AndroidAudio hands over already prepared. The prepared flag records
 * whether stop() has left it needing prepare() again. dispose() releases the player, after which
 * no other method may be called.
 */
package com.obvora.framework.impl;

import android.media.MediaPlayer;

import com.obvora.framework.Music;

import java.io.IOException;

/**
 * One track in a prepared MediaPlayer; after stop() the next play() prepares it again.
 */
public class AndroidMusic implements Music {
    final MediaPlayer mediaPlayer;
    boolean prepared = true;

    AndroidMusic(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void play() {
        if (mediaPlayer.isPlaying()) return;
        try {
            // MediaPlayer refuses start() after stop() until it is prepared again; after pause()
            // the flag stays true, so the track resumes where it was.
            if (!prepared) mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        prepared = false;
    }

    @Override
    public void pause() {
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void setLooping(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void dispose() {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
    }
}
