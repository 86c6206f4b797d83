// A plain stand-in for Google Play services: a real-time room on the in-process games server.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public final class Room {
	final String roomId;
	final int variant;
	final int capacity; // players an auto-match room waits for; 0 for a room of invited players
	boolean connected = false;
	final ArrayList<RealTimeMultiplayer.Seat> seats = new ArrayList<>(); // the joined participants

	Room(String roomId, int variant, int capacity) {
		this.roomId = roomId;
		this.variant = variant;
		this.capacity = capacity;
	}

	// A new list each time: the caller may clear it.
	public ArrayList<Participant> getParticipants() {
		ArrayList<Participant> participants = new ArrayList<>();
		for (RealTimeMultiplayer.Seat seat : seats) participants.add(seat.participant);
		return participants;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getParticipantId(String playerId) {
		for (RealTimeMultiplayer.Seat seat : seats) {
			if (seat.playerId.equals(playerId)) return seat.participant.getParticipantId();
		}
		return null;
	}
}
