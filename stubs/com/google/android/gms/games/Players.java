// A plain stand-in for Google Play services: the signed-in player and the other players the server knows.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class Players {
	public interface LoadPlayersResult extends Result {
		PlayerBuffer getPlayers();
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		Player player = GamesServer.player(client);
		return player == null ? null : player.getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return GamesServer.player(client);
	}

	// Every other player who ever signed in to this server, in the order they first came.
	public PendingResult<LoadPlayersResult> loadInvitablePlayers(GoogleApiClient client, int pageSize, boolean forceReload) {
		// forceReload is ignored because this server keeps no cache, while the library drops
		// locally cached data and fetches again when it is true.
		String currentId = getCurrentPlayerId(client);
		List<Player> others = new ArrayList<>();
		for (Player player : GamesServer.players.values()) {
			if (others.size() < pageSize && !player.getPlayerId().equals(currentId)) others.add(player);
		}
		return result(client, others);
	}

	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
		List<Player> found = new ArrayList<>();
		if (GamesServer.players.containsKey(playerId)) found.add(GamesServer.players.get(playerId));
		return result(client, found);
	}

	private static PendingResult<LoadPlayersResult> result(GoogleApiClient client, List<Player> players) {
		final Status status = GamesServer.status(client);
		final PlayerBuffer buffer = status.getStatusCode() == GamesStatusCodes.STATUS_OK ? new PlayerBuffer(players) : null;
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public PlayerBuffer getPlayers() {
				return buffer;
			}
		});
	}
}
