// A plain stand-in for Google Play services: the extra that carries an invitation.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
	public static final String EXTRA_INVITATION = "invitation";

	private Multiplayer() {
	}
}
