// A plain stand-in for Google Play services: records the achievements each player unlocks.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;

public final class Achievements {
	public void unlock(GoogleApiClient client, String id) {
		Player player = GamesServer.player(client);
		if (player != null) GamesServer.achievements.computeIfAbsent(player.getPlayerId(), k -> new LinkedHashSet<>()).add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("games.standin.SHOW_ACHIEVEMENTS");
	}
}
