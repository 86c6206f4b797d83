/*
 * Dialog button handler that closes its dialog and, when every guard condition holds, starts a new
 * game, saves it and refreshes the players.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;

class RestartClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;
    RestartClickListener(GameActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // All four must hold: connected, rating below 10000, fewer than three resets, and state
        // already loaded; otherwise only the dialog closes.
        if(GameActivity.connected && GameActivity.saveData.getRating() < 10000 && GameActivity.saveData.resetCount < 3 && GameActivity.stateLoaded){
            GameActivity.saveData.newGame();
            activity.saveProgress(true);
            if(activity.game != null)
                activity.game.refreshPlayers();
        }
    }
}
