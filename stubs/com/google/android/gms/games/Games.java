// A plain stand-in for Google Play services: the entry points to the in-process games server.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	/**
	 * API and SCOPE_GAMES are empty markers the client builder ignores, unlike the library's,
	 * which configure sign-in.
	 */
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
	public static final Invitations Invitations = new Invitations();

	private Games() {
	}
}
