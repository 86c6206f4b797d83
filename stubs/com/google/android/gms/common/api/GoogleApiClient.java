// A plain stand-in for Google Play services: a client that signs in to the in-process games server as the local player.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesServer;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		// Signing in to the in-process server cannot fail, so no failure is ever reported.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private boolean connecting = false;

	// Signs in as the player named by the system properties gms.player.id and gms.player.name.
	public void connect() {
		if (connecting || isConnected()) return;
		connecting = true;
		final String id = System.getProperty("gms.player.id", "g20250000000001");
		final String name = System.getProperty("gms.player.name", "Local Master");
		GamesServer.post(() -> {
			if (!connecting) return; // disconnect() came first
			connecting = false;
			GamesServer.signIn(this, id, name);
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) callback.onConnected(null);
		});
	}

	public void disconnect() {
		connecting = false;
		GamesServer.signOut(this);
	}

	public boolean isConnected() {
		return GamesServer.player(this) != null;
	}
}
