package com.obvora.drxiangqi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.games.GamesServer;
import com.obvora.drxiangqi.engine.BoardSlot;
import com.obvora.standin.StandInGL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/** Test helper: starts GameActivity under Robolectric and drives its frames and touches. */
class GameDriver {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GL10 gl = StandInGL10.create();

    GameDriver() {
        GamesServer.reset();
        // a track an hour long: the looping music then posts no completion events while tests run
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, activity.glView.getWidth(), activity.glView.getHeight());
    }

    GameScreen game() {
        return activity.game;
    }

    /** Runs n frames of the given length, letting the main looper run what falls due. */
    void frames(int n, float seconds) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
            activity.onDrawFrame(gl);
        }
    }

    /** Runs frames until the screen is in the given state, at most the given number of seconds. */
    void until(int state, float seconds) {
        for (float t = 0; t < seconds && game().gameState != state; t += 0.05f) {
            frames(1, 0.05f);
        }
    }

    /** Reaches the main menu from a fresh start, before the licence check gets its turn. */
    void toMainMenu() {
        frames(1, 0.05f);
        until(6, 10);
        game().visible = false;
    }

    /** Presses and releases at a design-space point (origin at the centre, y down, 800 high). */
    void tapAt(float x, float y) {
        int w = activity.glView.getWidth(), h = activity.glView.getHeight();
        float px = (x + w * 400f / h) * h / 800f, py = (y + 400f) * h / 800f;
        long now = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** Taps the middle of a touch area and lets one frame handle it. */
    void tap(int button) {
        BoardSlot slot = game().buttons.touches[button];
        tapAt(slot.x, slot.y);
        frames(1, 0.02f);
    }

    /** Taps a board cell (column 0..8, row 0..9) in the local or online game. */
    void tapCell(int column, int row) {
        GameScreen g = game();
        tapAt(((column - 4) * 70 + 0.5f) * g.baseScale, ((row - 5) * 76 + 38.5f) * g.fontScale);
        frames(1, 0.02f);
    }
}
