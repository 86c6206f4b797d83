// A plain stand-in for Google Play services: real-time rooms relayed by the in-process games server.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Once a room is full, each participant gets, in this order: onRoomCreated (creator, at once) or onJoinedRoom
// (invited player), onRoomConnecting, onPeersConnected, onConnectedToRoom, onP2PConnected for each peer, onRoomConnected.
public final class RealTimeMultiplayer {
	// The type of the callback passed to sendReliableMessage; the app passes none.
	public interface ReliableMessageSentCallback {
	}

	// One player's place in a room: the client and the config (listeners) it came with.
	static final class Seat {
		final Room room;
		final String playerId;
		final Participant participant;
		GoogleApiClient client = null;
		RoomConfig config = null;

		Seat(Room room, String playerId, String participantId) {
			this.room = room;
			this.playerId = playerId;
			this.participant = new Participant(participantId, Participant.STATUS_JOINED);
		}
	}

	private static final Map<String, Room> rooms = GamesServer.store(); // by room id
	private static final Map<String, Seat> invited = GamesServer.store(); // seats kept for invited players, by invitation id
	private static int ids = 0;

	// With auto-match criteria: joins a waiting room of the same variant, else opens one and waits.
	// With players to invite: opens a room and sends each of them an invitation.
	public void create(GoogleApiClient client, RoomConfig config) {
		final Player player = GamesServer.player(client);
		if (player == null) {
			GamesServer.post(() -> config.updateListener.onRoomCreated(GamesServer.STATUS_SIGNED_OUT, null));
			return;
		}
		Room room = null;
		if (config.autoMatchCriteria != null) {
			for (Room waiting : rooms.values()) {
				if (room == null && !waiting.connected && waiting.capacity > waiting.seats.size()
						&& waiting.variant == config.variant && waiting.getParticipantId(player.getPlayerId()) == null) room = waiting;
			}
			if (room == null) room = open(config.variant, 1 + config.autoMatchCriteria.getInt("max_automatch_players"));
		}
		else {
			room = open(config.variant, 0);
		}
		final Room created = room;
		seat(new Seat(room, player.getPlayerId(), "p" + (++ids)), client, config);
		GamesServer.post(() -> config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, created));
		for (String invitee : config.playersToInvite) {
			String invitationId = "invitation" + (++ids);
			invited.put(invitationId, new Seat(room, invitee, "p" + (++ids)));
			GamesServer.invite(invitee, new Invitation(invitationId));
		}
		if (room.capacity > 0 && room.seats.size() == room.capacity) connect(room);
	}

	// Accepts the invitation named by the config; the room connects once no invitation to it is open.
	public void join(GoogleApiClient client, RoomConfig config) {
		Player player = GamesServer.player(client);
		Seat seat = invited.get(config.invitationId);
		if (player == null || seat == null || !seat.playerId.equals(player.getPlayerId())) {
			final int status = player == null ? GamesServer.STATUS_SIGNED_OUT : GamesServer.STATUS_NOT_FOUND;
			GamesServer.post(() -> config.updateListener.onJoinedRoom(status, null));
			return;
		}
		invited.remove(config.invitationId);
		GamesServer.closeInvitation(seat.playerId, config.invitationId, false);
		seat(seat, client, config);
		GamesServer.post(() -> config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, seat.room));
		for (Seat open : invited.values()) {
			if (open.room == seat.room) return;
		}
		connect(seat.room);
	}

	// Tells the room's other participants (onPeerLeft, onPeersDisconnected) and the leaver (onLeftRoom).
	public void leave(GoogleApiClient client, RoomUpdateListener listener, final String roomId) {
		Room room = rooms.get(roomId);
		Seat seat = room == null ? null : seatOf(room, client);
		if (seat != null) {
			room.seats.remove(seat);
			List<String> left = Collections.singletonList(seat.participant.getParticipantId());
			for (Seat other : room.seats) {
				RoomStatusUpdateListener peer = other.config.statusListener;
				if (peer != null) {
					GamesServer.post(() -> {
						peer.onPeerLeft(room, left);
						peer.onPeersDisconnected(room, left);
					});
				}
			}
			if (room.seats.isEmpty()) close(room);
		}
		final int status = GamesServer.status(client).getStatusCode();
		GamesServer.post(() -> listener.onLeftRoom(status, roomId));
	}

	// Tells the room's participants that the invited player said no (onPeerDeclined).
	public void declineInvitation(GoogleApiClient client, String invitationId) {
		Player player = GamesServer.player(client);
		Seat seat = invited.get(invitationId);
		if (player == null || seat == null || !seat.playerId.equals(player.getPlayerId())) return;
		invited.remove(invitationId);
		GamesServer.closeInvitation(seat.playerId, invitationId, false);
		List<String> declined = Collections.singletonList(seat.participant.getParticipantId());
		for (Seat other : seat.room.seats) {
			RoomStatusUpdateListener peer = other.config.statusListener;
			if (peer != null) GamesServer.post(() -> peer.onPeerDeclined(seat.room, declined));
		}
	}

	// Hands a copy of the bytes to the recipient's message listener; returns a token, or -1 when it cannot be sent.
	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
			String roomId, String recipientParticipantId) {
		Room room = rooms.get(roomId);
		if (GamesServer.player(client) == null || room == null || seatOf(room, client) == null) return -1;
		for (Seat to : room.seats) {
			RealTimeMessageReceivedListener listener = to.config.messageListener;
			if (to.participant.getParticipantId().equals(recipientParticipantId) && listener != null) {
				RealTimeMessage message = new RealTimeMessage(messageData.clone());
				GamesServer.post(() -> listener.onRealTimeMessageReceived(message));
				return ++ids;
			}
		}
		return -1;
	}

	private static Room open(int variant, int capacity) {
		Room room = new Room("room" + (++ids), variant, capacity);
		rooms.put(room.roomId, room);
		return room;
	}

	private static void seat(Seat seat, GoogleApiClient client, RoomConfig config) {
		seat.client = client;
		seat.config = config;
		seat.room.seats.add(seat);
	}

	private static Seat seatOf(Room room, GoogleApiClient client) {
		for (Seat seat : room.seats) {
			if (seat.client == client) return seat;
		}
		return null;
	}

	// The room is gone: its open invitations are withdrawn.
	private static void close(Room room) {
		rooms.remove(room.roomId);
		for (Iterator<Map.Entry<String, Seat>> it = invited.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Seat> entry = it.next();
			if (entry.getValue().room == room) {
				it.remove();
				GamesServer.closeInvitation(entry.getValue().playerId, entry.getKey(), true);
			}
		}
	}

	private static void connect(Room room) {
		room.connected = true;
		for (Seat seat : new ArrayList<>(room.seats)) {
			List<String> peers = new ArrayList<>();
			for (Seat other : room.seats) {
				if (other != seat) peers.add(other.participant.getParticipantId());
			}
			RoomStatusUpdateListener status = seat.config.statusListener;
			RoomUpdateListener update = seat.config.updateListener;
			GamesServer.post(() -> {
				if (status != null) {
					status.onRoomConnecting(room);
					status.onPeersConnected(room, peers);
					status.onConnectedToRoom(room);
					for (String peer : peers) status.onP2PConnected(peer);
				}
				update.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
			});
		}
	}
}
