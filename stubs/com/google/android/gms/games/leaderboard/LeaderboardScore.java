// A plain stand-in for Google Play services: one player's best score on a leaderboard, with its rank.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
	private final Player holder;
	private final long rawScore;
	private final String scoreTag;
	private final long rank;

	LeaderboardScore(Player holder, long rawScore, String scoreTag, long rank) {
		this.holder = holder;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
		this.rank = rank;
	}

	public long getRank() {
		return rank;
	}

	public String getScoreHolderDisplayName() {
		return holder.getDisplayName();
	}

	public Player getScoreHolder() {
		return holder;
	}

	public String getScoreTag() {
		return scoreTag;
	}

	public long getRawScore() {
		return rawScore;
	}

	public Uri getScoreHolderIconImageUri() {
		return holder.getIconImageUri();
	}
}
