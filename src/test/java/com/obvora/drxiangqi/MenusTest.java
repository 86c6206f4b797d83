/*
 * Drives the app's menu screens through GameDriver taps, drags and frames, then checks the screen
 * state, the text drawn and the intents started. player() puts players on the games server, and
 * signInAgain() makes the app load them. When no server round trip is needed, avatar() fills
 * GameAssets' player arrays directly. Touches use a virtual space 800 units high, centred on the
 * GL view. drawn() reads the text renderer's private map after dispose() has emptied it, so each
 * check sees only the frames drawn since then. GameAssets fields are static and carry over between
 * tests, so start() resets the own leaderboard entry first.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.framework.gl.TextRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

/** Main menu (state 6), leaderboard (state 7) and friends list (state 8). */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    static final String ME = "g20250000000001"; // the stand-in's default local player
    /**
     * Rebuilt by start() at the beginning of each test; g is the screen d drives.
     */
    GameDriver d;
    GameScreen g;

    /** Main menu. */
    void start() {
        // Static and so shared between tests; it is cleared so that any rank asserted later can
        // only come from this test's sign-in loads.
        GameAssets.ownLeaderboardEntry = null;
        d = new GameDriver();
        d.toMainMenu();
        g = d.game();
    }

    /** Signs a player in on the games server; with a score, also puts it on the leaderboard. */
    void player(String id, String name, long score, String tag) {
        // A separate client per call, so each id signs in and submits under its own name.
        GoogleApiClient c = new GoogleApiClient.Builder(d.activity).build();
        GamesServer.signIn(c, id, name);
        // Players with score 0, like the invitable friend, sign in but get no leaderboard entry.
        // The app reads the tag's first two fields as wins and losses and the last as a country
        // number, so "7-4-1-192" gives 7W 4L and country 192.
        if (score > 0) Games.Leaderboards.submitScore(c, d.activity.getString(R.string.leaderboard_dr__xiangqi), score, tag);
    }

    /** Signs out and in again through the options screen, so the sign-in loads see the server's players. */
    void signInAgain() {
        // The fifth tab is the options screen (state 10). Signing out and in there makes the app
        // run its sign-in loads again against the players just added.
        d.tap(g.fifthMenuButton);
        d.tap(g.signOutButtonId);
        // Frames with 0.3 s steps let the sign-out and sign-in callbacks finish before the next
        // tap.
        d.frames(2, 0.3f);
        d.tap(g.signInButtonId);
        d.frames(3, 0.3f);
        assertTrue(GameActivity.connected);
        // Returns to the main menu, where each caller continues.
        d.tap(g.firstMenuButton);
    }

    /**
     * Builds a row without the server; i = 49 gives the id g20250000010049, which the friends
     * scroll test checks.
     */
    static PlayerAvatar avatar(int i) {
        PlayerAvatar a = new PlayerAvatar();
        a.setPlayer("Friend " + i, "g202500000" + (10000 + i));
        return a;
    }

    Intent started() {
        // Two frames let the tap's handler start its activity; the shadow then returns the next
        // intent started, or null if none.
        d.frames(2, 0.3f);
        return shadowOf(d.activity).getNextStartedActivity();
    }

    /** The strings the text renderer drew since the last clear, keyed "size text". */
    @SuppressWarnings("unchecked")
    Set<String> drawn() throws Exception {
        // TextRenderer keeps drawn strings in a private map; reflection reads its keys, such as
        // "24 Rating 1234" for size 24.
        Field lines = TextRenderer.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return ((Map<String, ?>) lines.get(g.textRenderer)).keySet();
    }

    void touch(int action, long down, long time, float x, float y) {
        // Maps virtual coordinates to pixels: y runs from -400 at the top to 400 at the bottom of
        // the view height, and x = 0 is the horizontal centre. On an 800-pixel-high view, y = 0
        // lands on pixel 400.
        int w = d.activity.glView.getWidth(), h = d.activity.glView.getHeight();
        d.activity.glView.dispatchTouchEvent(MotionEvent.obtain(down, time, action,
                (x + w * 400f / h) * h / 800f, (y + 400f) * h / 800f, 0));
    }

    /** Drags the finger from y0 to y1, holds it still and lifts it; one frame handles the release. */
    void drag(float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 0, y0);
        // Four moves 100 ms apart spread the drag over 400 ms.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, t, t + 100 * i, 0, y0 + (y1 - y0) * i / 4);
        // A still move 600 ms later leaves no speed at release, so the list stops where the finger
        // did; the exact offsets asserted after drag() depend on this.
        touch(MotionEvent.ACTION_MOVE, t, t + 1000, 0, y1);
        touch(MotionEvent.ACTION_UP, t, t + 1000, 0, y1);
        // The release is handled in this frame, so callers can assert right after drag().
        d.activity.onDrawFrame(d.gl);
    }

    /** A quick swipe from y0 to y1 in 30 ms, which the gesture detector reports as a fling. */
    void fling(float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 0, y0);
        // Three moves 10 ms apart cover the distance in 30 ms. No frame is drawn here, so the
        // caller can read the velocity before it moves the list.
        for (int i = 1; i <= 3; i++) touch(MotionEvent.ACTION_MOVE, t, t + 10 * i, 0, y0 + (y1 - y0) * i / 3);
        touch(MotionEvent.ACTION_UP, t, t + 30, 0, y1);
    }

    @Test
    public void tabsReachEachScreenAndBackOpensTheExitDialog() {
        start();
        // Each tab paired with the state it must reach, ending back on the main menu (6).
        int[] tabs = {g.secondMenuButton, g.thirdMenuButton, g.fourthMenuButton, g.fifthMenuButton, g.firstMenuButton};
        int[] states = {7, 8, 9, 10, 6};
        for (int i = 0; i < tabs.length; i++) {
            d.tap(tabs[i]);
            assertEquals(states[i], g.gameState);
        }
        // Back is pressed from the friends list and must lead to state 11.
        d.tap(g.thirdMenuButton);
        d.activity.onBackPressed();
        assertEquals(11, g.gameState);
    }

    @Test
    public void mainMenuShowsOwnStatsAndOpensProfileAchievementsAndStorePage() throws Exception {
        start();
        // 20000 beats 12345, so the local player ranks 2, both in the own entry and on the board's
        // local player.
        player("g20250000000777", "Top Player", 20000, "9-0-0-5");
        player(ME, "Local Master", 12345, "3-3-1-192");
        signInAgain();
        assertEquals(2, GameAssets.ownLeaderboardEntry.rank);
        assertEquals(2, g.board.localPlayer.rank);

        SaveData s = GameActivity.saveData;
        // The saved rating field holds sessionId plus the value. The menu shows that value divided
        // by ten and truncated, so 12345 appears as "Rating 1234".
        s.rating = GameActivity.sessionId + 12345;
        s.streak = 2;
        s.blackWins = 3; s.blackLosses = 1; s.blackDraws = 0;
        s.whiteWins = 1; s.whiteLosses = 2; s.whiteDraws = 1;
        int[] last = {2, 2, 3, 1, 0, 0, 0, 0, 0, 0};
        System.arraycopy(last, 0, s.lastStats, 0, 10);
        // refreshPlayers takes in the new save data, and dispose empties the drawn-text map so
        // that drawn() holds only the next two frames.
        g.refreshPlayers();
        g.textRenderer.dispose();
        d.frames(2, 0.1f);
        Set<String> texts = drawn();
        // Percentages leave draws out: 4 wins and 3 losses show 4/7 = 57%, 3W 1L shows 75% and 1W
        // 2L shows 33%. The first line is built from lastStats.
        for (String t : new String[] {"4G 2W 1L 1D (67%)", "8G 4W 3L 1D (57%)", "4G 3W 1L 0D (75%)",
                "4G 1W 2L 1D (33%)", "Rating 1234", "Class D", "2 Winning streak"}) {
            assertTrue(t, texts.contains("24 " + t));
        }

        // The image manager hands in its own cached drawable; its bitmap stays usable.
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The drawable arrives flagged as the image manager's cached one. The avatar texture must
        // take its 32-pixel bitmap while the bitmap itself stays unrecycled.
        GameAssets.playerOne.onImageLoaded(null, new BitmapDrawable(d.activity.getResources(), icon), true);
        assertFalse(icon.isRecycled());
        assertEquals(32, GameAssets.avatarTextures[GameAssets.playerOne.slot].bitmap.getWidth());

        d.tap(g.ownProfileButton);
        // started() advances frames and pulls the next intent, so each button is checked right
        // after its own tap.
        assertEquals("https://plus.google.com/" + ME + "/", started().getDataString());
        d.tap(g.achievementsButton);
        assertEquals("games.standin.SHOW_ACHIEVEMENTS", started().getAction());
        d.tap(g.storeButton);
        assertEquals("market://details?id=com.obvora.drxiangqi", started().getDataString());

        // The own stats pop-up, from a local game the menu starts.
        d.tap(g.restartButton);
        // The restart button starts a local game (state 1). There the bottom avatar toggles the
        // stats pop-up, whose text is size 21.
        assertEquals(1, g.gameState);
        d.tap(g.bottomAvatarButton);
        assertEquals(1, g.statsPanel);
        g.textRenderer.dispose();
        d.frames(1, 0.05f);
        assertTrue(drawn().contains("21 8G 4W 3L 1D (57%)"));
        assertTrue(drawn().contains("21 Rank : 2"));
        d.tap(g.bottomAvatarButton);
        // A second tap closes the pop-up again.
        assertEquals(0, g.statsPanel);
    }

    @Test
    public void rateUsPromptComesOnceAfterTheFifthOnlineGameWhileWinning() {
        start();
        SaveData s = GameActivity.saveData;
        // 3 black wins and 2 white losses make five games.
        s.blackWins = 3; s.whiteLosses = 2;
        s.streak = 0;
        g.onlineGameStarted = true; // set when an online game starts
        // With streak 0 the player is not winning, so five games bring no prompt.
        d.frames(3, 0.3f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        s.streak = 1;
        // Streak 1 but only four games, so there is still no prompt.
        s.whiteLosses = 1;
        d.frames(3, 0.3f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Five games while winning: the rate prompt shows.
        s.whiteLosses = 2;
        d.frames(3, 0.3f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(d.activity.getString(R.string.RateUs), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.obvora.drxiangqi", started().getDataString());
        // Clears the recorded dialog so that any second prompt would show up as a new one.
        ShadowAlertDialog.reset();
        d.tap(g.secondMenuButton);
        // Leaving and re-entering the main menu must not prompt again.
        d.tap(g.firstMenuButton);
        d.frames(3, 0.3f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leaderboardShowsTopScoresLoadsMoreReloadsAndTheOwnEntry() throws Exception {
        start();
        // Scores run from 20000 down to 18900 in steps of 100. The tag's last field, 10 + i, is
        // each player's country.
        for (int i = 0; i < 12; i++) player("g202500000001" + (10 + i), "Player " + i, 20000 - 100 * i, i + "-1-2-" + (10 + i));
        // 19750 sits between Player 2 (19800) and Player 3 (19700), so the own entry ranks 4 at
        // row index 3.
        player(ME, "Local Master", 19750, "7-4-1-192");
        signInAgain();
        d.tap(g.secondMenuButton);
        // The first page holds ten of the thirteen entries.
        assertEquals(10, g.leaderboardList.freeIndex);
        PlayerAvatar first = GameAssets.leaderboardPlayers[0], fourth = GameAssets.leaderboardPlayers[3];
        assertEquals("Player 0", first.getName());
        assertEquals(1, first.rank);
        assertEquals(10, first.country);
        assertEquals(20000, first.score);
        assertEquals("Local Master", fourth.getName());
        PlayerAvatar own = GameAssets.ownLeaderboardEntry;
        assertEquals(4, own.rank);
        assertEquals(192, own.country);
        assertEquals(19750, own.score);
        g.textRenderer.dispose();
        d.frames(1, 0.05f);
        // Scores show divided by ten, with the tag's wins and losses. 19750 with 7-4 gives "1975
        // (7W 4L)"; Player 0's 20000 with 0-1 gives "2000 (0W 1L)".
        assertTrue(drawn().contains("24 1975 (7W 4L)"));
        assertTrue(drawn().contains("24 2000 (0W 1L)"));

        drag(280, -170); // pulled up past the end: loads the next page
        d.frames(2, 0.3f);
        // The next page adds the last three entries, 13 in all, ending with Player 11.
        assertEquals(13, g.leaderboardList.freeIndex);
        assertEquals("Player 11", GameAssets.leaderboardPlayers[12].getName());

        player("g20250000000999", "Newcomer", 30000, "1-0-0-1");
        drag(-170, 0); // pulled down above the top: loads the top scores again
        d.frames(2, 0.3f);
        // The reload asks for as many rows as were shown, 13. The newcomer pushes Player 11 off,
        // and Player 10 moves to the last index.
        assertEquals("Newcomer", GameAssets.leaderboardPlayers[0].getName());
        assertEquals("Player 10", GameAssets.leaderboardPlayers[12].getName()); // as many as were shown

        // No row has been tapped, and the profile button opens the local player's page.
        d.tap(g.profileButton);
        assertEquals("https://plus.google.com/" + ME + "/", started().getDataString());
    }

    @Test
    public void leaderboardScrollsWithinItsBoundsAndPullsNeedTheirThresholds() {
        start();
        // Rows are filled directly. Each row is 70 units high and the list shows 464, so five rows
        // (350) fit without scrolling.
        for (int i = 0; i < 5; i++) GameAssets.leaderboardPlayers[i] = avatar(i);
        d.tap(g.secondMenuButton);
        drag(200, -100); // five rows fit: nothing scrolls, nothing loads
        assertEquals(0, g.leaderboardList.x, 0);
        assertFalse(g.moreScoresRequested);

        for (int i = 5; i < 10; i++) GameAssets.leaderboardPlayers[i] = avatar(i);
        // Leaving and re-entering the tab recounts the rows; 10 × 70 − 464 = 236 is the largest
        // offset.
        d.tap(g.firstMenuButton);
        d.tap(g.secondMenuButton); // ten rows: the offset runs 0..236
        // A finger moving up by 100 units raises the offset by 100.
        drag(200, 100);
        assertEquals(100, g.leaderboardList.x, 0.5);
        drag(200, 20); // 100 + 180 = 280 stops at the end, 44 past it: no load
        assertEquals(236, g.leaderboardList.x, 0.5);
        assertFalse(g.moreScoresRequested);
        // This pull goes 90 past the end, which is over the load threshold; the 44 before it was
        // under.
        drag(200, 110); // 236 + 90: 90 past the end loads more
        assertEquals(236, g.leaderboardList.x, 0.5);
        assertTrue(g.moreScoresRequested);
        // Cleared so the next checks see only their own requests.
        g.moreScoresRequested = false;

        drag(0, 200); // 236 - 200 = 36
        assertEquals(36, g.leaderboardList.x, 0.5);
        drag(0, 100); // 36 - 100: 64 above the top, no reload
        assertEquals(0, g.leaderboardList.x, 0);
        assertFalse(g.topScoresRequested);
        drag(0, 80); // 80 above the top reloads
        assertTrue(g.topScoresRequested);
        g.topScoresRequested = false;

        // A fling up keeps moving the list the way the finger went, slows down and stops at the end.
        fling(250, 150);
        assertTrue(g.flingVelocity < -100);
        // Two frames check that the list keeps going on its own after the finger is up.
        d.activity.onDrawFrame(d.gl);
        float x = g.leaderboardList.x;
        assertTrue(x > 100);
        d.activity.onDrawFrame(d.gl);
        assertTrue(g.leaderboardList.x > x);
        // After 200 frames the velocity has fallen to zero and the list has stopped at 236.
        // Reaching the end by a fling does not count as a pull for more.
        for (int i = 0; i < 200; i++) d.activity.onDrawFrame(d.gl);
        assertEquals(0, g.flingVelocity, 0);
        assertEquals(236, g.leaderboardList.x, 0.5);
        assertFalse(g.moreScoresRequested);
    }

    @Test
    public void friendsListSelectsAFriendOpensTheProfileInvitesAndOpensTheChannelDialog() {
        start();
        // Two friends have scores and tags; the third has none and is only a signed-in player.
        player("g20250000000201", "Friend One", 15000, "5-1-0-20");
        player("g20250000000202", "Friend Two", 14000, "2-2-0-30");
        player("g20250000000203", "Invitable Three", 0, null);
        signInAgain();
        d.tap(g.thirdMenuButton);
        assertEquals(8, g.gameState);
        // All three server players come back as friends in order, the second ranked 2 by its
        // score.
        assertEquals(3, g.friendsList.firstFreeIndex);
        assertEquals("Friend One", GameAssets.friendPlayers[0].getName());
        assertEquals(2, GameAssets.friendPlayers[1].rank);
        assertEquals("Invitable Three", GameAssets.friendPlayers[2].getName());
        assertEquals(0, g.friendsList.cursor);

        d.tapAt(0, 0); // the third row
        // The tap is handled in the next frame.
        d.frames(1, 0.02f);
        assertEquals(2, g.friendsList.cursor);
        d.tap(g.profileButton);
        assertEquals("https://plus.google.com/g20250000000203/", started().getDataString());

        // The channel button asks for a channel number in a dialog with a text field.
        d.tap(g.channelButton);
        d.frames(2, 0.3f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getView() instanceof EditText);
        dialog.dismiss();

        d.tap(g.inviteButton);
        d.frames(2, 0.3f);
        assertTrue(g.matchmaking); // the invitation room is being made
        assertEquals(1, g.phase);
    }

    @Test
    public void friendsListSelectionStaysOnFilledRowsAndScrollStopsAtItsEnds() {
        start();
        // Row centres sit 70 apart: -70 is the second row, 0 the third and 70 the empty fourth.
        for (int i = 0; i < 3; i++) GameAssets.friendPlayers[i] = avatar(i);
        d.tap(g.thirdMenuButton);
        d.tapAt(0, -70); // second row
        d.frames(1, 0.02f);
        assertEquals(1, g.friendsList.cursor);
        d.tapAt(0, 70); // the empty row below the last of three: the selection stays
        d.frames(1, 0.02f);
        assertEquals(1, g.friendsList.cursor);
        drag(200, -100); // three rows do not scroll
        assertEquals(0, g.friendsList.offsetX, 0);

        // Fifty rows give 50 × 70 − 464 = 3036 as the largest offset.
        for (int i = 3; i < 50; i++) GameAssets.friendPlayers[i] = avatar(i);
        d.tap(g.firstMenuButton);
        d.tap(g.thirdMenuButton);
        assertEquals(50, g.friendsList.firstFreeIndex);
        drag(200, 100);
        assertEquals(100, g.friendsList.offsetX, 0.5);
        drag(0, 200); // past the top stops at 0
        assertEquals(0, g.friendsList.offsetX, 0);
        // Starting from offset 0, the fling carries the list beyond the 100 units the finger
        // moved.
        fling(250, 150);
        for (int i = 0; i < 200; i++) d.activity.onDrawFrame(d.gl);
        assertTrue(g.friendsList.offsetX > 100); // the list flew on after the finger
        // Twelve drags of 450 units (5400 in all) more than cover the 3036 to the end, so the
        // offset stops there.
        for (int i = 0; i < 12; i++) drag(280, -170);
        assertEquals(50 * 70 - 464, g.friendsList.offsetX, 0.5); // the end of a full list
        // At the end, y = 285 falls on the last row, so the tap selects row 49, which is
        // avatar(49).
        d.tapAt(0, 285); // just below the last row
        d.frames(1, 0.02f);
        assertEquals(49, g.friendsList.cursor);
        d.tap(g.profileButton);
        assertEquals("https://plus.google.com/g20250000010049/", started().getDataString());
    }
}
