// A plain stand-in for Google Play services: one page of ranked scores; where the page sits outlives release().
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {
	final String leaderboardId;
	final int start; // index of the first entry of this page in the ranking
	final int end; // index after the last entry
	private final ArrayList<LeaderboardScore> scores;

	LeaderboardScoreBuffer(String leaderboardId, int start, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.start = start;
		this.end = start + scores.size();
		this.scores = new ArrayList<>(scores);
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int index) {
		return scores.get(index);
	}

	public void release() {
		scores.clear();
	}
}
