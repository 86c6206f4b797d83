/*
 * Merges a loaded page of players into GameAssets.friendPlayers, then releases the buffer and asks
 * the friends list to findFree. Each player goes into the first empty slot among the first 50,
 * unless an earlier filled slot already holds the same id.
 */
package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

class PlayersLoadCallback implements ResultCallback
{
	final GameActivity act;
	PlayersLoadCallback(GameActivity act)
	{
		this.act = act;
	}
	public void onPlayersLoaded(Players.LoadPlayersResult result)
	{
		PlayerBuffer playerBuffer = result.getPlayers();
		Player player;
		int i, j;
		if(playerBuffer!=null)
		{
			int toRead = playerBuffer.getCount();
			for(i=0; i<toRead; i++)
			{
				player = playerBuffer.get(i);
				// The scan stops at the first null slot, which it fills, so the array is treated
				// as packed from index 0. If all 50 slots are filled and no id matches, the player
				// is not added.
				for(j=0; j<50; j++)
				{
					if(GameAssets.friendPlayers[j] == null)
					{
						GameAssets.friendPlayers[j] = new PlayerAvatar();
						GameAssets.friendPlayers[j].setPlayerWithIcon(player.getDisplayName(), player.getPlayerId(), player.getIconImageUri());
						break;
					}
					else
					{
						if(GameAssets.friendPlayers[j].playerId.equals(player.getPlayerId()))
							break;	
					}
				}
			}
			// Released only after the loop, because the Player objects are read from this buffer.
			playerBuffer.release();
			
			if(act.game != null && act.game.friendsList != null)
				act.game.friendsList.findFree();
		}
	}
	@Override
	public void onResult(Result result) {
		onPlayersLoaded((Players.LoadPlayersResult)result);
	}
}
