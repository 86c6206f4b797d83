/*
 * Handles the result of the player load that PlayerAvatar.attach requests. For each returned
 * player whose id matches the owner's, it stores the icon URI and starts the image load, or clears
 * loadPending when there is no icon.
 */
package com.obvora.drxiangqi.engine;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

class PlayersLoadCallback implements ResultCallback {
    final PlayerAvatar owner;

    PlayersLoadCallback(PlayerAvatar owner) {
        this.owner = owner;
    }

    public void handlePlayers(Players.LoadPlayersResult result) {
        PlayerBuffer buffer = result.getPlayers();
        if (buffer == null) return;
        int count = buffer.getCount();
        for (int i = 0; i < count; i++) {
            Player player = buffer.get(i);
            if (player.getPlayerId().equals(this.owner.playerId)) {
                this.owner.iconUri = player.getIconImageUri();
                if (this.owner.iconUri != null) {
                    this.owner.loadImage();
                } else {
                    this.owner.loadPending = false;
                }
            }
        }
        buffer.release();
    }

    @Override
    public void onResult(Result result) {
        // The cast relies on the result coming from Games.Players.loadPlayer, which is the only
        // request attach registers this callback for.
        handlePlayers((Players.LoadPlayersResult) result);
    }
}
