// A plain stand-in for Google Play services: saved games kept by the in-process games server.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.Map;

/**
 * Snapshots is a class created by the caller in this stub, while in Play Games it is an interface
 * reached through Games.Snapshots. Saved games live in the in-process server's map, and each entry
 * carries a version count that open, commitAndClose and resolveConflict all check or raise.
 */
public final class Snapshots {
	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		String getConflictId();
	}

	// What the server holds under one player's snapshot name.
	private static final class Stored {
		byte[] data = new byte[0];
		long modified = 0;
		int version = 0;
		Snapshot conflict = null; // a copy committed over a newer version, kept until the conflict is resolved
		String conflictId = null;
	}

	private static final Map<String, Stored> stored = GamesServer.store(); // by player id + "/" + name
	private static int conflicts = 0;

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Player player = GamesServer.player(client);
		if (player == null) return result(GamesServer.STATUS_SIGNED_OUT, null, null, null);
		String key = player.getPlayerId() + "/" + name;
		if (!stored.containsKey(key)) {
			if (!createIfNotFound) return result(GamesServer.STATUS_NOT_FOUND, null, null, null);
			stored.put(key, new Stored());
		}
		Stored saved = stored.get(key);
		Snapshot snapshot = new Snapshot(key, saved.version, saved.data, saved.modified);
		if (saved.conflict != null) {
			return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, saved.conflict, saved.conflictId);
		}
		return result(GamesStatusCodes.STATUS_OK, snapshot, null, null);
	}

	// Stores the contents with the time of the commit; a copy opened before another commit became a conflict
	// that the next open reports.
	public PendingResult<?> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		// The metadataChange argument is ignored here, whereas Play Games applies its description
		// and other changes to the snapshot's metadata on commit.
		Stored saved = stored.get(snapshot.key);
		if (GamesServer.player(client) == null || saved == null) {
			final Status failed = new Status(GamesServer.player(client) == null ? GamesServer.STATUS_SIGNED_OUT : GamesServer.STATUS_NOT_FOUND);
			return new PendingResult<Result>(() -> failed);
		}
		byte[] data = snapshot.getSnapshotContents().readFully();
		long now = System.currentTimeMillis();
		if (snapshot.version == saved.version) {
			saved.data = data;
			saved.modified = now;
			saved.version++;
		}
		else {
			saved.conflict = new Snapshot(snapshot.key, saved.version, data, now);
			saved.conflictId = "conflict" + (++conflicts);
		}
		final Status status = GamesServer.status(client);
		return new PendingResult<Result>(() -> status);
	}

	// Keeps the chosen copy as the stored one and opens it again.
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		Player player = GamesServer.player(client);
		if (player == null) return result(GamesServer.STATUS_SIGNED_OUT, null, null, null);
		for (Map.Entry<String, Stored> entry : stored.entrySet()) {
			Stored saved = entry.getValue();
			if (conflictId != null && conflictId.equals(saved.conflictId) && entry.getKey().startsWith(player.getPlayerId() + "/")) {
				saved.data = snapshot.getSnapshotContents().readFully();
				saved.modified = System.currentTimeMillis();
				saved.version++;
				saved.conflict = null;
				saved.conflictId = null;
				return result(GamesStatusCodes.STATUS_OK, new Snapshot(entry.getKey(), saved.version, saved.data, saved.modified), null, null);
			}
		}
		return result(GamesServer.STATUS_NOT_FOUND, null, null, null);
	}

	private static PendingResult<OpenSnapshotResult> result(int statusCode, final Snapshot snapshot, final Snapshot conflicting, final String conflictId) {
		final Status status = new Status(statusCode);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Snapshot getSnapshot() {
				return snapshot;
			}

			@Override
			public Snapshot getConflictingSnapshot() {
				return conflicting;
			}

			@Override
			public String getConflictId() {
				return conflictId;
			}
		});
	}
}
