// A plain stand-in for Google Play services: a list of players loaded from the in-process games server.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public final class PlayerBuffer {
	private final ArrayList<Player> players;

	PlayerBuffer(List<Player> players) {
		this.players = new ArrayList<>(players);
	}

	public int getCount() {
		return players.size();
	}

	public Player get(int index) {
		return players.get(index);
	}

	public void release() {
		players.clear();
	}
}
