/*
 * Handles the current player's loaded leaderboard score. When the score belongs to
 * GameActivity.playerId, it updates GameAssets.ownLeaderboardEntry and copies the new rank onto
 * the local player. If the rank improved, it starts rankCounter running from the old rank to the
 * new one.
 */
package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

class PlayerScoreLoadCallback implements ResultCallback
{
	final GameActivity act;
	PlayerScoreLoadCallback(GameActivity act)
	{
		this.act = act;
	}
	public void onPlayerScoreLoaded(Leaderboards.LoadPlayerScoreResult result) 
	{
		LeaderboardScore score = result.getScore();
		if(score != null)
		{
			String idString = score.getScoreHolder().getPlayerId();
			// The id match ignores case; scores belonging to any other player are ignored
			// entirely.
			if(idString.equalsIgnoreCase(GameActivity.playerId))
			{
				long rating = score.getRawScore();	
				int newRank = (int) score.getRank();		
				
				if(GameAssets.ownLeaderboardEntry == null)
					GameAssets.ownLeaderboardEntry = new PlayerAvatar();
				// This is read before setPlayerStats overwrites it, so it still holds the rank
				// from the previous load.
				int oldBestRank = GameAssets.ownLeaderboardEntry.rank;
	
				GameAssets.ownLeaderboardEntry.setPlayerStats(score.getScoreHolderDisplayName(),
						idString, score.getScoreTag(), rating, newRank, 
						score.getScoreHolderIconImageUri());
				
				// Old ranks below 2 become -1, so the counter below never starts for them. For
				// example, old 1 and new 1 does nothing.
				if(oldBestRank<2)
				{
					oldBestRank = -1;
				}
	
				if(act.game!=null && act.game.board!=null && act.game.board.localPlayer!=null)
				{
					// save a copy of latest rank
					act.game.board.localPlayer.rank = newRank;		
				}
	
				if(oldBestRank>1)
				{		
					// Only an improvement, meaning a smaller rank number, starts the counter: old
					// 5 to new 3 starts it, while 3 to 5 does not.
					if(oldBestRank>newRank && act.game!=null && act.game.rankCounter!=null)
						act.game.rankCounter.start(oldBestRank, newRank);
				}
			}
		}
	}
	@Override
	public void onResult(Result result) {
		onPlayerScoreLoaded((Leaderboards.LoadPlayerScoreResult) result);
	}
}
