// A plain stand-in for Google Play services: leaderboards kept by the in-process games server.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Every player on this server is in every other player's circle, so the social collection ranks the same
// players as the public one; there is one time span (all time).
public final class Leaderboards {
	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	public interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	public interface SubmitScoreResult extends Result {
	}

	// Each player's best score by leaderboard id; a player who improves moves behind those already on the new score.
	private static final Map<String, Map<String, LeaderboardScore>> best = GamesServer.store();

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		return page(client, leaderboardId, 0, maxResults);
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		// forceReload is ignored here, as in the overload above, while the library clears locally
		// cached scores and fetches again when it is true.
		return page(client, leaderboardId, 0, maxResults);
	}

	// Page direction 0 is the next page, any other the previous one.
	public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		// maxResults is not range checked here, while the library accepts only 1 to 25 per page;
		// in this stub 0 gives an empty page.
		int start = pageDirection == 0 ? buffer.end : Math.max(0, buffer.start - maxResults);
		return page(client, buffer.leaderboardId, start, maxResults);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		final Status status = GamesServer.status(client);
		LeaderboardScore own = null;
		Player player = GamesServer.player(client);
		if (player != null) {
			for (LeaderboardScore score : ranked(leaderboardId)) {
				if (score.getScoreHolder().getPlayerId().equals(player.getPlayerId())) own = score;
			}
		}
		final LeaderboardScore found = own;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public LeaderboardScore getScore() {
				return found;
			}
		});
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		Player player = GamesServer.player(client);
		if (player == null) return;
		Map<String, LeaderboardScore> scores = best.computeIfAbsent(leaderboardId, k -> new LinkedHashMap<>());
		LeaderboardScore old = scores.get(player.getPlayerId());
		// A higher score always counts as better here, while a library leaderboard can be set so
		// that a lower score wins.
		if (old == null || score > old.getRawScore()) {
			scores.remove(player.getPlayerId());
			scores.put(player.getPlayerId(), new LeaderboardScore(player, score, scoreTag, 0));
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {
		submitScore(client, leaderboardId, score, scoreTag);
		final Status status = GamesServer.status(client);
		return new PendingResult<SubmitScoreResult>(() -> status);
	}

	// Best scores first, ranked 1, 2, 3...
	private static List<LeaderboardScore> ranked(String leaderboardId) {
		List<LeaderboardScore> sorted = new ArrayList<>();
		if (best.containsKey(leaderboardId)) sorted.addAll(best.get(leaderboardId).values());
		sorted.sort(Comparator.comparingLong(LeaderboardScore::getRawScore).reversed());
		List<LeaderboardScore> ranked = new ArrayList<>();
		for (LeaderboardScore score : sorted) {
			ranked.add(new LeaderboardScore(score.getScoreHolder(), score.getRawScore(), score.getScoreTag(), ranked.size() + 1));
		}
		return ranked;
	}

	private static PendingResult<LoadScoresResult> page(GoogleApiClient client, String leaderboardId, int start, int maxResults) {
		final Status status = GamesServer.status(client);
		LeaderboardScoreBuffer page = null;
		if (GamesServer.player(client) != null) {
			List<LeaderboardScore> ranked = ranked(leaderboardId);
			int from = Math.min(start, ranked.size());
			page = new LeaderboardScoreBuffer(leaderboardId, from, ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
		}
		final LeaderboardScoreBuffer scores = page;
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public LeaderboardScoreBuffer getScores() {
				return scores;
			}
		});
	}
}
