/*
 * Hosts a two-player board game on Android and connects its game screen to Google Play Games,
 * local and cloud saving, ads and analytics. The game screen asks for work by setting request
 * flags, and updateFrame polls them every 300 ms on the main thread, clears each one and then acts
 * on it. Sign-in runs connectApi, then onConnected, then loadSavedGame, and the snapshot callback
 * merges cloud and local progress in onSnapshotLoaded. Real-time matches move through room
 * callbacks that set three connection flags; once all three are set, onPeersReady starts a
 * byte-message handshake of start, random roll, profile, ready and result. Static fields share the
 * sign-in, pause and save state with other classes.
 */
package com.obvora.drxiangqi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.GLGame;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener, RealTimeMessageReceivedListener,
	RoomStatusUpdateListener, RoomUpdateListener {
	
	// Analytics
	public static Tracker tracker = null;
	
	// Request codes used when invoking an external activity.
	static final int RC_INVITATION_INBOX = 10003;

	// Request code used to invoke sign in user interactions.
	static final int RC_SIGN_IN = 9001;
	
	// Banner ad listener.
	public static AdStatusListener adListener = null;
	
	// Client used to interact with Google APIs.
	public static GoogleApiClient apiClient = null;
	
	public static final Random random = new Random();
	/**
	 * nextInt(9999) gives 0..9998, so the id always falls in 1..9999.
	 */
	public static final int sessionId = random.nextInt(9999) + 1;
	/**
	 * Replaced as a whole by loadGameState and by a cloud snapshot that wins the merge, so other
	 * code must read it through this field and not keep an older reference.
	 */
	public static SaveData saveData = new SaveData();
	/**
	 * Set only when the cloud snapshot load has finished, whether or not it succeeded; saveToCloud
	 * does nothing until then, so a fresh local state cannot overwrite cloud progress before the
	 * merge.
	 */
	public static boolean stateLoaded = false;
	
	/**
	 * Set to true in onCreate for a few locale country codes; nothing in this class sets it back
	 * to false.
	 */
	public static boolean asianLocale = false;
	/**
	 * True from onPause or onStop until onStart or onResume; while it is true, updateFrame runs
	 * the match clocks itself and incoming moves are applied at once instead of being queued.
	 */
	public static boolean paused = false;
	public static boolean connected = false;
	/**
	 * Guards connectApi so that a second connect is not started while one is in flight; cleared by
	 * onConnected, onConnectionFailed and onActivityResult.
	 */
	public static boolean connecting = false;
	/**
	 * When true, ads are never created, the keep-screen-on window flag is left set when a room is
	 * left, and the auto-match timing event is not sent.
	 */
	public static boolean keepScreenOn = false;
	/**
	 * "Player" is the placeholder value; updateFrame will not start an auto-match while the name
	 * still equals it, ignoring case.
	 */
	public static String playerName = "Player";
	public static String playerId = "id";

	/**
	 * The default is replaced by the installed package's version code in onCreate; it is sent in
	 * the 'R' message and compared with the opponent's before a match goes on.
	 */
	int versionCode = 5;
	/**
	 * Turns on logging, forces matchmaking variant 99, and stops interstitial loading and the
	 * analytics timing event.
	 */
	boolean debug = false;
	/**
	 * The first GL surface loads the assets; any later surface, after the context was lost,
	 * reloads them.
	 */
	boolean firstSurface = true;
	
	GameScreen game = null;
	
	/**
	 * Main-thread handler created in onCreate; updateTask posts itself again through it every 300
	 * ms.
	 */
	Handler handler;
	Runnable updateTask, uiTask;
	
	private AdView bannerAd = null;
	private InterstitialAd interstitialAd = null;
	
	LeaderboardLoadCallback globalLeaderboard = null;
	LeaderboardLoadCallback friendsLeaderboard = null;
	
	/**
	 * Counts banner reload attempts after a load error; updateFrame allows only one.
	 */
	private int adLoadCount = 0;
	/**
	 * Cycles through 1,2,3,4,0 in sendHeartbeat, so one call in five sends a ping.
	 */
	private int heartbeatCounter = 0;
	private int spareCounter = 0;
	/**
	 * Set when an auto-match room is requested; the 'R' handler measures the time to find an
	 * opponent from it.
	 */
	private long matchStartTime;
	/**
	 * Throttle timestamps for loadTopScores (5 s) and loadMoreScores (3 s).
	 */
	private long topScoresLoadTime;
	private long leaderboardLoadTime;
	
	/**
	 * Set once the banner has been added to rootLayout; after that updateFrame only shows or hides
	 * it.
	 */
	boolean adAttached = false;
	/**
	 * Cleared by disconnectApi and by a requested sign-in that fails; onStart reconnects only
	 * while it is true, and onConnected sets it again.
	 */
	boolean autoSignIn = true;
	/**
	 * Holds an invitation id from onConnected until updateFrame can join it once the screen has
	 * loaded.
	 */
	String pendingInvitationId = null;
	
	private boolean resolvingFailure = false; // Are we already resolving an error that came back onActivityResult?
	private boolean signInRequested = false; // Set to true to cause the google play services dialog to appear.
	
	boolean saving = false; // Set to true to prevent saving while saving.
	boolean reserved = false;
	boolean wasOnWifi = false; // True if a user was on Wi-Fi when the match started.
	boolean wasWifiEnabled = false; // True if a user had Wi-Fi enabled when the match started.
	boolean wasMobileDataEnabled = false; // True if a user had mobile data enabled when the match started.
	boolean wifiModified = false; // True if Wi-Fi was changed during a match.
	boolean mobileModified = false; // True if mobile data was changed during a match.
	
	boolean roomConnected = false; // True if the room is connected.
	boolean p2pConnected = false; // True if P2P connection is connected.
	boolean peersConnected = false; // True if more than one peer is connected.
	long spareTime = 0;
	long lastSaveTime = 0; // Last time game state was saved to cloud.
	
	BroadcastReceiver connectivityReceiver = null;
	
	// Set when an invitation arrived before the screen was ready to join it.
	boolean hasPendingInvitation = false;
	
	private long adLoadTime = 0; // The last ad load time.
	
	/**
	 * Non-null while in a room; most send methods and leaveRoomAndReset test it, and
	 * leaveRoomAndReset clears it.
	 */
	String roomId = null;
	/**
	 * Set when an auto-match was asked for while signed out; onConnected or onSnapshotLoaded turns
	 * it back into game.autoMatchRequested.
	 */
	boolean resumeAfterSignIn = false;
	/**
	 * True when the local matchToken was higher than the opponent's; only that side works out and
	 * sends the match result in sendGameResult.
	 */
	boolean wonRandomRoll = false;
	/**
	 * Marks invited and channel rooms: these are never retried automatically, an opponent with an
	 * older version cancels the match instead of retrying, and the board becomes unrated.
	 */
	boolean privateRoom = false;
	/**
	 * Set once a non-tied random number from the opponent has been accepted; later 'R' messages
	 * are ignored until a new room clears it.
	 */
	boolean randomRollReceived = false;
	/**
	 * Set by onPeersReady when room, P2P and peers are all connected; incoming messages are
	 * dropped before that, and most send methods need it.
	 */
	boolean multiplayerReady = false;
	/**
	 * Set by handleMatchFailure; onLeftRoom uses it to start a new auto-match once the old room is
	 * gone, and while it is set leaveRoomAndReset keeps game.matchmaking true.
	 */
	boolean retryAutoMatch = false;
	/**
	 * While set, the 13-second silence check in updateFrame is skipped and onP2PDisconnected
	 * starts no second ping timeout.
	 */
	boolean pingCheckActive = false;
	
	ArrayList<Participant> participants = null;
	String myParticipantId = null;
	/**
	 * Random int drawn in onCreate and drawn again on a tie; compared with the opponent's number
	 * to decide wonRandomRoll.
	 */
	int matchToken;
	
	/**
	 * Reusable send buffers, each starting with one ASCII type byte; broadcastMessage sends the
	 * whole array, so unused tail bytes stay zero.
	 */
	byte[] startBuffer = new byte[2];
	byte[] resultBuffer = new byte[3];
	/**
	 * Written as 'U', from, to, a 4-byte float time and a 0: 8 bytes, so the ninth byte stays
	 * zero.
	 */
	byte[] moveBuffer = new byte[9];
	byte[] resignBuffer = new byte[3];
	byte[] emoteBuffer = new byte[3];
	byte[] readyBuffer = new byte[2];
	/**
	 * 'R', version int, token int, 0: 1+4+4+1 = 10 bytes.
	 */
	byte[] randomBuffer = new byte[10];
	/**
	 * 'I', short rating, four int totals, two short draws, three byte counts, short streak, int
	 * rank, 0: 1+2+16+4+3+2+4+1 = 33 bytes.
	 */
	byte[] stateBuffer = new byte[33];
	byte[] pingBuffer = new byte[2];

	/**
	 * Flags for each activity instance, so checkAchievements makes each unlock call at most once
	 * per instance; they are not saved, so a new instance may unlock again.
	 */
	boolean firstOnlineUnlocked = false;
	boolean firstWinUnlocked = false;
	boolean win10Unlocked = false;
	boolean win100Unlocked = false;
	boolean win1000Unlocked = false;
	boolean streak3Unlocked = false;
	boolean streak5Unlocked = false;
	boolean streak10Unlocked = false;
	
	/**
	 * Rating achievements with thresholds 2000 apart, from above 9999 up to above 23999.
	 */
	boolean classEUnlocked = false;
	boolean classDUnlocked = false;
	boolean classCUnlocked = false;
	boolean classBUnlocked = false;
	boolean classAUnlocked = false;
	boolean expertUnlocked = false;
	boolean nationalMasterUnlocked = false;
	boolean seniorMasterUnlocked = false;

	/**
	 * Result callbacks created once with this activity and reused for every request of their kind.
	 */
	ResultCallback snapshotLoadCallback = new SnapshotOpenCallback(this);
	ResultCallback snapshotSaveCallback = new SnapshotSaveCallback(this);
	ResultCallback scoreSubmitCallback = new ScoreSubmitCallback(this);
	ResultCallback inviteCallback = new PlayersLoadCallback(this);
	ResultCallback scoreLoadCallback = new PlayerScoreLoadCallback(this);
	
	/**
	 * Asks for the public all-time top scores, but only when the list exists, no load is in flight
	 * and 5 s have passed since the last request.
	 */
	void loadTopScores() {
		if (game == null || game.leaderboardList == null) return;
		if (globalLeaderboard.loading == true) return;
		
		long current = System.currentTimeMillis();
		if (current - topScoresLoadTime < 5000) return;
		
		int maxCount = 25;
		// The count follows the list size but stays within 10..25: freeIndex 8 asks for 10, 18
		// asks for 18, and 30 asks for 25.
		if (game.leaderboardList.freeIndex <= 25) {
			maxCount = game.leaderboardList.freeIndex;
		}
		if (maxCount < 10) maxCount = 10;
		
		topScoresLoadTime = current;
		
		Games.Leaderboards.loadTopScores(apiClient,
				getString(R.string.leaderboard_dr__xiangqi),
				LeaderboardVariant.TIME_SPAN_ALL_TIME,
				LeaderboardVariant.COLLECTION_PUBLIC,
				maxCount, true).setResultCallback(globalLeaderboard);
		
		// While this flag stays set, later top-score and more-score requests return at once.
		globalLeaderboard.loading = true;
	}
	
	/**
	 * Pages further into the buffer kept by the last global load, at most once every 3 s and never
	 * while a load is in flight.
	 */
	private void loadMoreScores() {
		long current = System.currentTimeMillis();
		if (current - leaderboardLoadTime > 3000) {
			if (globalLeaderboard.scoresBuffer != null && globalLeaderboard.loading == false) {
				leaderboardLoadTime = current;
				Games.Leaderboards.loadMoreScores(apiClient, globalLeaderboard.scoresBuffer,
						25, 0).setResultCallback(globalLeaderboard);
				globalLeaderboard.loading = true;
			}
		}
	}
	
	void sendMove(byte moveFrom, byte moveTo) {
		if (multiplayerReady && game != null && roomId != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(moveBuffer);
			byteBuffer.put((byte) 'U'); // Move
			byteBuffer.put(moveFrom);
			byteBuffer.put(moveTo);
			// The mover's remaining clock goes with each move; the receiver passes it to
			// animateMove or moveQueue.spawn.
			byteBuffer.putFloat(game.board.localPlayer.timeLeft);
			byteBuffer.put((byte) 0);
			
			broadcastMessage(moveBuffer);
		}
	}

	/**
	 * Sends a one-byte reason that the receiver passes on to finishRatedGame; this class sends 5
	 * when a match is aborted and 3 when the clock runs out while paused.
	 */
	void sendResign(byte reason) {
		if (multiplayerReady && game != null && roomId != null) {
			resignBuffer[0] = 'O'; // Resign
			resignBuffer[1] = reason;
			resignBuffer[2] = 0;
			
			broadcastMessage(resignBuffer);
			setPhase(6);
		}
	}

	/**
	 * Sends the local statistics to the opponent. The casts cut values to the field size, so a
	 * short rating holds up to 32767 and the per-match counts up to 127; the 'I' handler reads
	 * back the same layout.
	 */
	void sendStateMessage() {
		if (multiplayerReady && game != null && roomId != null) {
			if (isSignedIn()) {
				ByteBuffer byteBuffer = ByteBuffer.wrap(stateBuffer);
				byteBuffer.put((byte) 'I'); // State message
				byteBuffer.putShort((short) saveData.getRating());
				byteBuffer.putInt(saveData.blackWins);
				byteBuffer.putInt(saveData.whiteWins);
				byteBuffer.putInt(saveData.blackLosses);
				byteBuffer.putInt(saveData.whiteLosses);
				byteBuffer.putShort((short) saveData.blackDraws);
				byteBuffer.putShort((short) saveData.whiteDraws);
				byteBuffer.put((byte) game.board.localPlayer.wins);
				byteBuffer.put((byte) game.board.localPlayer.draws);
				byteBuffer.put((byte) game.board.localPlayer.losses);
				byteBuffer.putShort((short) saveData.streak);
				
				// A rank of 0 is sent when the player's own leaderboard entry has not been loaded.
				int ownRank = 0;
				if (GameAssets.ownLeaderboardEntry != null) {
					ownRank = GameAssets.ownLeaderboardEntry.rank;
				}
				
				byteBuffer.putInt(ownRank);
				byteBuffer.put((byte) 0);
				
				broadcastMessage(stateBuffer);
			}
		}
	}
	
	/**
	 * Does not test multiplayerReady, but broadcastMessage still needs roomId and myParticipantId.
	 * The receiver answers with its random number.
	 */
	void sendStart() {
		if (game != null && roomId != null) {
			startBuffer[0] = 'S'; // Start
			startBuffer[1] = 0;
			
			broadcastMessage(startBuffer);
		}
	}

	/**
	 * The byte states the result as seen by the sender; the receiver ends its match as a win when
	 * it reads 'B', so both sides agree.
	 */
	void sendResult(boolean win) {
		if (multiplayerReady && game != null && roomId != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(resultBuffer);
			byteBuffer.put((byte) 'B'); // Game result
			if (win) byteBuffer.put((byte) 'W');
			else byteBuffer.put((byte) 'B');
			
			byteBuffer.put((byte) 0);
			
			broadcastMessage(resultBuffer);
		}
	}
	
	/**
	 * Ready handshake: if the peer's 'A' has already arrived (phase 8), this side goes to phase 4
	 * and settles the result; otherwise it waits in phase 7. The 'A' handler mirrors this, so
	 * whichever side is ready second triggers sendGameResult.
	 */
	void sendReady() {
		if (multiplayerReady && game != null && roomId != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(readyBuffer);
			byteBuffer.put((byte) 'A'); // Ready message
			byteBuffer.put((byte) 0);
    		
			broadcastMessage(readyBuffer);
    		
    		if (game.phase == 8) {
    			setPhase(4);
    			sendGameResult();
    		}
    		else {
    			setPhase(7);
    		}
		}
	}
	
	// Send version code and random number to the other player.
	void sendRandomNumber() {
		if (multiplayerReady && game != null && roomId != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(randomBuffer);
			byteBuffer.put((byte) 'R'); // Random number
			byteBuffer.putInt(versionCode);
			byteBuffer.putInt(matchToken);
			byteBuffer.put((byte) 0);
			
			broadcastMessage(randomBuffer);
		}
	}
	
	/**
	 * Sends nothing unless the game state is 2, signed in and in a ready room. Called every 300 ms
	 * from updateFrame, it pings about every 1.5 s.
	 */
	void sendHeartbeat() {
		if (roomId == null || !multiplayerReady || game == null) return;
		if (game.gameState != 2 || !isSignedIn()) return;

		heartbeatCounter++;
		if (heartbeatCounter > 4) heartbeatCounter = 0;
		if (heartbeatCounter == 2) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(pingBuffer);
			byteBuffer.put((byte) 'T'); // Heartbeat
			byteBuffer.put((byte) 0);
			broadcastMessage(pingBuffer);
		}
	}
	
	/**
	 * Sends country, rating, the long-game flag, and then the player id and name, each with an int
	 * length in front; the 'P' handler reads them with readLengthPrefixed.
	 */
	void sendProfileMessage() {
		if (multiplayerReady && game != null && roomId != null) {
			if (isSignedIn()) {
				String myPlayerId = Games.Players.getCurrentPlayerId(apiClient);
				
				byte[] nameBytes = playerName.getBytes();
				byte[] idBytes = myPlayerId.getBytes();
				// 17 fixed bytes: header 1, country 4, rating 2, flag 1, two length ints 8 and the
				// closing 0.
				byte[] buff = new byte[nameBytes.length + idBytes.length + 17];
				
				ByteBuffer byteBuffer = ByteBuffer.wrap(buff);
				byteBuffer.put((byte) 'P'); // Profile
				byteBuffer.putInt(game.board.localPlayer.country);
				byteBuffer.putShort((short) saveData.getRating());
				
				if (saveData.longGame) {
					byteBuffer.put((byte) 1);
				}
				else {
					byteBuffer.put((byte) 0);
				}
				
				byteBuffer.putInt(idBytes.length);
				byteBuffer.put(idBytes);
				byteBuffer.putInt(nameBytes.length);
				byteBuffer.put(nameBytes);
				
				byteBuffer.put((byte) 0);
				
				broadcastMessage(buff);
			}
		}
	}
	
	/**
	 * Static entry point that lets separate callback classes reach the private merge method.
	 */
	static void deliverLoadedSnapshot(GameActivity activity, Snapshot snapshot) {
		activity.onSnapshotLoaded(snapshot);
	}
	
	/**
	 * Merges a loaded cloud snapshot with local progress. A null snapshot or a read failure only
	 * marks the state loaded, so the local data stays and cloud saving is allowed.
	 */
	private void onSnapshotLoaded(Snapshot snapshot) {
		if (snapshot == null) {
			stateLoaded = true;
			return;
		}
		
		if (debug) Log.e("GameActivity", "OnStateLoaded OK");
		
		SaveData cloudState = null;
		
		try {
			cloudState = new SaveData(snapshot.getSnapshotContents().readFully());
		}
		catch (Exception e) {
			if (debug) Log.e("GameActivity", "OnStateLoaded Error");
			stateLoaded = true;
			// There was an error starting the read or while processing the snapshot.
		    return;
		}
		
		int cloudGames = cloudState.getTotalGames();
		int savedGames = saveData.getTotalGames();
		
		// Sound and music settings always stay local, even when the cloud copy wins.
		cloudState.musicDisabled = saveData.musicDisabled;
		cloudState.soundDisabled = saveData.soundDisabled;
		
		// The cloud copy wins when there is no local owner id, when the local data belongs to
		// another account, when the cloud has more resets, or when resets are equal and the cloud
		// has more games. Example: local resets 1 with 40 games against cloud resets 1 with 52
		// games, so the cloud wins.
		boolean serverWin = false;
		if (saveData.myId == null) {
			serverWin = true;
		}
		else if (saveData.myId.equals(playerId)) {
			if (cloudState.resetCount > saveData.resetCount) {
				serverWin = true;
			}
			else if (cloudState.resetCount == saveData.resetCount) {
				if (cloudGames > savedGames) {
					serverWin = true;
				}
			}
		}
		else {
			// Different account.
			serverWin = true;
		}
		
		if (debug) Log.e("GameActivity", "Server win : " + serverWin);
		
		if (serverWin) {
			// The adopted cloud data is stamped with the current id and written to preferences, so
			// the next merge compares against it.
			saveData = cloudState;
			saveData.myId = playerId;
			if (game != null) game.refreshPlayers();
			saveGameState();
		}
		else {
			saveData.myId = playerId;
		}
		
		stateLoaded = true;
		
		// Resume the request that was waiting for sign in.
		if (resumeAfterSignIn) {
			resumeAfterSignIn = false;
			
			if (stateLoaded) {
				if (game != null) game.autoMatchRequested = true;
			}
		}
	}
	
	/**
	 * Unlocks the achievements whose thresholds the saved totals have passed; the thresholds are
	 * strict, so "> 9" means at least 10 wins.
	 */
	private void checkAchievements() {
		if (!isSignedIn()) return;
		// Wins count from both sides together; the streak and rating come straight from saveData.
		int wins = saveData.blackWins + saveData.whiteWins;
		int streak = saveData.streak;
		
		int rating = saveData.getRating();
		
		if (!firstOnlineUnlocked && saveData.getTotalGames() > 0) {
			firstOnlineUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_first_online_match));
		}
		
		if (!firstWinUnlocked && wins > 0) {
			firstWinUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_first_win));
		}
		
		if (!win10Unlocked && wins > 9) {
			win10Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_10_win));
		}
		
		if (!win100Unlocked && wins > 99) {
			win100Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_100_win));
		}
		
		if (!win1000Unlocked && wins > 999) {
			win1000Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_1000_win));
		}

		if (!streak3Unlocked && streak > 2) {
			streak3Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_3_winning_streak));
		}

		if (!streak5Unlocked && streak > 4) {
			streak5Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_5_winning_streak));
		}
		
		if (!streak10Unlocked && streak > 9) {
			streak10Unlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_10_winning_streak));
		}
		
		if (!classEUnlocked && rating > 9999) {
			classEUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_class_e));
		}
		
		if (!classDUnlocked && rating > 11999) {
			classDUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_class_d));
		}
		
		if (!classCUnlocked && rating > 13999) {
			classCUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_class_c));
		}
		
		if (!classBUnlocked && rating > 15999) {
			classBUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_class_b));
		}
		
		if (!classAUnlocked && rating > 17999) {
			classAUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_class_a));
		}
		
		if (!expertUnlocked && rating > 19999) {
			expertUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_expert));
		}
		
		if (!nationalMasterUnlocked && rating > 21999) {
			nationalMasterUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_national_master));
		}
		
		if (!seniorMasterUnlocked && rating > 23999) {
			seniorMasterUnlocked = true;
			Games.Achievements.unlock(apiClient, getString(R.string.achievement_senior_master));
		}
	}
	
	/**
	 * Opens the achievements UI when signed in, ignoring any launch failure; otherwise it starts
	 * sign-in.
	 */
	public void showAchievements() {
		if (isSignedIn()) {
			try {
				startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 5001);
			}
			catch (Exception ex) {
				
			}
		}
		else {
			connectApi();
		}
	}
	
	/**
	 * Ends a failed match: a game in state 2 is finished with code 5, and any other state is
	 * retried only for public matchmaking.
	 */
	void handleMatchFailure() {
		boolean autoRetry = false;
		
		if (game != null) {
			if (game.gameState == 2) {
				game.finishRatedGame(5);
			}
			else if (game.gameState == 4 || !game.matchmaking || privateRoom) {
				// No automatic retry.
			}
			else {
				autoRetry = true;
			}
		}
		
		// Try again after leaving the room.
		if (autoRetry) {
			// The retry starts later in onLeftRoom; this flag also stops leaveRoomAndReset from
			// clearing game.matchmaking.
			retryAutoMatch = true;
		}
		
		// Always leave a room.
		leaveRoomAndReset();
	}

	/**
	 * Clears any pending retry and drops queued incoming moves before the game screen finishes the
	 * match.
	 */
	void endMatch(boolean win) {
		retryAutoMatch = false;
		
		if (game != null) {
			if (game.moveQueue != null) {
				game.moveQueue.releaseAll();
			}
			game.finishMatch(win);
		}
	}

	/**
	 * Keeps the participant list in step with the room; a null room clears it.
	 */
	void updateParticipants(Room room) {
		if (room != null) {
			participants = room.getParticipants();
		}
		else {
			if (participants != null) {
				participants.clear();
				participants = null;
			}
		}
	}
	
    // Send a reliable message to every other joined participant.
    void broadcastMessage(byte[] buf) {
    	if (roomId == null || myParticipantId == null) return;
    	if (!isSignedIn()) return;
    	try {
    		for (Participant participant : participants) {
    			if (participant.getStatus() == Participant.STATUS_JOINED && !participant.getParticipantId().equals(myParticipantId)) {
    				// With a null callback there is no report of delivery.
    				Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, Base64.encode(buf, Base64.DEFAULT),
    						roomId, participant.getParticipantId());
    			}
    		}
    	}
    	catch (Exception ex) {
    		
    	}
    }
    
    private boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }
	
	/**
	 * Accepts an invitation. Sets privateRoom and marks matchmaking, resetting the elapsed timer
	 * only if matchmaking was not already running.
	 */
	void joinInvitedRoom(String invitationId) {
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invitationId)
			.setMessageReceivedListener(this)
			.setRoomStatusUpdateListener(this);
		
		keepScreenAwake();
		
		privateRoom = true;
		// An invited player gets no onRoomCreated, so the connection flags of a previous room are reset here.
		roomConnected = false;
		p2pConnected = false;
		peersConnected = false;
		Games.RealTimeMultiplayer.join(apiClient, roomConfigBuilder.build());
		
		if (game != null) {
			if (!game.matchmaking) {
				game.elapsed = 0;
				game.matchmaking = true;
			}
		}
		
		randomRollReceived = false;
		pendingInvitationId = null;
	}
    
    /**
     * Runs only while the game state is 2, after 13 s without messages or a room failure. It
     * chooses between a 5 s ping check, an automatic retry through handleMatchFailure, or leaving
     * with phase 9, based on how the network changed since the match started.
     */
    void handleDisconnect() {
    	if (game == null) return;
    	if (game.gameState != 2) return; // If not playing, return;
		
		if (debug) Log.e("GameActivity", "onDisconnected");
		
		boolean autoRetry = false;
		
		if (wifiModified) {
			if (debug) Log.e("GameActivity", "Wifi modified.");
			leaveRoomAndReset();
			setPhase(9);
			return;
		}
		else if (wasOnWifi) {
			if (isNetworkConnected()) {
				if (wasOnWifi == isOnWifi()) {
					// Same kind of network. Wait and check the connection again.
					pingCheckActive = true;
					
					if (debug) Log.e("GameActivity", "Ping Check Start");
					// pingHandler runs its callback after 5 s; pingCheckActive blocks further
					// silence checks until then.
					FrameworkUtils.startTimeout(pingHandler, 5000);
					return;
				}
				else {
					// Use of other network.
					// Up to 5 times, or 1 in 30 games.
					if (saveData.dissolveWins < 5 || saveData.dissolveWins * 30 < saveData.getTotalGames()) {
						saveData.dissolveWins++;
						autoRetry = true;
					}
				}
			}
			else {
				// No network.
				if (saveData.dissolveWins < 5 || saveData.dissolveWins * 30 < saveData.getTotalGames()) {
					saveData.dissolveWins++;
					autoRetry = true;
				}
			}
		}
		else {
			if (isNetworkConnected()) {
				if (mobileModified) {
					if (debug) Log.e("GameActivity", "Mobile modified.");
				}
				else {
					if (debug) Log.e("GameActivity", "Mobile not modified.");
					
					if (wasOnWifi != isOnWifi()) {
						if (saveData.dissolveWins < 5 || saveData.dissolveWins * 30 < saveData.getTotalGames()) {
							saveData.dissolveWins++;
							autoRetry = true;
						}
					}
					else {
						autoRetry = true;
					}
				}
			}
		}
		
		if (autoRetry) {
			handleMatchFailure();
		}
		else {
			leaveRoomAndReset();
			setPhase(9);
		}
    }
	
	/**
	 * Saves locally and lets saveProgress limit the cloud upload.
	 */
	public void saveProgressThrottled() {
		saveProgress(false);
	}
	
	/**
	 * Writes preferences every time; the cloud upload happens only when signed in, and at most
	 * once every 40 s unless immediate is true.
	 */
	public void saveProgress(boolean immediate) {
		// Always save locally.
		saveGameState();
		
		if (isSignedIn()) {
			long current = System.currentTimeMillis();
			if (immediate || current - lastSaveTime > 40000) {
				// Upload at most every 40 seconds unless immediate.
				lastSaveTime = current;
				
				saveToCloud();
			}
		}
	}
	
	// Game state is stored in shared preferences.
	private void saveGameState() {
		// getPreferences uses this activity's own preference file, which loadGameState reads back
		// under the same key.
		SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
		saveData.saveTo(sharedPreferences, "gamestate");
	}
	
	/**
	 * Opens or creates the "savedgame" snapshot and leaves the write to snapshotSaveCallback.
	 * Needs JSON data and a finished load.
	 */
	void saveToCloud() {
		if (saveData == null || saveData.json == null) return;
		if (!stateLoaded) return;
		
		if (debug) Log.e("GameActivity", "saveToCloud");
		
		// To prevent multiple saves simultaneously.
		if (saving == false) {
			// Sets the flag; while it is true, further calls return before opening another
			// snapshot.
			saving = !saving;
		}
		else {
			return;
		}
		
		try {
			Games.Snapshots.open(apiClient, "savedgame", true).setResultCallback(snapshotSaveCallback);
		}
		catch (Exception e) {
			saving = false;
		}
	}
	
	/**
	 * Returns a usable snapshot for an open result, or null. Conflicts are resolved by keeping the
	 * newer copy and retrying once: the first call has count 1, its recursion has count 2, so a
	 * second conflict returns null.
	 */
	Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult open, int count) {
		Snapshot snapshot = null;

		count += 1;
		
		int statusCode = open.getStatus().getStatusCode();
		
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			if (debug) Log.e("GameActivity", "Open Snapshot Result OK");
			snapshot = open.getSnapshot();
		}
		else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			if (debug) Log.e("GameActivity", "Save Result CONTENTS UNAVAILABLE");
			snapshot = open.getSnapshot();
		}
		else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			if (debug) Log.e("GameActivity", "Save Result Conflict");
			
			try {
				Snapshot snapshot1 = open.getSnapshot();
				Snapshot snapshot2 = open.getConflictingSnapshot();
			
				Snapshot pickedSnapshot = null;
				
				// Keep the most recently modified snapshot.
				if (snapshot1.getMetadata().getLastModifiedTimestamp()
						>= snapshot2.getMetadata().getLastModifiedTimestamp()) {
					pickedSnapshot = snapshot1;
				}
				else {
					pickedSnapshot = snapshot2;
				}
				
				// await() blocks until the resolution finishes, so this must run off the main
				// thread.
				Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(apiClient,
						open.getConflictId(), pickedSnapshot).await();
				
				if (count < 2) {
					return resolveSnapshot(resolveResult, count);
				}
			}
			catch (Exception ex) {
				snapshot = null;
			}
		}
		
		return snapshot;
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        
        switch (request) {
            case RC_SIGN_IN:
            	resolvingFailure = false;
            	connecting = false;
            	
                // A cancelled sign-in ends silently; any other failure shows an error dialog.
                if (response != Activity.RESULT_OK) {
                	if (response != Activity.RESULT_CANCELED) {
                		// Show Error Message
                		showPlayServicesError(request, response);
                	}
                	return;
                }
                
                // After a successful resolution the client connects again, and signInRequested
                // lets a further failure resolve again.
                if (apiClient != null && !apiClient.isConnected()) {
                	connecting = true;
                	signInRequested = true;
        			apiClient.connect();
                }
                
                return;
            case RC_INVITATION_INBOX:
            	handleInvitationResult(response, data);
            	return;
        }
    }
	
    // Handle the result of the invitation inbox UI, where the player can
    // pick an invitation to accept.
    private void handleInvitationResult(int response, Intent data) {
    	if (data == null) return; // No data.
    	
        Invitation invitation = data.getExtras().getParcelable("invitation");
        if (invitation == null) return; // No invitation.
        
        if (response == Activity.RESULT_OK) { // Invitation Accepted.
        	joinInvitedRoom(invitation.getInvitationId());
        }
        else {
        	Games.RealTimeMultiplayer.declineInvitation(apiClient, invitation.getInvitationId());
        }
	}
    
	@Override
	public void onBackPressed() {
		if (isFinishing()) return;
		
		if (game == null) return;
		
		if (game.gameState == 6 || game.gameState == 7
    			|| game.gameState == 9 || game.gameState == 8
    			|| game.gameState == 10) {
			game.setState(11);
		}
		else if (game.gameState == 2 || game.gameState == 1 || game.gameState == 4) {
			game.togglePanel();
		}
		else if (game.gameState == 5) {
			game.setState(9);
		}
		else if (game.gameState == 0 || game.gameState == 11)
    	{
			finish();
		}
		else {
			game.setState(6);
		}
	}
	
	/**
	 * Does nothing when no game screen exists.
	 */
	void setPhase(int phase) {
		if (game != null) game.phase = phase;
	}

	void autoMatch() {
		startAutoMatch(0);
	}
	
	/**
	 * Creates an auto-match room with exactly one opponent. Channel numbers 100..999 become the
	 * room variant, which makes the room private and unrated; channel 0 is public matching.
	 */
	void startAutoMatch(int channel) {
		if (!isSignedIn()) return; // Connect first.
		if (game == null || roomId != null) return;
		
		saveData.getRating();
		game.matchmaking = true;
		
		randomRollReceived = false;
		privateRoom = false;
		setPhase(1);
		long currentTime = System.currentTimeMillis();
		
		int variant = 0;
		
		// In debug builds variant 99 keeps matching to other players with the same variant.
		if (debug) variant = 99;
		
		if (channel > 99 && channel < 1000) {
			privateRoom = true;
			game.board.unrated = true;
			variant = channel;
		}
		
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		// One opponent at least and at most, with no role mask.
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
		
		if (variant > 0) roomConfigBuilder.setVariant(variant);
		roomConfigBuilder.setMessageReceivedListener(this);
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		matchStartTime = currentTime;
		Games.RealTimeMultiplayer.create(apiClient, roomConfigBuilder.build());
		
		keepScreenAwake();
	}
    
	void keepScreenAwake() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Leaves any room and resets the match state. A game in state 2 is resigned with reason 5 and
	 * finished with code 4 first, so the opponent learns of the abort while roomId is still set.
	 */
	void leaveRoomAndReset() {
		if (!keepScreenOn) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		if (game != null) {
			if (game.gameState == 2) {
				// Game aborted.
				sendResign((byte) 5);
				game.finishRatedGame(4);
			}
		}
		
		if (roomId != null) {
			if (debug) Log.e("GameActivity", "leaveRoom");
			
			try {
				// Passing this listener makes the service call onLeftRoom, where a pending retry
				// starts.
				Games.RealTimeMultiplayer.leave(apiClient, this, roomId);
			}
			catch (Exception ex) {
				
			}
			roomId = null;
		}
		
		if (participants != null) {
			participants.clear();
			participants = null;
		}
		
		if (game != null && !retryAutoMatch) game.matchmaking = false;
		myParticipantId = null;
		randomRollReceived = false;
		multiplayerReady = false;
		
		if (game != null) {
			// Phase 9 is left in place; any other phase goes back to 0.
			if (game.phase != 9) {
				setPhase(0);
			}
		}
	}
	
	/**
	 * true reloads up to 25 invitable players; false only resets the shown list.
	 */
	public void refreshInviteList(boolean refresh) {
		if (refresh) {
			if (isSignedIn()) {
				Games.Players.loadInvitablePlayers(apiClient, 25, false).setResultCallback(inviteCallback);
			}
		}
		else {
			if (game != null) {
				if (game.leaderboardList != null) {
					game.leaderboardList.reset();
				}
			}
		}
	}
	
	/**
	 * Invites one player into a new private room, leaving any current room first. Signed-out
	 * callers are sent to sign-in; ids that are null, shorter than 10 characters or equal to the
	 * player's own id are ignored.
	 */
	void invitePlayer(String playerId) {
		if (!isSignedIn()) {
			connectApi();
			return;
		}
		
		if (playerId == null || playerId.length() < 10 || playerId.equals(GameActivity.playerId)) return;
		
		if (roomId != null) {
			leaveRoomAndReset();
		}
		
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.addPlayersToInvite(playerId);
		roomConfigBuilder.setMessageReceivedListener(this);
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		
		game.elapsed = 0;
		game.matchmaking = true;
		
		randomRollReceived = false;
		privateRoom = true; // I am the host of invitation room.
		
		setPhase(1);
		keepScreenAwake();
		
		Games.RealTimeMultiplayer.create(apiClient, roomConfigBuilder.build());
	}
	
	/**
	 * Also stops onStart from signing in again automatically until the next successful connection.
	 */
	private void disconnectApi() {
		autoSignIn = false;
		
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}
	
	/**
	 * Always marks the sign-in as requested, so a failure can open the resolution UI even when a
	 * connect is already in progress.
	 */
	void connectApi() {
		signInRequested = true;
		
		if (!connecting && apiClient != null) {
	    	if (!apiClient.isConnected()) {
	        	connecting = true;
	        	resolvingFailure = false;
	        	apiClient.connect();
	    	}
		}
	}
	
	/**
	 * Reads the mobile data setting through reflection; any failure, such as the method being
	 * absent, reports false.
	 */
	boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		}
		catch (Exception e) {
			// Private API not accessible.
		}
		
		return mobileDataEnabled;
	}
	
	/**
	 * Reports whether the Wi-Fi radio is on, unlike isOnWifi, which checks the active network.
	 */
	boolean isWifiEnabled() {
		boolean wifiEnabled = false;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		if (wifiManager != null) {
			try {
				wifiEnabled = wifiManager.isWifiEnabled();
			}
			catch (Exception ex) {
				
			}
		}
		
		return wifiEnabled;
	}
	
	@SuppressWarnings("deprecation")
	boolean isOnWifi() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) return false;
		
		int netType = activeNetwork.getType();
		
		if (netType == ConnectivityManager.TYPE_WIFI) {
		    return true;
		}
		
		return false;
	}
	
	/**
	 * Checks that the package name has 22 characters and expected letters at eight fixed
	 * positions; any exception counts as invalid, and updateFrame then closes the activity.
	 */
	boolean isPackageNameInvalid() {
		// Check whether package name is setup correctly
		try {
			String nameToCheck = this.getPackageName();
			if (nameToCheck == null) return true;
			if (nameToCheck.length() != 22) return true;
			if (nameToCheck.charAt(6) != 's') return true;
			if (nameToCheck.charAt(8) != 'n') return true;
			if (nameToCheck.charAt(10) != 'h') return true;
			if (nameToCheck.charAt(13) != 'd') return true;
			if (nameToCheck.charAt(15) != 'x') return true;
			if (nameToCheck.charAt(17) != 'a') return true;
			if (nameToCheck.charAt(19) != 'g') return true;
			if (nameToCheck.charAt(21) != 'i') return true;
		}
		catch (Exception e) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Main-thread loop run every 300 ms. It clears each request flag before acting on it so that
	 * each request runs once, then handles timeouts, paused clocks, heartbeats and the banner, and
	 * posts itself again.
	 */
	public void updateFrame() {
		connected = isSignedIn();
		
		if (game != null) {
			if (!connected) {
				// Signing out during matchmaking drops the room.
				if (game.matchmaking) leaveRoomAndReset();
			}
			
			// Opens a store search; an exception, such as having no app that can handle the
			// intent, is ignored.
			if (game.moreGamesRequested) {
				game.moreGamesRequested = false;
				
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse("market://search?q=pub:Example Games"));
					startActivity(browserIntent);
				}
				catch (Exception ex) {
					
				}
			}
			
			if (game.achievementsRequested) {
				game.achievementsRequested = false;
				
				showAchievements();
			}
			
			if (game.moreScoresRequested) {
				game.moreScoresRequested = false;
				
				loadMoreScores();
			}
			
			if (game.autoMatchRequested) {
				game.autoMatchRequested = false;
				
				if (connected) {
					// Start matching once the saved game is loaded.
					if (stateLoaded || playerId.equals(saveData.myId)) {
						// Avoid starting while the player name is not loaded yet.
						if (!playerName.equalsIgnoreCase("Player")) {
							game.elapsed = 0;
							game.refreshPlayers();
							autoMatch();
						}
					}
				}
				else {
					// When signed out, the request is kept through resumeAfterSignIn and turned
					// into an auto-match after sign-in.
					resumeAfterSignIn = true;
					connectApi();
				}
			}

			// The reason is read before the field is reset, so the right code is sent.
			if (game.resignRequested) {
				int resignReason = game.resignReason;
				game.resignReason = 0;

				game.resignRequested = false;
				
				sendResign((byte) resignReason);
			}
			
			if (game.readyRequested) {
				game.readyRequested = false;
				
				sendReady();
			}
			
			if (game.stateMessageRequested) {
				game.stateMessageRequested = false;
				
				// Send Player Information.
				sendStateMessage();
			}
					
			if (game.scoreToSubmit > 0) {
				long score = game.scoreToSubmit;
				game.scoreToSubmit = 0;
				
				submitScore(score);
			}
	
			if (game.inviteRequested) {
				String invitedId = game.invitedPlayerId;
				game.inviteRequested = false;
				invitePlayer(invitedId);
			}
			
			if (game.leaveRoomRequested) {
				game.leaveRoomRequested = false;
				
				leaveRoomAndReset();
			}
			
			// Leaves the room while the client is still connected, then disconnects and stops auto
			// sign-in.
			if (game.signOutRequested) {
				game.signOutRequested = false;
				
				leaveRoomAndReset();
				disconnectApi();
			}
			
			if (game.connectRequested) {
				game.connectRequested = false;
				
				connectApi();
			}

			if (game.emoteToSend > 0) {
				byte emote = game.emoteToSend;
				game.emoteToSend = 0;
				
				sendEmote(emote);
			}
			
			// Leaves the room, shows an interstitial if one is loaded, and returns the screen to
			// state 6.
			if (game.leaveMatchRequested) {
				game.leaveMatchRequested = false;
				
				leaveRoomAndReset();
				
				showInterstitialAd();
				game.setState(6);
			}
			
			// Resume a pending invitation once the screen is ready.
			if (hasPendingInvitation && game.loadProgress >= 100) {
				hasPendingInvitation = false;
				joinInvitedRoom(pendingInvitationId);
			}
			
			// Runs once per visible flag, 0.3 s into state 6: a failed package-name check closes
			// the activity, and otherwise a signed-out player is asked to sign in.
			if (game.visible && game.gameState == 6 && game.animTime > 0.3f) {
				game.visible = false;
				
				if (isPackageNameInvalid()) {
					finish();
				}
				else if (!connected) {
					connectApi();
				}
			}
			
			if (game.topScoresRequested) {
				game.topScoresRequested = false;
				
				loadTopScores();
			}
			
			if (game.storePageRequested) {
				game.storePageRequested = false;
				
				try {
					System.out.println("PackageName : " + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
				catch (Exception ex) {
					
				}
			}
			
			// Reads and clears the requested profile id, then opens the page for it.
			if (game.profileRequested) {
				game.profileRequested = false;
				
				String organization = game.profilePlayerId;
				game.profilePlayerId = null;
				
				openGooglePlusPage(organization);
			}
			
			if (game.channelInputRequested) {
				game.channelInputRequested = false;
				
				if (connected) {
					showChannelInput();
				}
				else {
					connectApi();
				}
			}
			
			if (game.saveRequested) {
				game.saveRequested = false;
				
				saveProgress(true);
			}
			
			if (game.throttledSaveRequested) {
				game.throttledSaveRequested = false;
				
				saveProgressThrottled();
			}
			
			if (game.checkAchievementsRequested) {
				game.checkAchievementsRequested = false;
				
				checkAchievements();
			}
			
			if (game.resetRequested) {
				game.resetRequested = false;
				
				// A reset is offered only when signed in, with a rating below 10000, fewer than 3
				// resets and a finished load.
				if (connected && saveData.getRating() < 10000 && saveData.resetCount < 3 && stateLoaded) {
					showResetDialog();
				}
			}
			
			if (game.rateDialogRequested) {
				game.rateDialogRequested = false;
				
				showRateDialog();
			}
			
			// No message for 13 seconds during a match.
			if (game.gameState == 2 && !pingCheckActive && game.board != null) {
				if (game.clock - game.lastMessageTime > 13.0f && game.animTime > 13.0f) {
					handleDisconnect();
				}
			}
			
			// Keep the clocks running while paused.
			if (paused && game.gameState == 2 && game.board != null) {
				if (game.board.localPlayer != null) {
					// Equal values mean it is the local player's turn; otherwise the opponent's
					// clock runs, without going far below zero.
					if (game.board.redTurn == game.board.localPlayer.whiteSide) {
						game.board.localPlayer.timeLeft -= 0.3f;
						if (game.board.localPlayer.timeLeft < 0) {
							// time over
							sendResign((byte) 3);
							game.finishRatedGame(2);
						}
					}
					else if (game.board.remotePlayer != null) {
						if (game.board.remotePlayer.timeLeft > 0) {
							game.board.remotePlayer.timeLeft -= 0.3f;
						}
					}
				}
			}
			
			// Send a heartbeat message
			if (game.gameState == 2) {
				sendHeartbeat();
			}
			
			if (game.leaveRequested) {
				game.leaveRequested = false;
				finish();
			}
            
			// The banner is attached once it has loaded, the screen has finished loading and the
			// game state is not 1–5. After a load error one reload is tried, and errorCode is
			// reset to -1 so the error is not counted again.
			if (!adAttached && bannerAd != null && adListener != null && game.loadProgress >= 100) {
            	if (adListener.loaded) {
                	if (game.gameState != 1
	        			&& game.gameState != 2
	        			&& game.gameState != 3
	        			&& game.gameState != 4
	        			&& game.gameState != 5
	        			) {
	                	adAttached = true;
	                	
	                	FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
	                		    ViewGroup.LayoutParams.MATCH_PARENT,
	                		    ViewGroup.LayoutParams.WRAP_CONTENT);
	                	
	                	rootLayout.addView(bannerAd, p);
	                	bannerAd.setVisibility(View.VISIBLE);
	            	}
            	}
            	else if (adListener.errorCode != -1) {
            		if (adLoadCount < 1) {
            			adLoadCount += 1;
            			adListener.errorCode = -1;
            			bannerAd.loadAd(new AdRequest.Builder().build());
            		}
            	}
            }
			else if (adAttached) {
				if (game.gameState != 1
	        			&& game.gameState != 3
	        			&& game.gameState != 2
	        			&& game.gameState != 4
	        			&& game.gameState != 5
	        			) {
					showBannerAd();
				}
				else {
					hideBannerAd();
				}
			}
		}
		
		// Stops posting itself once the activity is finishing, which ends the loop.
		if (!isFinishing()) {
			handler.postDelayed(updateTask, 300);
		}
	}
	
	/**
	 * Counts a connecting network as connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) return false;
		if (networkInfo.isConnectedOrConnecting()) {
			    return true;
			}
		
		return false;
	}

    /**
     * Dialog whose Yes and No actions are in separate listener classes.
     */
    void showRateDialog() {
    	AlertDialog.Builder builder = createDialogBuilder();
		builder.setTitle(getString(R.string.RateUs));
		builder.setMessage(getString(R.string.PleaseHelpUsToImprove));

		builder.setPositiveButton("Yes", new RateYesClickListener(this));

		builder.setNegativeButton("No", new NoOpClickListener(this));
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void showResetDialog() {
    	AlertDialog.Builder builder = createDialogBuilder();
		// Shows the resets left. Example: resetCount 1 shows 2.
		builder.setMessage(getString(R.string.AreYouSureToReset) + "\n" + (3 - saveData.resetCount) + getString(R.string.TimesLeft));
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new RestartClickListener(this));

		builder.setNegativeButton("Cancel", new DismissClickListener(this));
		
		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.ResetStats));
		alert.show();
    }
    
    // Show an input dialog to get the channel number from the user.
    private void showChannelInput() {
    	leaveRoomAndReset();
    	
    	EditText channelText = new EditText(this);
    	AlertDialog.Builder builder = createDialogBuilder();
		builder.setTitle(getString(R.string.PleaseInputTheChannelNumber));
		builder.setMessage(getString(R.string.PleaseInputNumberBetween));
		channelText.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(channelText);
		builder.setPositiveButton("Ok", new NumberInputClickListener(this, channelText));
		builder.setNegativeButton("Cancel", new NoOpClickListener2(this));
		
		AlertDialog alert = builder.create();
		// The show listener gets the text field so it can act on the keyboard once the dialog is
		// visible.
		alert.setOnShowListener(new SoftKeyboardShowListener(this, channelText));
		alert.show();
    }
    
    /** 
     * Returns an alert dialog builder with the device default dialog theme.
     * Only called with API level 14 or higher.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AlertDialog.Builder createThemedDialogBuilder() {
    	return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
    }
    
    /** 
     * Returns an alert dialog builder with the right theme for the API level.
     */
    public AlertDialog.Builder createDialogBuilder() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		return new AlertDialog.Builder(this);
    	}
    	else {
    		// If API level is 14 or higher, use the device default theme.
    		return createThemedDialogBuilder();
    	}
    }
    
	/**
	 * Emote ids outside 1..9 are dropped; the receiver starts the emote animation with the id.
	 */
	void sendEmote(byte emote) {
		if (!multiplayerReady || roomId == null) return;
		if (emote < 1 || emote > 9) return;
		
		emoteBuffer[0] = 'E'; // Emote
		emoteBuffer[1] = emote;
		emoteBuffer[2] = 0;
		broadcastMessage(emoteBuffer);
	}
	
	/**
	 * Only the roll winner in phase 4 decides the result. For result -1 it compares colour totals:
	 * more black games gives true, more white games gives false, and on a tie a rating below the
	 * opponent's gives false. For result 3 it uses whiteSide; otherwise a white-side player gets
	 * false and any other player keeps true.
	 */
	void sendGameResult() {
		// Only the winner of the random roll decides the result.
		if (game == null || game.board == null || game.board.localPlayer == null || !wonRandomRoll) return;
		if (game.phase != 4) return;
		
		boolean win = true;
		if (game.board.localPlayer.result == -1) {
			int blackTotalGames = saveData.blackWins + saveData.blackLosses + saveData.blackDraws;
			int whiteTotalGames = saveData.whiteWins + saveData.whiteLosses + saveData.whiteDraws;
			
			if (blackTotalGames > whiteTotalGames) {
				win = true;
			}
			else if (blackTotalGames < whiteTotalGames) {
				win = false;
			}
			else {
				if (saveData.getRating() < game.board.remotePlayer.rating) {
					win = false;
				}
				else {
					win = true;
				}
			}
		}
		else if (game.board.localPlayer.result == 3) {
			win = game.board.localPlayer.whiteSide;
		}
		else if (game.board.localPlayer.whiteSide == true) {
			win = false;
		}
		
		// The result is sent before endMatch so that the peer ends its match with the matching
		// outcome.
		sendResult(win);
		setPhase(5);
		sendStateMessage();
		endMatch(win);
	}

	/**
	 * Called by each of the three connection callbacks; only the last to arrive finds all flags
	 * set and starts the handshake.
	 */
	void onPeersReady() {
	    if (roomConnected && p2pConnected && peersConnected) {
			multiplayerReady = true;

			sendStart();
			sendRandomNumber();
		}
	}

	/**
	 * Software layer type, available from API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setLayerTypeSoftware(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Called when a real time message is received from any participant in this room.
	 */
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
		byte[] buf;
		try {
	        buf = Base64.decode(realTimeMessage.getMessageData(), Base64.DEFAULT);
		}
		catch (Exception ex) {
			return;
		}
		
		if (buf == null || buf.length == 0) return;
		if (game == null) return;
		game.lastMessageTime = game.clock;
		
		if (!multiplayerReady) {
    		if (debug) Log.e("GameActivity", "received message but not mMultiplayer");
    		return;
    	}
		
		if (buf[0] == 'U') { // Move
			ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
			byteBuffer.get();
			byte moveFrom = byteBuffer.get();
			byte moveTo = byteBuffer.get();
			float timeLeft = byteBuffer.getFloat();
			
			// While paused, the move is applied at once after pending animations are skipped;
			// otherwise it goes to the queue under the queue's own lock.
			if (paused) {
				game.skipAnimations();
				game.animateMove(moveFrom, moveTo, timeLeft);
			}
			else {
				synchronized(game.moveQueue) {
					game.moveQueue.spawn(moveFrom, moveTo, timeLeft);
				}
			}
		}
		else if (buf[0] == 'E') { // Emote
			if (game.gameState == 2 || game.gameState == 4) {
				if (game.opponentEmote != null) {
					// Sets the local emote timer 17 s back and clears the sent count before
					// playing the opponent's emote.
					game.lastEmoteTime = game.clock - 17;
					game.emotesSent = 0;
					game.opponentEmote.start(buf[1]);
					GameAssets.playSound(GameAssets.popupSound);
				}
			}
		}
		else if (buf[0] == 'S') { // Start
			if (debug) Log.e("GameActivity", "Received Start");
			setPhase(2);
			
			// Replies with this side's number; duplicate 'R' messages after the roll are ignored
			// because randomRollReceived is set.
			sendRandomNumber();
		}
		else if (buf[0] == 'B') { // Game result
			setPhase(5);
			// 'B' means the sender lost, so this side wins.
			if (buf[1] == 'B') {
				endMatch(true);
			}
			else {
				endMatch(false);
			}
			
			sendStateMessage();
		}
		else if (buf[0] == 'O') { // Resign
			// A resign outside state 2 is ignored; the reason byte becomes the finish code.
			if (game.gameState == 2) {
				setPhase(6);
				game.finishRatedGame(buf[1]);
			}
		}
		else if (buf[0] == 'A') { // Ready
			if (game.phase == 7) {
				setPhase(4);
				sendGameResult();
			}
			else {
				setPhase(8);
			}
		}
		else if (buf[0] == 'P') { // Profile
			if (debug) {
				Log.e("GameActivity", "received Profile");
			}
			// Only logs; the profile is still applied.
			if (randomRollReceived == false) {
				if (debug) {
					Log.e("GameActivity", "received Profile but not received random yet");
				}
			}
			
			ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
			byteBuffer.get(); // Header in byte
			game.board.remotePlayer.country = byteBuffer.getInt();
			// getShort returns a signed value, so a rating that was cut to a short comes back the
			// same way.
			game.board.remotePlayer.rating = byteBuffer.getShort();
			
			byte longGameData = byteBuffer.get();
    		if (longGameData > 0) {
    			game.board.remotePlayer.longGame = true;
    		}
    		else {
    			game.board.remotePlayer.longGame = false;
    		}
			
			byte[] byteIdBuffer = readLengthPrefixed(byteBuffer);
			// A length that is negative or too long stops the profile from being applied.
			if (byteIdBuffer == null) return;
			
			byte[] byteNameBuffer = readLengthPrefixed(byteBuffer);
			if (byteNameBuffer == null) return;

			game.board.remotePlayer.displayName = new String(byteNameBuffer);
			game.board.remotePlayer.playerId = new String(byteIdBuffer);
			GameAssets.playerTwo.setPlayer(game.board.remotePlayer.displayName, game.board.remotePlayer.playerId);
			
			setPhase(4);
			game.counter = 0;
			
			// Remember the network state at the start of the match.
			wifiModified = false;
			mobileModified = false;
			wasOnWifi = isOnWifi();
			wasWifiEnabled = isWifiEnabled();
			wasMobileDataEnabled = isMobileDataEnabled();
			
			// Acts only when this side won the roll and is in phase 4.
			sendGameResult();
		}
		else if (buf[0] == 'I') { // Opponent's statistics
			// Reads the layout that sendStateMessage writes, field by field in the same order.
			ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
			byteBuffer.get(); // Header in byte
			
			game.board.remotePlayer.rating = byteBuffer.getShort();
			game.board.remotePlayer.blackWins = byteBuffer.getInt();
			game.board.remotePlayer.whiteWins = byteBuffer.getInt();
			game.board.remotePlayer.blackLosses = byteBuffer.getInt();
			game.board.remotePlayer.whiteLosses = byteBuffer.getInt();
			game.board.remotePlayer.blackDraws = byteBuffer.getShort();
			game.board.remotePlayer.whiteDraws = byteBuffer.getShort();
			
			game.board.remotePlayer.wins = byteBuffer.get();
			game.board.remotePlayer.draws = byteBuffer.get();
			game.board.remotePlayer.losses = byteBuffer.get();
			
			game.board.remotePlayer.streak = byteBuffer.getShort();
			game.board.remotePlayer.rank = byteBuffer.getInt();
			
			game.board.remotePlayer.updateStatTexts(getResources());
		}
		else if (buf[0] == 'R') { // Version code and random number
			if (debug) Log.e("GameActivity", "Received Random Number");
			if (randomRollReceived == false) {
				ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
				byteBuffer.get(); // Header in byte
				
				int opponentVersionCode = byteBuffer.getInt();
				int randomNumber = byteBuffer.getInt();
				
				// On a version mismatch, the newer side retries public matching or cancels a
				// private room, and the older side cancels and opens its store page. No roll is
				// recorded.
				if (versionCode != opponentVersionCode) {
					if (versionCode > opponentVersionCode) {
						// Opponent has an older version.
						if (privateRoom) {
							leaveRoomAndReset();
							game.matchmaking = false;
							
							Toast.makeText(this, R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion, Toast.LENGTH_SHORT).show();
						}
						else {
							// Retry match.
							handleMatchFailure();
						}
					}
					else {
						// This version is older. Cancel the match and open the store page.
						leaveRoomAndReset();
						game.matchmaking = false;
						
						Toast.makeText(this, R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion, Toast.LENGTH_LONG).show();
						
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						}
						catch (Exception ex) {
							
						}
					}
					return;
				}

				// Recreate random number if two numbers match.
				boolean match = false;
				// On a tie both sides draw again and resend; randomRollReceived stays false, so
				// the next number is compared.
				if (matchToken == randomNumber) {
					matchToken = random.nextInt();
					sendRandomNumber();
					match = true;
				}
				else if (matchToken > randomNumber) {
					wonRandomRoll = true;
				}
				else {
					wonRandomRoll = false;
				}
				
				if (!match) {
					randomRollReceived = true;

					// Report how long it took to find a match.
					long currentTime = System.currentTimeMillis();
					long elapsed = currentTime - matchStartTime;
					// The rating is grouped in thousands for the label. Example: 8500 becomes
					// "channel08" and 15200 becomes "channel15"; the event is sent only when the
					// wait is between 3 s and 90 s.
					int rating = saveData.getRating() / 1000;
					
					if (debug) {
						Log.e("GameActivity", "Elapsed Time : " + elapsed);
					}
					
					if (rating < 40 && elapsed > 3000 && elapsed < 90000 && !debug && !keepScreenOn && tracker != null) {
						String label = "";
						if (rating < 10) label = "channel0" + rating;
						else label = "channel" + rating;
						
						tracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_status")
						.setAction("automatch")
						.setLabel(label)
						.setValue(elapsed)
	                    .build());
					}
					
					if (game.board != null) {
						// Private rooms play unrated, and the local result is reset to -1 for the
						// new match.
						game.board.unrated = privateRoom;
						if (game.board.localPlayer != null) {
							game.board.localPlayer.result = -1;
						}
					}
					
					sendProfileMessage();
					
					setPhase(3);
				}
			}
		}
	}
	
	// Reads a length-prefixed byte array, or returns null if the length does not fit the message.
	private static byte[] readLengthPrefixed(ByteBuffer byteBuffer) {
		if (byteBuffer.remaining() < 4) return null;
		int length = byteBuffer.getInt();
		if (length < 0 || length > byteBuffer.remaining()) return null;
		byte[] data = new byte[length];
		byteBuffer.get(data);
		return data;
	}
	
	/**
	 * Called when an invitation is withdrawn.
	 */
	@Override
	public void onInvitationRemoved(String invitationId) {
		
	}
	
	/**
	 * Called when an invitation is received.
	 */
	@Override
	public void onInvitationReceived(Invitation invitation) {
		if (debug) {
			Log.e("GameActivity", "onInvitationReceived");
		}
		
		boolean decline = game != null && game.gameState == 2; // Decline while playing.
		if (multiplayerReady) decline = true; // Decline while connected to another player.
		
		if (decline) {
			Games.RealTimeMultiplayer.declineInvitation(apiClient, invitation.getInvitationId());
		}
		else {
			try {
				startActivityForResult(Games.Invitations.getInvitationInboxIntent(apiClient), RC_INVITATION_INBOX);
			}
			catch (Exception ex) {
				
			}
		}
	}	

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) { // Join error
			if (debug) Log.e("GameActivity", "*** Error: onJoinedRoom, status " + statusCode);
			
			handleMatchFailure();
			return;
		}
		else {
			if (debug) {
				Log.e("GameActivity", "onJoinedRoom");
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		if (game != null && keyCode == KeyEvent.KEYCODE_MENU
				&& (game.gameState == 2 || game.gameState == 1 || game.gameState == 4)) {
			game.togglePanel();
		}
		return false;
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		if (debug) Log.e("GameActivity", "onLeftRoom");
		
		if (retryAutoMatch) {
			retryAutoMatch = false;
			if (game != null && game.matchmaking) {
				if (debug) Log.e("GameActivity", "Retry Automatching");
				
				if (game.elapsed > 30) game.elapsed -= 10;
				autoMatch();
			}
		}
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		if (debug) Log.e("GameActivity", "onPeerDeclined");
		
		updateParticipants(room);
		leaveRoomAndReset();
		
		Toast.makeText(this, R.string.PeerDeclinedInvitation, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		if (debug) Log.e("GameActivity", "onPeerInvitedToRoom");
		
		updateParticipants(room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		updateParticipants(room);
		if (debug) Log.e("GameActivity", "onPeerJoined");
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		if (debug) Log.e("GameActivity", "onPeerLeft");
		updateParticipants(room);
		handleMatchFailure();
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			if (debug) Log.e("GameActivity", "*** Error: onRoomConnected, status " + statusCode);
			handleMatchFailure();
			return;
		}
		
		if (debug) {
			Log.e("GameActivity", "onRoomConnected");
		}
		updateParticipants(room);
		
		if (roomConnected == false) {
			roomConnected = true;
			onPeersReady();
		}
	}

	@Override
	public void onRoomConnecting(Room room) {
		if (debug) {
			Log.e("GameActivity", "onRoomConnecting");
		}
		updateParticipants(room);
	}

	// Called when room is created.
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		randomRollReceived = false;
		multiplayerReady = false;
		roomConnected = false;
		p2pConnected = false;
		peersConnected = false;
		
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			if (debug) Log.e("GameActivity", "*** Error: onRoomCreated, status " + statusCode);
			if (game != null) game.matchmaking = false;
			
			if (statusCode == 7007) {
				disconnectApi();
			}
			
			if (isNetworkConnected()) {
				Toast.makeText(this, "Connection Error (" + statusCode + ").\nPlease try again later.", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "You are not connected to internet.", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		else {
			// Request a new interstitial ad.
			if (interstitialAd != null) {
				if (!interstitialAd.isLoaded()) {
					interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		}
		
		if (debug) {
			Log.e("GameActivity", "onRoomCreated");
		}
		// Save room ID so we can leave it later.
		roomId = room.getRoomId();
	}

	@Override
	public void onConnectedToRoom(Room room) {
		roomId = room.getRoomId();
		participants = room.getParticipants();
		myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiClient));
		if (debug) Log.e("GameActivity", "onConnectedToRoom");
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		if (debug) {
			Log.e("GameActivity", "onDisconnectedFromRoom");
			Toast.makeText(this, "onDisconnectedFromRoom", Toast.LENGTH_SHORT).show();
		}
		
		// With no network during state 2 the match ends with phase 9; any other case goes through
		// handleMatchFailure.
		if (!isNetworkConnected() && game.gameState == 2) {
			leaveRoomAndReset();
			setPhase(9);
		}
		else {
			handleMatchFailure();
		}
	}
	
	/**
	 * Created in onCreate with ConnectionCheckCallback; handleDisconnect and onP2PDisconnected
	 * send it a 5 s timeout.
	 */
	Handler pingHandler = null;

	@Override
	public void onP2PConnected(String participantId) {
		if (debug) Log.e("GameActivity", "onP2PConnected");
		
		if (p2pConnected == false) {
			p2pConnected = true;
			onPeersReady();
		}
	}

	@Override
	public void onP2PDisconnected(String participantId) {
		if (debug) Log.e("GameActivity", "onP2PDisconnected");
		boolean playing = game != null && game.gameState == 2;
		
		if (playing && isNetworkConnected() && wasWifiEnabled == isWifiEnabled()) {
			// Possibly a temporary interruption. Check the connection again later.
			if (!pingCheckActive) {
				pingCheckActive = true;
				if (debug) Log.e("GameActivity", "Ping Check Start");
				FrameworkUtils.startTimeout(pingHandler, 5000);
			}
		}
		else {
			leaveRoomAndReset();
			
			if (playing) {
				setPhase(9);
			}
		}
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		if (debug) {
			Log.e("GameActivity", "onPeersConnected");
		}
		updateParticipants(room);
		
		if (peersConnected == false) {
			peersConnected = true;
			onPeersReady();
		}
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		if (debug) Log.e("GameActivity", "onPeersDisconnected");
		
		updateParticipants(room);
		
		handleMatchFailure();
	}
	
	/**
	 * Opens a web profile page for the given id; ids that are null or shorter than 10 characters
	 * are ignored, and launch failures are ignored too.
	 */
	private void openGooglePlusPage(String organization) {
		if (organization == null || organization.length() < 10) return;
		try {
			String url = "https://plus.google.com/" + organization + "/";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
		catch (Exception ex) {
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateLoaded = false;
		
		apiClient = new GoogleApiClient.Builder(this)
	    	.addConnectionCallbacks(this)
	    	.addOnConnectionFailedListener(this)
	    	.addApi(Games.API).addScope(Games.SCOPE_GAMES)
	    	.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
	    	.build();
		
		// Check whether the player is in an Asian country.
		String country = this.getResources().getConfiguration().locale.getCountry();
		if (country.equalsIgnoreCase("jp")) asianLocale = true;
		if (country.equalsIgnoreCase("kr")) asianLocale = true;
		if (country.equalsIgnoreCase("zh")) asianLocale = true;
		if (country.equalsIgnoreCase("tw")) asianLocale = true;
		if (country.equalsIgnoreCase("hk")) asianLocale = true;
		if (country.equalsIgnoreCase("cn")) asianLocale = true;
		
		if (keepScreenOn == false) {
			initAds();
		}
		
		GameAssets.imageManager = ImageManager.create(this);
		GameAssets.resetArrays();
		loadGameState();
		// A fresh token for each activity instance, used by the random roll.
		matchToken = random.nextInt();
		
    	globalLeaderboard = new LeaderboardLoadCallback(this, false);
    	friendsLeaderboard = new LeaderboardLoadCallback(this, true);
    	
    	try {
    		versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    	}
    	catch (Exception ex) {
    		
    	}
		
		// Assign task to do.
        uiTask = new MoveSendTask(this);
        updateTask = new GameActivityRefresher(this);
        pingHandler = new Handler(new ConnectionCheckCallback(this));
        
		// Listens for connectivity and Wi-Fi changes; onDestroy unregisters it.
		connectivityReceiver = new ConnectivityReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
		
		// Obtain the shared Tracker instance.
		initAnalytics();
		handler = new Handler();
		
		handler.postDelayed(updateTask, 1000);
	}

	/**
	 * Called when Google API client connection is established.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (debug) {
			Log.e("GameActivity", "onConnected");
		}
		connecting = false;
		autoSignIn = true;
		
		Games.Invitations.registerInvitationListener(apiClient, this);

		final String newPlayerId = Games.Players.getCurrentPlayerId(apiClient);

		// Another account signed in. The saved game must be loaded again.
		if (!playerId.equals(newPlayerId)) {
			stateLoaded = false;
		}
		
		playerName = Games.Players.getCurrentPlayer(apiClient).getDisplayName();
		
		playerId = newPlayerId;
		
		if (stateLoaded == false) {
			loadSavedGame();
		}
		else {
			// No need to reload game.
			if (resumeAfterSignIn) {
				resumeAfterSignIn = false;
				if (game != null) game.autoMatchRequested = true;
			}
		}
	    
	    // See if we were launched from an invitation response.
	    if (connectionHint != null) {
	        Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
	        if (inv != null) {
	        	String invitationId = inv.getInvitationId();
	        	
	        	if (invitationId != null) {
	    	    	// If the screen has not loaded yet, the invitation waits for updateFrame.
	    	    	if (game != null && game.loadProgress == 100) {
	    	    		joinInvitedRoom(invitationId);
	    	    	}
	    	    	else {
	        			pendingInvitationId = invitationId; // Joined later from updateFrame.
	        			hasPendingInvitation = true;
	    	    	}
	        	}
	        }
	    }
	    
		GameAssets.playerOne.setPlayerWithIcon(playerName, playerId, Games.Players.getCurrentPlayer(apiClient).getIconImageUri());
		
		if (game != null) {
			if (game.board != null) {
				if (game.board.localPlayer != null) {
					game.board.localPlayer.displayName = playerName;
					game.board.localPlayer.playerId = playerId;
				}
			}
		}

		// The player's own score is loaded only once; later sign-ins reuse the stored entry.
		if (GameAssets.ownLeaderboardEntry == null) {
			// Load the player's own score.
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient,
					getString(R.string.leaderboard_dr__xiangqi), LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(scoreLoadCallback);
		}
		
		// Top 10 public scores and top 25 social scores are requested; only the global load is
		// marked as in flight.
		if (globalLeaderboard != null) {
			Games.Leaderboards.loadTopScores(apiClient,
					getString(R.string.leaderboard_dr__xiangqi),
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC,
					10).setResultCallback(globalLeaderboard);
			
			globalLeaderboard.loading = true;
		}
		
		if (friendsLeaderboard != null) {
			Games.Leaderboards.loadTopScores(apiClient,
					getString(R.string.leaderboard_dr__xiangqi),
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_SOCIAL,
					25).setResultCallback(friendsLeaderboard);
		}
	}
    
	/**
	 * Attempt to connect the client to the service.
	 */
	@Override
    public void onStart() {
        super.onStart();
        
		paused = false;
		
		if (autoSignIn && apiClient != null && apiClient.isConnected() == false) {
        	connecting = true;
			apiClient.connect();
		}
    }
	
    @Override
    public void onStop() {
		paused = true;
		
    	if (debug) Log.e("GameActivity", "onStop");
    	
		if (GameAssets.chineseNewYearMusic != null)
			GameAssets.chineseNewYearMusic.pause();
    	
    	boolean keepPlaying = false;
    	if (roomId != null) {
    		if (game != null && game.gameState == 2) {
    			keepPlaying = true;
    		}
    	}
    	if (!keepPlaying) {
    		leaveRoomAndReset();
    		
    		if (apiClient != null) {
    			connecting = false;
    			apiClient.disconnect();
    		}
    	}
        super.onStop();
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		if (game != null && game.backdrop != null) {
			game.backdrop.update();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		if (firstSurface) {
			GameAssets.loadWorldAssets(this);
			firstSurface = false;
		}
		else {
			if (debug) Log.e("GameActivity", "Assets reload");
			GameAssets.reloadAssets();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		if (game.moveToSend > 0) {
			game.moveToSend = 0;
			runOnUiThread(uiTask);
		}
	}
    
    // Unregister the receiver when the activity is destroyed.
    @Override
    public void onDestroy() {
    	if (debug) Log.e("GameActivity", "onDestroy");
    	
        if (connectivityReceiver != null) {
        	unregisterReceiver(connectivityReceiver);
        }
        
        leaveRoomAndReset();
        
        saveGameState();
        
		if (GameAssets.chineseNewYearMusic != null)
			GameAssets.chineseNewYearMusic.dispose();
		
        if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}
        
		super.onDestroy();
    }
    
	/**
	 * Sends one screen view when the tracker is created.
	 */
	public void initAnalytics() {
	    // Get tracker.
	    tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
	    
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
	    
	    tracker.setScreenName(getPackageName() + ".GameActivity");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
    
	/**
	 * Creates the banner and interstitial; the banner is added to the layout later, by
	 * updateFrame.
	 */
	public void initAds() {
		adAttached = false;
		adLoadCount = 0;
		
		bannerAd = new AdView(this);
		bannerAd.setAdUnitId(this.getResources().getString(R.string.ad_unit_id));
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		adListener = new AdStatusListener();
		bannerAd.setAdListener(adListener);
		
		bannerAd.setVisibility(View.VISIBLE);
		bannerAd.setBackgroundColor(Color.TRANSPARENT);
		
		adLoadTime = System.currentTimeMillis();
		bannerAd.loadAd(new AdRequest.Builder().build());
		
		interstitialAd = new InterstitialAd(this); 
		interstitialAd.setAdUnitId(this.getResources().getString(R.string.ad_inte_id));
		interstitialAd.setAdListener(new AdClosedListener(this));
		loadInterstitialAd();
	}
	
	/**
	 * Not loaded in debug builds, or while one is already loaded.
	 */
	public void loadInterstitialAd() {
		if (!debug) {
			if (interstitialAd != null) {
				if (!interstitialAd.isLoaded()) {
				    interstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		}
	}
	
	/**
	 * Music is paused before the ad covers the game.
	 */
	private void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			if (GameAssets.chineseNewYearMusic != null) {
				GameAssets.chineseNewYearMusic.pause();
			}
			interstitialAd.show();
		}
	}
	
	/**
	 * Replaces saveData with the copy stored in preferences under the same key that saveGameState
	 * writes.
	 */
	public void loadGameState() {
		SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
		saveData = new SaveData(sharedPreferences, "gamestate");
	}
	
	/**
	 * Shows and resumes the banner, loading a new ad only after 30 s. Example: shown again 20 s
	 * after the last load keeps the old ad.
	 */
	public void showBannerAd() {
		if (bannerAd != null) {
			if (bannerAd.getVisibility() != View.VISIBLE) {
				bannerAd.setVisibility(View.VISIBLE);
				bannerAd.resume();
				
				// Reload the ad at most every 30 seconds.
				long currentTime = System.currentTimeMillis();
				if (currentTime - adLoadTime > 30000) {
					adLoadTime = currentTime;
					bannerAd.loadAd(new AdRequest.Builder().build());
				}
			}
		}
	}
	
	/**
	 * Pauses and hides the banner, only if it is not hidden already.
	 */
	public void hideBannerAd() {
		if (bannerAd != null) {
			if (bannerAd.getVisibility() != View.INVISIBLE) {
				bannerAd.pause();
				bannerAd.setVisibility(View.INVISIBLE);
			}
		}
	}
	
    /**
     * A score lower than the known own entry is submitted without a callback; otherwise it is
     * submitted at once with scoreSubmitCallback. The tag is cleared in both cases. Example: entry
     * 15000 and new 14000 takes the plain path.
     */
    public void submitScore(long score) {
    	if (!isSignedIn()) return;
    	if (game == null) return;
    	
    	if (GameAssets.ownLeaderboardEntry != null && GameAssets.ownLeaderboardEntry.score > score) {
    		Games.Leaderboards.submitScore(apiClient, getString(R.string.leaderboard_dr__xiangqi), score, game.scoreTag);
    		game.scoreTag = "";
    	}
    	else {
    		Games.Leaderboards.submitScoreImmediate(apiClient, getString(R.string.leaderboard_dr__xiangqi), score, game.scoreTag)
    			.setResultCallback(scoreSubmitCallback);
    		game.scoreTag = "";
    	}
    }
	
	// Loading asynchronously.
	void loadSavedGame() {
		saving = true;
		
        try {
    		Games.Snapshots.open(apiClient, "savedgame", true).setResultCallback(snapshotLoadCallback);
        }
    	catch (Exception e) {
    		saving = false;
    	}
	}
    
	@Override
	public Screen getStartScreen() {
		if (game == null) {
			game = new GameScreen(this);
			game.countryCode = getSimCountry();
    		String country = this.getResources().getConfiguration().locale.getCountry();
    		if (game.countryCode == null) {
    			game.countryCode = country;
    		}
    		
        	if (country.equalsIgnoreCase("kr")) {
        		game.countryCode = "kr";
        	}
        	if (country.equalsIgnoreCase("jp")) {
        		game.countryCode = "jp";
        	}
        	if (country.equalsIgnoreCase("tw")) {
        		game.countryCode = "tw";
        	}
        	if (country.equalsIgnoreCase("hk")) {
        		game.countryCode = "hk";
        	}
			game.attach(glView);
		}
    	
		return game;
	}
    
	@Override
    public void onResume() {
    	super.onResume();
    	
    	paused = false;
    	
    	if (debug) Log.e("GameActivity", "onResume");
		
    	if (bannerAd != null) {
    		bannerAd.resume();
    	}
    }
    
	@Override
    public void onPause() {
		paused = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (GameAssets.chineseNewYearMusic != null)
				GameAssets.chineseNewYearMusic.pause();
		}
		
    	if (bannerAd != null) {
    		bannerAd.pause();
    	}
    	
    	if (debug) Log.e("GameActivity", "onPause");
    	
    	if (game != null) {
            if (game.matchmaking) {
            	leaveRoomAndReset();
            }
    	}
    	
    	super.onPause();
    }
    
	/**
	 * Uses the SIM country, then the network country except on CDMA phones, where it is skipped;
	 * returns lowercase two-letter codes, or null.
	 */
	public String getSimCountry() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String ret = telephonyManager.getSimCountryIso();
			if (ret != null && ret.length() == 2) return ret.toLowerCase(Locale.US);
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				ret = telephonyManager.getNetworkCountryIso();
				
				if (ret != null && ret.length() == 2) return ret.toLowerCase(Locale.US);
			}
		}
		catch (Exception ex) {
			// Error occurred during checking SIM country code
		}
		
		return null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (debug) Log.e("GameActivity", "onConnectionFailed");
		
		connecting = false;
		resumeAfterSignIn = false;
		
		if (resolvingFailure) {
            // Already resolving
			if (debug) Log.e("GameActivity", "onConnectionFailed: already resolving");
	        return;
        }

        if (signInRequested) {
        	signInRequested = false;
        	autoSignIn = false; // Stop auto sign-in.
    		if (debug) Log.e("GameActivity", "onConnectionFailed: begin resolution.");
            if (result.hasResolution()) {
        		if (debug) Log.e("GameActivity", "onConnectionFailed: start resolution activity.");
                try {
                	resolvingFailure = true;
                    // The outcome comes back to onActivityResult with RC_SIGN_IN.
                    result.startResolutionForResult(this, RC_SIGN_IN);
                }
                catch (IntentSender.SendIntentException e) {
                	// The intent was canceled before it was sent
                	resolvingFailure = false;
                	// If the intent cannot be sent, the client connects again and may fail into
                	// this path once more.
                	signInRequested = true;
                	
                	if (apiClient != null) apiClient.connect();
                }
            }
            else {
            	resolvingFailure = false;
        		showPlayServicesError(RC_SIGN_IN, result.getErrorCode());
            }
        }
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (debug) Log.e("GameActivity", "onConnectionSuspended");
		// Reconnect when apiClient is not null.
		if (apiClient != null) {
			connecting = true;
			signInRequested = true;
			apiClient.connect();
		}
	}
	
    /**
     * Code 10003 gets its own message; every other code, including 10002 and 10004, shows the
     * network error text.
     */
    public void showPlayServicesError(int requestCode, int result) {
        Dialog dialog;

        switch (result) {
	        case 10003: // License check failed.
	        	dialog = createMessageDialog("License check failed.");
	            break;
	        case 10002:
	        case 10004:
	        	dialog = createMessageDialog(getString(R.string.common_google_play_services_network_error_text));
	        	break;
	        default:
	        	dialog = createMessageDialog(getString(R.string.common_google_play_services_network_error_text));
	            break;
        }
        
        dialog.show();
    }
    
    /**
     * Dialog with the sign-in-failed title and one OK button that only closes it.
     */
    public Dialog createMessageDialog(String message) {
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setMessage(message);
		builder.setTitle(this.getString(R.string.common_google_play_services_sign_in_failed_title));

		builder.setNeutralButton(android.R.string.ok, null);
		return builder.create();
    }
}
