package com.obvora.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.obvora.framework.AudioFactory;
import com.obvora.framework.GameProvider;
import com.obvora.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Activity that renders its screen in a GLSurfaceView: the first surface starts the screen from
 * getStartScreen(), later surfaces resume it, and every frame updates then renders it.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer, GameProvider {
    public FrameLayout rootLayout;
    public GLSurfaceView glView;
    GLGraphics glGraphics;
    AudioFactory audio;
    Screen screen;
    long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        rootLayout = new FrameLayout(this);
        rootLayout.addView(glView);
        setContentView(rootLayout);
        glGraphics = new GLGraphics();
        audio = new AndroidAudio(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    public void onPause() {
        // The screen is paused, and disposed when the activity finishes, before the GL thread stops.
        if (screen != null) {
            screen.pause();
            if (isFinishing()) screen.dispose();
        }
        glView.onPause();
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.gl = gl;
        // The screen is built here and may ask for the size before onSurfaceChanged reports it.
        glGraphics.width = glView.getWidth();
        glGraphics.height = glView.getHeight();
        if (screen == null) screen = getStartScreen();
        else screen.resume();
        startTime = SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glGraphics.width = width;
        glGraphics.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtimeNanos();
        float deltaTime = (now - startTime) / 1000000000f;
        startTime = now;
        screen.update(deltaTime);
        screen.render(deltaTime);
    }

    public abstract Screen getStartScreen();

    public GLGraphics getGLGraphics() {
        return glGraphics;
    }

    public AudioFactory getAudio() {
        return audio;
    }

    @Override
    public Screen getCurrentScreen() {
        return screen;
    }
}
