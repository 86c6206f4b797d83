/*
 * Robolectric tests of the back key. From each plain state it opens the exit dialog, state 11. The
 * dialog's No returns to the state it came from, its grid area starts a publisher search in the
 * market, and its Yes finishes the activity.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    GameDriver d;
    GameScreen g;

    /** Main menu. */
    void start() {
        d = new GameDriver();
        d.toMainMenu();
        g = d.game();
    }

    void back() {
        d.activity.onBackPressed();
        // One short frame lets the screen act on the back press before the state is checked.
        d.frames(1, 0.02f);
    }

    @Test
    public void noReturnsGridOpensThePublisherPageYesQuits() {
        start();
        back();
        assertEquals(11, g.gameState);
        d.tap(g.exitNoButton);
        assertEquals(6, g.gameState);
        d.tap(g.fifthMenuButton);
        back();
        d.tap(g.exitNoButton);
        assertEquals(10, g.gameState);
        back();
        d.tap(g.exitGridArea);
        d.frames(2, 0.3f);
        assertEquals("market://search?q=pub:Example Games", shadowOf(d.activity).getNextStartedActivity().getDataString());
        assertFalse(d.activity.isFinishing());
        d.tap(g.exitYesButton);
        d.frames(2, 0.3f);
        assertTrue(d.activity.isFinishing());
    }

    @Test
    public void backButtonInEachState() {
        start();
        for (int state : new int[] {7, 8, 9, 10}) {
            g.setState(state);
            back();
            assertEquals(11, g.gameState);
            d.tap(g.exitNoButton);
            assertEquals(state, g.gameState);
        }
        // A saved notation in slot 0 gives state 9 a game, so watch leads to state 5 and back
        // returns to 9.
        MoveHistory game = new MoveHistory();
        game.oppName = "Opponent";
        GameActivity.saveData.notations[0] = game;
        g.setState(9);
        d.tap(g.watchButton);
        assertEquals(5, g.gameState);
        back();
        assertEquals(9, g.gameState);
        g.setState(6);
        d.tap(g.restartButton);
        assertEquals(1, g.gameState);
        // In the local game, back opens and then closes the in-game panel instead of the dialog.
        back();
        assertTrue(g.panelOpen);
        back();
        assertFalse(g.panelOpen);
        g.finishLocalGame(4);
        assertEquals(3, g.gameState);
        back();
        assertEquals(6, g.gameState);
        // From the menu, one back opens the dialog and a second one quits.
        back();
        back();
        assertTrue(d.activity.isFinishing());
    }
}
