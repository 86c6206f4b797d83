// A plain stand-in for Google Play services: how to create or join a real-time room.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public final class RoomConfig {
	final RoomUpdateListener updateListener;
	RoomStatusUpdateListener statusListener = null;
	RealTimeMessageReceivedListener messageListener = null;
	String invitationId = null;
	int variant = -1; // -1: no variant
	Bundle autoMatchCriteria = null;
	final ArrayList<String> playersToInvite = new ArrayList<>();

	private RoomConfig(RoomUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(new RoomConfig(listener));
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static final class Builder {
		private final RoomConfig config;

		private Builder(RoomConfig config) {
			this.config = config;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			config.autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public Builder addPlayersToInvite(String... playerIds) {
			Collections.addAll(config.playersToInvite, playerIds);
			return this;
		}

		public RoomConfig build() {
			// Returns the one config that the builder fills, so setters called after build() still
			// change it, while the library builds a separate config.
			return config;
		}
	}
}
