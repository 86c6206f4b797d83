/*
 * Opens asset files by descriptor on both paths. Music gets a MediaPlayer bound to the
 * descriptor's offset and length and prepared at once. Sounds are loaded into one pool that every
 * returned AndroidSound shares. The volume keys are tied to the music stream, which the pool also
 * plays on.
 */
package com.obvora.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obvora.framework.AudioFactory;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;

import java.io.IOException;

/**
 * Loads sounds into one SoundPool and music into MediaPlayers, both from the activity's assets.
 */
public class AndroidAudio implements AudioFactory {
    final AssetManager assets;
    final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        // At most 20 streams play at once; the last argument, sample-rate quality, is 0.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Returns null when the asset can't be opened or prepared.
     */
    @Override
    public Music newMusic(String filename) {
        try {
            AssetFileDescriptor afd = assets.openFd(filename);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() blocks until the track is ready, so the returned music can start without
            // further setup.
            mediaPlayer.prepare();
            return new AndroidMusic(mediaPlayer);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Sound newSound(String filename) {
        try {
            AssetFileDescriptor afd = assets.openFd(filename);
            // SoundPool loads asynchronously; the id is valid at once, but playing it before
            // loading ends may give silence.
            int soundId = soundPool.load(afd, 1);
            afd.close();
            return new AndroidSound(soundPool, soundId);
        } catch (IOException e) {
            // A missing sound fails hard, unlike newMusic.
            throw new RuntimeException("Couldn't load sound '" + filename + "'", e);
        }
    }
}
