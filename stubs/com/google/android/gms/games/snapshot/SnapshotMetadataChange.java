// A plain stand-in for Google Play services: changes to a snapshot's metadata, made on commit.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	private SnapshotMetadataChange() {
	}

	public static final class Builder {
		// The server keeps no descriptions: only the modification time, set on commit.
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
