/*
 * Writes the cached save string to an opened snapshot. The activity's resolveSnapshot turns the
 * open result into a snapshot, the bytes of saveData.json are written, and the snapshot is
 * committed with a "Player Record" description. saving is cleared in finally, so it resets whether
 * the write succeeds, finds no snapshot or throws.
 */
package com.obvora.drxiangqi;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

class SnapshotSaveCallback implements ResultCallback
{
	final GameActivity act;
	SnapshotSaveCallback(GameActivity act)
	{
		this.act = act;
	}
	public void onSnapshotOpened(Snapshots.OpenSnapshotResult result)
	{
		try
		{
			if(result != null)
			{
				Snapshot snapshot = act.resolveSnapshot(result,0);
				if(snapshot!=null)
				{
					// Uses the json cached by SaveData.toString, so toString must have run first;
					// a null json throws here and the exception is swallowed below.
					snapshot.getSnapshotContents().writeBytes(GameActivity.saveData.json.getBytes());
					
					SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("Player Record").build();
					
							Games.Snapshots
							.commitAndClose(GameActivity.apiClient, snapshot, metadataChange);
					
					if(act.debug)
						Log.e("GameActivity", "Snapshot saved successfully.");
				}
				
			}
		}catch(Exception e){}
		finally
		{
			act.saving = false;
		}
	}
	@Override
	public void onResult(Result result) {
		onSnapshotOpened((Snapshots.OpenSnapshotResult)result);
	}
}
