/*
 * Plays online matches between the app, driven through GameDriver, and Opp, a second games client
 * signed in as OPP_ID that trades the app's own messages. Each message is a byte array whose first
 * byte is a letter naming its kind. Opp Base64-encodes what it sends and decodes what it receives
 * into got, where last() finds the latest message of a kind. A match is reached by auto-match, a
 * numbered channel or an invitation. handshake() then sends start, roll, profile and statistics so
 * the app enters play (state 2). Tests make moves, emotes, resignations, rematches and clock or
 * silence timeouts, then check the result screen (state 4), save data, leaderboard and the bytes
 * the app sent back.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The online rated match, played against a second stand-in client that speaks GameActivity's byte protocol. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    /**
     * onRoomConnected compares against this id to tell Opp's own participant apart from the app's.
     */
    static final String OPP_ID = "g90000000000002";
    GameDriver d;
    GameScreen g;
    /**
     * Built in setUp after the app reaches the main menu, because the constructor needs
     * d.activity.
     */
    Opp opp;

    /** The opponent's client; its messages are Base64 text of the same bytes GameActivity sends. */
    class Opp implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener {
        final GoogleApiClient client;
        /**
         * Every message from the app, decoded, in arrival order.
         */
        final List<byte[]> got = new ArrayList<>();
        Room room;
        String peer, invitationId;
        boolean peerLeft;

        Opp() {
            // The properties are in place only while this client is built and connected. Clearing
            // them right after keeps later clients off the opponent's identity.
            System.setProperty("gms.player.id", OPP_ID);
            System.setProperty("gms.player.name", "Far Rival");
            client = new GoogleApiClient.Builder(d.activity).build();
            client.connect();
            System.clearProperty("gms.player.id");
            System.clearProperty("gms.player.name");
            d.frames(1, 0.05f);
            // Registered so that invitationsBothWays can read the id of the invitation the app
            // sends.
            Games.Invitations.registerInvitationListener(client, this);
        }

        RoomConfig.Builder config() {
            // The same object serves as room, status and message listener, so every callback lands
            // on this Opp.
            return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        }

        void autoMatch(int variant) {
            // Asks for exactly one other player with no role mask. A variant above 0 matches only
            // players on that same variant, as the app's channel 123 does.
            RoomConfig.Builder config = config().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0));
            if (variant > 0) config.setVariant(variant);
            Games.RealTimeMultiplayer.create(client, config.build());
        }

        void send(ByteBuffer b) {
            // position() is the number of bytes written, so only those are sent; msg('S') sends a
            // single byte.
            byte[] bytes = new byte[b.position()];
            b.rewind();
            b.get(bytes);
            // Sent reliably to the one peer; the room callbacks must already have set room and
            // peer.
            Games.RealTimeMultiplayer.sendReliableMessage(client, null, Base64.encode(bytes, Base64.DEFAULT), room.getRoomId(), peer);
        }

        /** A move in its own view (its side at the bottom), squares as row * 10 + column. */
        void move(int from, int to) {
            // The float 25 is the clock Opp reports. On the app's board a square maps to (8 −
            // column, 9 − row): 98 → 88 becomes column 0, row 0 → row 1.
            send(msg('U').put((byte) from).put((byte) to).putFloat(25f));
        }

        byte[] last(char letter) {
            byte[] found = null;
            // Keeps scanning so the latest message of that kind wins; returns null if none came.
            for (byte[] b : got) if (b[0] == letter) found = b;
            return found;
        }

        @Override public void onRealTimeMessageReceived(RealTimeMessage m) { got.add(Base64.decode(m.getMessageData(), Base64.DEFAULT)); }
        @Override public void onRoomCreated(int status, Room r) { room = r; }
        @Override public void onJoinedRoom(int status, Room r) { room = r; }
        @Override public void onLeftRoom(int status, String id) { }
        @Override public void onRoomConnected(int status, Room r) {
            // With two participants, the one whose id differs from OPP_ID's participant id is the
            // app.
            for (Participant p : r.getParticipants()) if (!p.getParticipantId().equals(r.getParticipantId(OPP_ID))) peer = p.getParticipantId();
        }
        @Override public void onInvitationReceived(Invitation invitation) { invitationId = invitation.getInvitationId(); }
        @Override public void onInvitationRemoved(String id) { }
        @Override public void onRoomConnecting(Room r) { }
        @Override public void onPeerInvitedToRoom(Room r, List<String> p) { }
        @Override public void onPeerDeclined(Room r, List<String> p) { }
        @Override public void onPeerJoined(Room r, List<String> p) { }
        @Override public void onPeerLeft(Room r, List<String> p) { peerLeft = true; }
        @Override public void onConnectedToRoom(Room r) { }
        @Override public void onDisconnectedFromRoom(Room r) { }
        @Override public void onPeersConnected(Room r, List<String> p) { }
        @Override public void onPeersDisconnected(Room r, List<String> p) { }
        @Override public void onP2PConnected(String p) { }
        @Override public void onP2PDisconnected(String p) { }
    }

    static ByteBuffer msg(char letter) {
        // 64 bytes hold every message built here; the letter always comes first.
        return ByteBuffer.allocate(64).put((byte) letter);
    }

    @Before
    public void setUp() {
        d = new GameDriver();
        d.toMainMenu();
        g = d.game();
        // The opponent is created last, once d.activity exists.
        opp = new Opp();
    }

    /** Once the room connects: start, roll (the opponent rolls lowest, so we pick the colours), profile and statistics. */
    void handshake() {
        // Frames first so the room connects and the peer is known before Opp sends.
        d.frames(5, 0.1f);
        opp.send(msg('S'));
        // The roll carries the app's own versionCode and Integer.MIN_VALUE, the lowest roll an int
        // allows.
        opp.send(msg('R').putInt(d.activity.versionCode).putInt(Integer.MIN_VALUE));
        byte[] id = OPP_ID.getBytes(), name = "Far Rival".getBytes();
        // Profile: country 7 (checked as other.country), then a short 8000, a byte 0, and the id
        // and name, each as length plus bytes.
        opp.send(msg('P').putInt(7).putShort((short) 8000).put((byte) 0).putInt(id.length).put(id).putInt(name.length).put(name));
        // Statistics; the leading short is the rating, as the app's own reply in ratedGameToMate
        // shows with 8075.
        opp.send(msg('I').putShort((short) 8000).putInt(3).putInt(2).putInt(1).putInt(1).putShort((short) 0).putShort((short) 1)
                .put((byte) 5).put((byte) 1).put((byte) 2).putShort((short) 4).putInt(12));
        // Frames so the app reads all four messages and starts play.
        d.frames(5, 0.1f);
    }

    void autoMatch() {
        // The app is matching before the opponent creates its auto-match room, so the two are
        // paired.
        d.tap(g.autoMatchButton);
        d.frames(5, 0.1f);
        opp.autoMatch(0);
        handshake();
    }

    void move(int fromColumn, int fromRow, int toColumn, int toRow) {
        d.tapCell(fromColumn, fromRow);
        d.tapCell(toColumn, toRow);
        // Fifteen frames of 0.1 s let the move play out and be sent.
        d.frames(15, 0.1f);
    }

    void oppMove(int from, int to) {
        opp.move(from, to);
        d.frames(15, 0.1f);
    }

    /** The result screen turns rematch and exit on after 2 s. */
    void tapAfterResult(int button) {
        // 21 frames × 0.1 s = 2.1 s, just past the 2 s after which rematch and exit turn on.
        d.frames(21, 0.1f);
        d.tap(button);
        d.frames(3, 0.1f);
    }

    /** Frames while the opponent only sends heartbeats, until the game ends or the time is up. */
    void waitForClock(int seconds) {
        // Each round is one second (10 × 0.1 s) with a heartbeat 'T', so silence does not end the
        // game first.
        for (int i = 0; i < seconds && g.gameState == 2; i++) {
            opp.send(msg('T'));
            d.frames(10, 0.1f);
        }
    }

    @Test
    public void ratedGameToMate() {
        GameActivity.apiClient.disconnect(); // signed out: the online button signs in first
        d.frames(4, 0.1f);
        autoMatch();
        assertEquals(2, g.gameState);
        PlayerStats me = g.board.localPlayer, other = g.board.remotePlayer;
        assertTrue(me.whiteSide); // equal ratings and tallies: the roll winner takes red
        // The app announces its colour to the opponent as 'B' followed by 'W'.
        assertArrayEquals(new byte[] {'B', 'W', 0}, opp.last('B'));
        assertEquals("Local Master", me.displayName);
        assertEquals("Far Rival", other.displayName);
        assertEquals(7, other.country);
        assertEquals(4, other.streak);
        assertEquals(25f, other.timeLeft, 0f);

        move(1, 7, 4, 7);
        ByteBuffer sent = ByteBuffer.wrap(opp.last('U'));
        // The app's move from column 1, row 7 to column 4, row 7 travels as 71 and 74, followed by
        // its clock.
        assertEquals(71, sent.get(1));
        assertEquals(74, sent.get(2));
        assertEquals(me.timeLeft, sent.getFloat(3), 0f);
        oppMove(98, 88); // its left chariot one step: mirrored, from (0,0) to (0,1) here
        assertEquals(0, g.board.cells[0][0].direction);
        assertEquals(2, g.board.cells[0][1].kind);
        move(4, 7, 4, 3);
        oppMove(88, 78);
        move(7, 7, 7, 4);
        oppMove(90, 80);
        move(7, 4, 4, 4); // double cannon mate

        assertEquals(4, g.gameState);
        // The win raises 8000 by 75 to 8075. That rating is saved, written to preferences,
        // submitted to the leaderboard and sent back in the app's next statistics message.
        assertEquals(75, me.ratingChange);
        SaveData data = GameActivity.saveData;
        assertEquals(8075, data.getRating());
        assertEquals(1, data.streak);
        assertEquals(1, data.whiteWins);
        MoveHistory game = data.notations[0];
        assertEquals("Far Rival", game.oppName);
        assertEquals(0, game.win);
        assertTrue(game.iamWhite);
        assertEquals(7, game.countMoves());
        // A fresh SaveData read from the activity's preferences shows the rating was written out,
        // not only held in memory.
        assertEquals(8075, new SaveData(d.activity.getPreferences(Activity.MODE_PRIVATE), "gamestate").getRating());
        LeaderboardScore score = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(GameActivity.apiClient,
                d.activity.getString(R.string.leaderboard_dr__xiangqi), 0, 0).await().getScore();
        assertEquals(8075, score.getRawScore());
        // One win gives the tag prefix 1-0-0, followed by the player's country.
        assertEquals("1-0-0-" + me.country, score.getScoreTag());
        assertTrue(GamesServer.unlockedAchievements(GameActivity.playerId).contains(d.activity.getString(R.string.achievement_first_win)));
        assertEquals(8075, ByteBuffer.wrap(opp.last('I')).getShort(1));
    }

    @Test
    public void emotesResignRematchAndExit() {
        autoMatch();
        int[] popups = {0};
        // Counts popup sounds instead of playing them.
        GameAssets.popupSound = volume -> popups[0]++;
        // Emote 4 from the opponent starts its animation with one popup sound.
        opp.send(msg('E').put((byte) 4));
        d.frames(2, 0.1f);
        assertTrue(g.opponentEmote.playing);
        assertEquals(1, popups[0]);
        assertEquals(3, g.opponentEmote.frameIndex);
        d.tap(g.bottomPanelButton);
        d.tap(g.iconLeftId); // row 1 of the grid
        d.tap(g.iconMidId); // column 2
        d.frames(3, 0.1f);
        // The pick at row 1, column 2 of the grid goes out as emote 2.
        assertArrayEquals(new byte[] {'E', 2, 0}, opp.last('E'));

        // 'O' 5 is a resignation: the app wins, and its streak becomes 1.
        opp.send(msg('O').put((byte) 5));
        d.frames(3, 0.1f);
        assertEquals(4, g.gameState);
        assertEquals(1, GameActivity.saveData.streak);
        tapAfterResult(g.rematchButton);
        // Phase 7 waits for the opponent after the app's own rematch request 'A' 0.
        assertEquals(7, g.phase);
        assertArrayEquals(new byte[] {'A', 0}, opp.last('A'));
        opp.send(msg('A'));
        d.frames(3, 0.1f);
        assertEquals(2, g.gameState);
        // The rematch swaps colours, so the app now plays black.
        assertFalse(g.board.localPlayer.whiteSide);

        // As red, the opponent opens with 71 → 74 in its own view.
        oppMove(71, 74);
        d.tap(g.bottomPanelButton);
        d.tap(g.resignButton);
        d.frames(3, 0.1f);
        // The app's resignation goes out as the same 'O' 5 it received earlier. The loss sets
        // streak -1, counts a black loss and drops the rating to 7998.
        assertArrayEquals(new byte[] {'O', 5, 0}, opp.last('O'));
        assertEquals(4, g.gameState);
        assertEquals(-1, GameActivity.saveData.streak);
        assertEquals(1, GameActivity.saveData.blackLosses);
        assertEquals(7998, GameActivity.saveData.getRating());
        tapAfterResult(g.exitButton);
        assertEquals(6, g.gameState);
        // Exiting leaves the room: the app holds no room id, and the opponent sees its peer leave.
        assertNull(d.activity.roomId);
        assertTrue(opp.peerLeft);

        d.tap(g.autoMatchButton); // matching again, then cancelled with the spinner's back icon
        d.frames(5, 0.1f);
        assertTrue(g.matchmaking);
        assertNotNull(d.activity.roomId);
        // The back icon on the matching spinner cancels matchmaking and leaves the half-made room.
        d.tap(g.backButtonId);
        d.frames(3, 0.1f);
        assertFalse(g.matchmaking);
        assertNull(d.activity.roomId);
    }

    @Test
    public void clocksRunOut() {
        autoMatch();
        waitForClock(30); // our clock: 25 s
        assertEquals(4, g.gameState);
        assertEquals(-1, GameActivity.saveData.streak);
        d.frames(3, 0.1f);
        // A timeout goes out as 'O' 3.
        assertArrayEquals(new byte[] {'O', 3, 0}, opp.last('O'));

        opp.send(msg('A'));
        d.frames(3, 0.1f);
        assertEquals(8, g.phase); // the opponent wants a rematch
        // The opponent is already asking, so the rematch starts the game at once.
        tapAfterResult(g.rematchButton);
        assertEquals(2, g.gameState);
        assertFalse(g.board.localPlayer.whiteSide);
        // The app now plays black and waits on the opponent's 25 s clock. 35 s stays within 25 +
        // 13 = 38; 5 more seconds pass it.
        waitForClock(35);
        assertEquals(2, g.gameState); // its clock gets 13 s of grace past zero
        waitForClock(5);
        assertEquals(4, g.gameState);
        assertEquals(1, GameActivity.saveData.streak);
        assertEquals(1, GameActivity.saveData.blackWins);
    }

    void channel(String text) {
        d.tap(g.channelButton);
        d.frames(2, 0.2f);
        // The channel dialog is the latest dialog, and its view is the number field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.frames(2, 0.1f);
    }

    @Test
    public void channelInputPeerLeavingAndSilence() {
        d.tap(g.thirdMenuButton);
        // Two digits, a leading zero and four digits are each refused with a toast and start no
        // matchmaking.
        for (String text : new String[] {"42", "042", "1234"}) channel(text);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(d.activity.getString(R.string.PleaseInputNumberBetween), ShadowToast.getTextOfLatestToast());
        assertFalse(g.matchmaking);
        assertNull(d.activity.roomId);
        channel("123");
        assertTrue(g.matchmaking);
        // The opponent's variant 123 matches the app's channel.
        opp.autoMatch(123);
        handshake();
        assertEquals(2, g.gameState);
        assertTrue(g.board.unrated); // a channel game is unrated

        // The opponent leaves mid-game. The app ends the game in phase 0, keeps the rating at 8000
        // and sets streak 1.
        Games.RealTimeMultiplayer.leave(opp.client, opp, opp.room.getRoomId());
        d.frames(3, 0.1f);
        assertEquals(4, g.gameState);
        assertEquals(0, g.phase); // "opponent has left the game"
        assertNull(d.activity.roomId);
        assertEquals(8000, GameActivity.saveData.getRating());
        assertEquals(1, GameActivity.saveData.streak);

        tapAfterResult(g.exitButton);
        autoMatch();
        // 120 frames (12 s) without messages still leave the game in play; 20 more (14 s in all)
        // end it and leave the room.
        d.frames(120, 0.1f); // the opponent falls silent
        assertEquals(2, g.gameState);
        d.frames(20, 0.1f);
        assertEquals(4, g.gameState);
        assertNull(d.activity.roomId);
    }

    @Test
    public void invitationsBothWays() {
        // Back in the foreground the app signs in again and reloads the friends list, which now holds the opponent.
        d.controller.pause().stop();
        d.controller.start().resume();
        d.frames(3, 0.1f);
        d.tap(g.thirdMenuButton);
        // Invites the opponent from the reloaded friends list.
        d.tap(g.inviteButton);
        d.frames(3, 0.1f);
        assertNotNull(opp.invitationId);
        // Opp accepts by joining with the invitation id.
        Games.RealTimeMultiplayer.join(opp.client, opp.config().setInvitationIdToAccept(opp.invitationId).build());
        handshake();
        assertEquals(2, g.gameState);
        // The opponent resigns, so the match ends and exit leads back to the menu.
        opp.send(msg('O').put((byte) 5));
        tapAfterResult(g.exitButton);

        // Cleared so the next check sees only the second match's messages.
        opp.got.clear();
        // This time the opponent invites the app's player.
        Games.RealTimeMultiplayer.create(opp.client, opp.config().addPlayersToInvite(GameActivity.playerId).build());
        d.frames(3, 0.1f);
        // The app opens the invitation inbox for a result. Its own intent, fed back as the OK
        // result, accepts the invitation.
        ShadowActivity.IntentForResult inbox = shadowOf(d.activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.RC_INVITATION_INBOX, inbox.requestCode);
        shadowOf(d.activity).receiveResult(inbox.intent, Activity.RESULT_OK, inbox.intent);
        handshake();
        assertEquals(2, g.gameState);
        // The app's first message in the new room is its start 'S'.
        assertEquals('S', opp.got.get(0)[0]);
    }
}
