/*
 * Runs after a score submission completes. It requests the current player's all-time public score
 * on the leaderboard named by R.string.leaderboard_dr__xiangqi and routes the result to the
 * activity's scoreLoadCallback.
 */
package com.obvora.drxiangqi;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

class ScoreSubmitCallback implements ResultCallback
{
	final GameActivity act;
	ScoreSubmitCallback(GameActivity act)
	{
		this.act = act;
	}
	/**
	 * The submit result is not inspected, so the reload runs whether or not the submission
	 * succeeded.
	 */
	public void onScoreSubmitted(Leaderboards.SubmitScoreResult result)
	{
		// reload the current player's score after submitting
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
			GameActivity.apiClient, act.getString(R.string.leaderboard_dr__xiangqi), LeaderboardVariant.TIME_SPAN_ALL_TIME, 
				LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(act.scoreLoadCallback);
			
	}
	@Override
	public void onResult(Result result) {
		onScoreSubmitted((Leaderboards.SubmitScoreResult)result);
	}
}
