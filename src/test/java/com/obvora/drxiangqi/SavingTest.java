/*
 * Robolectric tests of saving. They cover the local copy in preferences under "gamestate", the
 * cloud copy in the "savedgame" snapshot, which copy wins on load or sign-in, the forty-second
 * limit on cloud uploads, and reloading graphics for a new GL surface. The helpers reach the cloud
 * as another device of a given player, passing the player id through the gms.player.id system
 * property, which the client reads when it connects.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.obvora.framework.Music;
import com.obvora.framework.gl.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SavingTest {
    GameDriver d;
    GameScreen g;
    MediaPlayer music;

    /** Main menu. */
    void start() {
        d = new GameDriver();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        d.toMainMenu();
        g = d.game();
    }

    /** Another device signed in as the given player. */
    static GoogleApiClient device(String playerId) {
        // The property must be set before connect, which reads it, and cleared afterwards so that
        // later connects use the default player.
        System.setProperty("gms.player.id", playerId);
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        System.clearProperty("gms.player.id");
        // Idling the main looper runs the tasks left queued there before the client is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    static SaveData readCloud(String playerId) {
        // Opening with true creates the snapshot if it is absent, and the stored bytes are parsed
        // back into a SaveData.
        Snapshot snapshot = Games.Snapshots.open(device(playerId), "savedgame", true).await().getSnapshot();
        return new SaveData(snapshot.getSnapshotContents().readFully());
    }

    /** Stores a copy with the given games and resets, as another device of the player would. */
    static void writeCloud(String playerId, int games, int resets) {
        SaveData data = new SaveData(new byte[0]);
        data.whiteWins = games;
        data.resetCount = resets;
        // A streak of 9 and music turned off mark this copy, so a test can tell whether it was
        // loaded.
        data.streak = 9;
        data.myId = playerId;
        data.musicDisabled = true;
        GoogleApiClient client = device(playerId);
        Snapshot snapshot = Games.Snapshots.open(client, "savedgame", true).await().getSnapshot();
        // The SaveData's text form is written as bytes, which the byte constructor in readCloud
        // parses back.
        snapshot.getSnapshotContents().writeBytes(data.toString().getBytes());
        Games.Snapshots.commitAndClose(client, snapshot, null);
    }

    SaveData local() {
        return new SaveData(d.activity.getPreferences(0), "gamestate");
    }

    @Test
    public void savesLocallyAndToTheCloudAndLoadsAnotherAccountsCopyOnSignIn() {
        start();
        String me = GameActivity.playerId;
        d.tap(g.fifthMenuButton);
        int style = 1 - GameActivity.saveData.stoneStyle;
        d.tap(g.stoneButtonId);
        d.frames(2, 0.3f);
        // The raw stored text must not contain the key name iStoneStyle; loadGameState must still
        // restore the style and the rating from it.
        String stored = d.activity.getPreferences(0).getString("gamestate", "");
        assertFalse(stored.contains("iStoneStyle"));
        int rating = GameActivity.saveData.rating;
        d.activity.loadGameState();
        assertEquals(style, GameActivity.saveData.stoneStyle);
        assertEquals(rating, GameActivity.saveData.rating);
        // The cloud copy received the same change.
        assertEquals(style, readCloud(me).stoneStyle);
        writeCloud("other00000001", 7, 0);
        // The local win count of 9 differs from the other account's 7, so the totals show which
        // copy was kept.
        GameActivity.saveData.whiteWins = 9;
        d.tap(g.signOutButtonId);
        d.frames(2, 0.3f);
        // The sign-in tap connects as this id, and finally clears the property even if the tap
        // throws, so other tests sign in as the default player.
        System.setProperty("gms.player.id", "other00000001");
        try {
            d.tap(g.signInButtonId);
            d.frames(3, 0.3f);
        } finally {
            System.clearProperty("gms.player.id");
        }
        assertEquals("other00000001", GameActivity.saveData.myId);
        assertEquals(7, GameActivity.saveData.getTotalGames());
        assertEquals(7, g.board.localPlayer.whiteWins);
        // musicDisabled stays false although the loaded copy stored true.
        assertFalse(GameActivity.saveData.musicDisabled);
        // The loaded copy also replaced the one in preferences.
        assertEquals(7, local().getTotalGames());
    }

    @Test
    public void cloudCopyWinsWithMoreResetsOrMoreGamesOfTheSameAccount() {
        start();
        String me = GameActivity.playerId;
        // {local games, local resets, cloud games, cloud resets, 1 when the cloud copy wins}
        int[][] cases = {{3, 0, 5, 0, 1}, {3, 0, 2, 0, 0}, {3, 0, 2, 1, 1}, {3, 1, 9, 0, 0}, {3, 0, 3, 0, 0}};
        // Case 1: five cloud games beat three local ones. Case 3: one cloud reset beats three
        // local games against two. Case 4: one local reset beats nine cloud games. Case 5: a tie
        // keeps the local copy.
        for (int[] c : cases) {
            // Each case starts from a new local copy with this account's id, so only games and
            // resets differ from the cloud copy.
            GameActivity.saveData = new SaveData(new byte[0]);
            GameActivity.saveData.myId = me;
            GameActivity.saveData.whiteWins = c[0];
            GameActivity.saveData.resetCount = c[1];
            writeCloud(me, c[2], c[3]);
            d.activity.loadSavedGame();
            d.frames(2, 0.05f);
            // Only the cloud copy has a streak of 9, so the streak shows which copy won; a winning
            // cloud copy is also stored locally.
            assertEquals(c[4] == 1 ? 9 : 0, GameActivity.saveData.streak);
            assertEquals(c[4] == 1 ? c[2] : c[0], GameActivity.saveData.getTotalGames());
            if (c[4] == 1) assertEquals(c[2], local().getTotalGames());
        }
    }

    @Test
    public void cloudSavesWaitFortySecondsUnlessImmediate() {
        start();
        String me = GameActivity.playerId;
        GameActivity.saveData.whiteWins = 1;
        g.throttledSaveRequested = true;
        d.frames(2, 0.3f);
        // The first throttled request uploads at once.
        assertEquals(1, readCloud(me).whiteWins);
        GameActivity.saveData.whiteWins = 2;
        g.throttledSaveRequested = true;
        d.frames(2, 0.3f);
        // A second request within forty seconds reaches only the local copy.
        assertEquals(1, readCloud(me).whiteWins);
        assertEquals(2, local().whiteWins);
        GameActivity.saveData.whiteWins = 3;
        // An immediate save uploads whatever the time of the last upload.
        g.saveRequested = true;
        d.frames(2, 0.3f);
        assertEquals(3, readCloud(me).whiteWins);
        // The activity times uploads by the wall clock, which the looper's clock does not move.
        d.activity.lastSaveTime -= 40001;
        GameActivity.saveData.whiteWins = 4;
        g.throttledSaveRequested = true;
        d.frames(2, 0.3f);
        assertEquals(4, readCloud(me).whiteWins);
    }

    @Test
    public void laterSurfaceReloadsTexturesAndResumesMusic() {
        start();
        Texture ui = GameAssets.uiTexture;
        Music track = GameAssets.chineseNewYearMusic;
        d.controller.pause().stop();
        // Pausing and stopping the activity stops the music.
        assertFalse(music.isPlaying());
        int[] generated = {0};
        // The proxy counts glGenTextures calls and forwards every call to the driver's GL.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) generated[0]++;
            return method.invoke(d.gl, args);
        });
        d.controller.start().resume();
        d.activity.onSurfaceCreated(gl, null);
        // At least four textures are generated again, yet GameAssets keeps the same Texture and
        // Music objects, which shows they were reloaded in place; the music then plays again.
        assertTrue(generated[0] >= 4);
        assertSame(ui, GameAssets.uiTexture);
        assertSame(track, GameAssets.chineseNewYearMusic);
        assertTrue(music.isPlaying());
    }
}
