// A plain stand-in for Google Play services: the one in-process games server that every client in this JVM shares.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GamesServer {
	// Status of a call made by a client that is not signed in.
	public static final int STATUS_SIGNED_OUT = 4;
	// Status of a call naming a snapshot, room or invitation the server does not hold.
	public static final int STATUS_NOT_FOUND = 6;

	private static final List<Map<?, ?>> stores = new ArrayList<>();
	private static final Map<GoogleApiClient, Player> signedIn = store();
	static final Map<String, Player> players = store(); // everyone who signed in, by player id
	static final Map<GoogleApiClient, OnInvitationReceivedListener> invitationListeners = store();
	static final Map<String, Map<String, Invitation>> inboxes = store(); // open invitations, by player id
	static final Map<String, Set<String>> achievements = store(); // unlocked achievement ids, by player id

	private GamesServer() {
	}

	// A map that reset() empties; each part of the server keeps its data in such maps.
	public static <K, V> Map<K, V> store() {
		Map<K, V> map = new LinkedHashMap<>();
		stores.add(map);
		return map;
	}

	// Forgets every sign-in, player, score, snapshot, achievement, invitation and room (tests call it between tests).
	public static void reset() {
		for (Map<?, ?> map : stores) map.clear();
	}

	// The achievement ids the player has unlocked.
	public static Set<String> unlockedAchievements(String playerId) {
		Set<String> unlocked = achievements.get(playerId);
		return unlocked == null ? Collections.<String>emptySet() : new LinkedHashSet<>(unlocked);
	}

	public static void signIn(GoogleApiClient client, String playerId, String displayName) {
		Player player = new Player(playerId, displayName);
		players.put(playerId, player);
		signedIn.put(client, player);
	}

	public static void signOut(GoogleApiClient client) {
		signedIn.remove(client);
		invitationListeners.remove(client);
	}

	// The player the client is signed in as, or null.
	public static Player player(GoogleApiClient client) {
		return client == null ? null : signedIn.get(client);
	}

	public static Status status(GoogleApiClient client) {
		return new Status(player(client) != null ? GamesStatusCodes.STATUS_OK : STATUS_SIGNED_OUT);
	}

	// Puts the invitation in the player's inbox and tells the player's signed-in clients.
	public static void invite(String playerId, final Invitation invitation) {
		inboxes.computeIfAbsent(playerId, k -> new LinkedHashMap<>()).put(invitation.getInvitationId(), invitation);
		for (OnInvitationReceivedListener listener : invitationListeners(playerId)) post(() -> listener.onInvitationReceived(invitation));
	}

	// Takes the invitation out of the player's inbox; a withdrawn one is also reported to the player's clients.
	public static void closeInvitation(String playerId, final String invitationId, boolean withdrawn) {
		Map<String, Invitation> inbox = inboxes.get(playerId);
		if (inbox != null) inbox.remove(invitationId);
		if (!withdrawn) return;
		for (OnInvitationReceivedListener listener : invitationListeners(playerId)) post(() -> listener.onInvitationRemoved(invitationId));
	}

	private static List<OnInvitationReceivedListener> invitationListeners(String playerId) {
		List<OnInvitationReceivedListener> listeners = new ArrayList<>();
		for (Map.Entry<GoogleApiClient, Player> entry : signedIn.entrySet()) {
			OnInvitationReceivedListener listener = invitationListeners.get(entry.getKey());
			if (listener != null && entry.getValue().getPlayerId().equals(playerId)) listeners.add(listener);
		}
		return listeners;
	}

	// Runs the task later on the main looper, where every result is delivered.
	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
