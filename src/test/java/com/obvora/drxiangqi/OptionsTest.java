/*
 * Robolectric tests that drive the game with GameDriver taps and timed frames on the options
 * screen, which is state 10 and is reached by the fifth main-menu button. They check that the
 * music, sound and stone-style toggles take effect and are stored in preferences under
 * "gamestate". They also check that signing out and in changes which buttons are enabled, and that
 * statistics are reset only through a confirmation dialog, at most three times and while the
 * rating stays below the session id plus 10000.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    GameDriver d;
    GameScreen g;
    /**
     * Holds the last MediaPlayer created, caught by the listener that start sets; the tests read
     * its playing state as the music's.
     */
    MediaPlayer music;

    /** Options screen. */
    void start() {
        d = new GameDriver();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        d.toMainMenu();
        g = d.game();
        d.tap(g.fifthMenuButton);
        // One short frame lets the screen act on the tap before the test reads its state.
        d.frames(1, 0.02f);
    }

    /** Taps reset statistics and returns the dialog the activity shows, or null. */
    AlertDialog tapReset() {
        // Clearing the latest dialog first means a tap that shows no dialog returns null rather
        // than an older one.
        ShadowAlertDialog.reset();
        d.tap(g.resetStatsButtonId);
        d.frames(2, 0.3f);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void ok(AlertDialog dialog) {
        // The frame after the click lets the game act on the confirmation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.frames(1, 0.02f);
    }

    @Test
    public void togglesOptionsOpensMoreGamesSignsOutAndIn() {
        start();
        assertEquals(10, g.gameState);
        assertTrue(music.isPlaying());
        d.tap(g.optionButton1Id);
        assertTrue(GameActivity.saveData.musicDisabled);
        assertFalse(music.isPlaying());
        d.tap(g.optionButton1Id);
        assertTrue(music.isPlaying());
        d.tap(g.optionButton2Id);
        int style = GameActivity.saveData.stoneStyle;
        d.tap(g.stoneButtonId);
        d.frames(2, 0.3f);
        // Reading preferences mode 0 under "gamestate" again checks that the change was stored,
        // not only held in memory.
        SaveData saved = new SaveData(d.activity.getPreferences(0), "gamestate");
        assertTrue(saved.soundDisabled);
        // Stone style flips between two values, so 0 becomes 1 and 1 becomes 0.
        assertEquals(1 - style, saved.stoneStyle);
        d.tap(g.menuButtonId);
        d.frames(2, 0.3f);
        assertEquals("market://search?q=pub:Example Games", shadowOf(d.activity).getNextStartedActivity().getDataString());
        d.tap(g.signOutButtonId);
        d.frames(2, 0.3f);
        assertFalse(GameActivity.connected);
        assertTrue(g.buttons.touches[g.signInButtonId].enabled);
        assertFalse(g.buttons.touches[g.resetStatsButtonId].enabled);
        d.tap(g.signInButtonId);
        d.frames(3, 0.3f);
        assertTrue(GameActivity.connected);
        GameActivity.saveData.whiteWins = 5;
        GameActivity.saveData.notations[0] = new MoveHistory();
        // Refreshing copies the win count to the board's local player, so the zero asserted after
        // the reset shows that the reset reached it.
        g.refreshPlayers();
        AlertDialog dialog = tapReset();
        ok(dialog);
        assertEquals(1, GameActivity.saveData.resetCount);
        assertEquals(0, GameActivity.saveData.whiteWins);
        assertNull(GameActivity.saveData.notations[0]);
        assertEquals(0, g.board.localPlayer.whiteWins);
        assertEquals(1, new SaveData(d.activity.getPreferences(0), "gamestate").resetCount);
    }

    @Test
    public void resetsStatisticsAtMostThreeTimesAndBelowRating10000() {
        start();
        for (int i = 0; i < 3; i++) {
            GameActivity.saveData.whiteWins = 2;
            AlertDialog dialog = tapReset();
            // The message counts the resets left: 3, then 2, then 1.
            assertTrue(shadowOf(dialog).getMessage().toString().contains(String.valueOf(3 - i)));
            ok(dialog);
            assertEquals(0, GameActivity.saveData.whiteWins);
        }
        assertEquals(3, GameActivity.saveData.resetCount);
        assertFalse(g.buttons.touches[g.resetStatsButtonId].enabled);
        ShadowAlertDialog.reset();
        // Setting the flag directly goes around the disabled button; with three resets used, no
        // dialog appears.
        g.resetRequested = true;
        d.frames(2, 0.3f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A dialog left open while the limit was reached elsewhere resets nothing.
        GameActivity.saveData.resetCount = 2;
        // With the count back at 2, a frame enables the button again, so the tap opens a dialog.
        d.frames(1, 0.02f);
        AlertDialog dialog = tapReset();
        GameActivity.saveData.resetCount = 3;
        GameActivity.saveData.whiteWins = 2;
        ok(dialog);
        assertEquals(2, GameActivity.saveData.whiteWins);
        GameActivity.saveData.resetCount = 0;
        // A rating of exactly the session id plus 10000 disables the button; one less enables it.
        GameActivity.saveData.rating = GameActivity.sessionId + 10000;
        d.frames(1, 0.02f);
        assertFalse(g.buttons.touches[g.resetStatsButtonId].enabled);
        GameActivity.saveData.rating -= 1;
        d.frames(1, 0.02f);
        assertTrue(g.buttons.touches[g.resetStatsButtonId].enabled);
    }
}
