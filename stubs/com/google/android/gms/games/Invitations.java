// A plain stand-in for Google Play services: where a player's invitations to real-time rooms arrive.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

public final class Invitations {
	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		GamesServer.invitationListeners.put(client, listener);
	}

	// The inbox holds the player's latest open invitation, handed back as the result's "invitation" extra.
	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		Intent intent = new Intent("games.standin.SHOW_INVITATIONS");
		Player player = GamesServer.player(client);
		Invitation latest = null;
		if (player != null && GamesServer.inboxes.containsKey(player.getPlayerId())) {
			for (Invitation invitation : GamesServer.inboxes.get(player.getPlayerId()).values()) latest = invitation;
		}
		if (latest != null) intent.putExtra(Multiplayer.EXTRA_INVITATION, latest);
		return intent;
	}
}
