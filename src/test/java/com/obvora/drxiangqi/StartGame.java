package com.obvora.drxiangqi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches GameActivity under Robolectric with the stand-ins in
 * stubs/, drives a few seconds of frames and prints the screen states it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GameDriver d = new GameDriver();
        int state = -1;
        for (int frame = 0; frame < 300 && !d.activity.isFinishing(); frame++) {
            d.frames(1, 1 / 60f);
            if (d.game().gameState != state) {
                state = d.game().gameState;
                System.out.printf("%.2f s: screen state %d%s%n", frame / 60f, state,
                        state == 0 ? " (loading)" : state == 6 ? " (main menu)" : "");
            }
        }
        System.out.println("signed in: " + GameActivity.connected + " as " + GameActivity.playerName
                + ", save loaded: " + GameActivity.stateLoaded);
        System.out.println("activity finishing: " + d.activity.isFinishing()
                + (d.activity.isFinishing() ? " (the licence check does not accept this package name)" : ""));
    }
}
