/*
 * Receives one page of leaderboard scores and copies each entry into a rank-indexed PlayerAvatar
 * array in GameAssets. It then asks the activity to refresh the invite list for that board. One
 * class serves both the friends board and the public board, chosen by the flag given to the
 * constructor. loading is cleared on construction and whenever a result arrives.
 */
package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Fills GameAssets.friendPlayers when friendsBoard, otherwise leaderboardPlayers, indexed by leaderboard rank.
 */
public class LeaderboardLoadCallback implements ResultCallback
{
	/**
	 * Nothing in this class sets loading to true; it is public so callers can mark a pending
	 * request.
	 */
	public boolean loading;
	LeaderboardScoreBuffer scoresBuffer = null;
	GameActivity activity = null;
	public boolean friendsBoard;
	public LeaderboardLoadCallback(GameActivity act, boolean friends)
	{
		activity = act;
		friendsBoard = friends;
		loading = false;
	}
	public void onScoresLoaded(Leaderboards.LoadScoresResult result)
	{
		loading = false;
		LeaderboardScoreBuffer tempScoresBuffer = result.getScores();
		LeaderboardScore score;
		int rank;
		int i;
		if(tempScoresBuffer != null)
		{
			int listLength = tempScoresBuffer.getCount();
			for(i = 0; i<listLength; i++)
			{
				score = tempScoresBuffer.get(i);
	
				// Ranks 1..100 map to slots 0..99, so rank 1 fills index 0 and rank 100 fills
				// index 99. Ranks outside that range, such as 0 or 101, are skipped.
				rank = (int)score.getRank();
				
				if(rank>0 && rank<101)
				{
					if(friendsBoard)
					{
						// Slots are created lazily and reused across loads, so an avatar from an
						// earlier load stays in place until a later score with the same rank
						// overwrites it.
						if(GameAssets.friendPlayers[rank-1] == null)
							GameAssets.friendPlayers[rank-1] = new PlayerAvatar();
						
						GameAssets.friendPlayers[rank-1].setPlayerStats(score.getScoreHolderDisplayName(), score.getScoreHolder().getPlayerId(),
								score.getScoreTag(), score.getRawScore(), rank, score.getScoreHolderIconImageUri());
					}
					else
					{
						if(GameAssets.leaderboardPlayers[rank-1] == null)
							GameAssets.leaderboardPlayers[rank-1] = new PlayerAvatar();
						
						GameAssets.leaderboardPlayers[rank-1].setPlayerStats(score.getScoreHolderDisplayName(), score.getScoreHolder().getPlayerId(),
								score.getScoreTag(), score.getRawScore(), rank, score.getScoreHolderIconImageUri());
					}
				}
			}
			// The buffer reference is kept after release; the copied stats live in the avatars,
			// not in this buffer.
			scoresBuffer = tempScoresBuffer;
			tempScoresBuffer.release();
			// Only called when a score buffer came back; friendsBoard picks which list refreshes.
			activity.refreshInviteList(friendsBoard);
		}
	}
	@Override
	public void onResult(Result result) {
		// The cast requires this callback to be registered on a score-load request; any other
		// result type throws ClassCastException.
		onScoresLoaded((Leaderboards.LoadScoresResult)result);
	}
}
