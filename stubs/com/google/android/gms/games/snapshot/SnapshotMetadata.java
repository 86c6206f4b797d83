// A plain stand-in for Google Play services: when a snapshot was last committed.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	private final long lastModifiedTimestamp;

	SnapshotMetadata(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
