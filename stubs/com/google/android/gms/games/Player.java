// A plain stand-in for Google Play services: a player known to the in-process games server.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
	private final String playerId;
	private final String displayName;

	Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	// The server stores no pictures: loading this address answers with no image.
	public Uri getIconImageUri() {
		return Uri.parse("content://games.standin/players/" + Uri.encode(playerId) + "/icon");
	}
}
