// A plain stand-in for Google Play services: a player's place in a real-time room.
package com.google.android.gms.games.multiplayer;

public final class Participant {
	public static final int STATUS_JOINED = 2;

	private final String participantId;
	private final int status;

	public Participant(String participantId, int status) {
		this.participantId = participantId;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getParticipantId() {
		return participantId;
	}
}
