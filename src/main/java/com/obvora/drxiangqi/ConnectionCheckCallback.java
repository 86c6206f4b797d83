/*
 * Handles the result message of a connection check while the match is in gameState 2. A message
 * with what 1 counts a dissolve win and reports a match failure. Any other value either leaves the
 * room and sets phase 9, or counts another dissolve win and reports failure.
 */
package com.obvora.drxiangqi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ConnectionCheckCallback implements Handler.Callback
{
	final GameActivity act;
	ConnectionCheckCallback(GameActivity act)
	{
		this.act = act;
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		// Cleared before the state check, so it is reset even when the message is ignored.
		act.pingCheckActive = false;
		
		if(act.game == null || act.game.gameState != 2)
			return false;
		switch (msg.what) {
        case 1:
        	if(act.debug)
        		Log.e("GameActivity", "Connected");
        	GameActivity.saveData.dissolveWins++;
        	act.handleMatchFailure();
        	break;
        default:
        	if(act.debug)
        		Log.e("GameActivity", "Not Connected");
        	// Both rules must hold: at least 5 dissolve wins, and those wins are at least one
        	// thirtieth of all games. For example, 5 wins with 150 games qualifies (150 >= 150),
        	// but 5 with 151 does not.
        	if(GameActivity.saveData.dissolveWins>=5 && GameActivity.saveData.dissolveWins*30>=GameActivity.saveData.getTotalGames())
        	{
        		// we have enough dissolve wins
				act.leaveRoomAndReset();
				act.setPhase(9);
        	}
        	else
        	{
    			// count another dissolved match
        		GameActivity.saveData.dissolveWins++;
    			act.handleMatchFailure();
        	}
        	break;
    	}
		return false;
	}
}
