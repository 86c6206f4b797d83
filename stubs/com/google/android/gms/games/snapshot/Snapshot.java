// A plain stand-in for Google Play services: an open copy of one of the player's saved games.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
	final String key; // player id + "/" + snapshot name
	final int version; // the stored version this copy was opened at
	private final SnapshotContents contents;
	private final SnapshotMetadata metadata;

	Snapshot(String key, int version, byte[] data, long lastModifiedTimestamp) {
		this.key = key;
		this.version = version;
		this.contents = new SnapshotContents(data);
		this.metadata = new SnapshotMetadata(lastModifiedTimestamp);
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}
}
