/*
 * Receives the result of a snapshot open, resolves it and passes the loaded snapshot to the
 * activity, then marks saving finished and the state loaded.
 */
package com.obvora.drxiangqi;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;

class SnapshotOpenCallback implements ResultCallback<OpenSnapshotResult> {
    // the Activity
    final GameActivity activity;

    // constructor
    SnapshotOpenCallback(GameActivity act) {
        activity = act;
    }

    public void handleOpenResult(OpenSnapshotResult result) {
        if (result != null) {
            try {
                GameActivity.deliverLoadedSnapshot(activity, activity.resolveSnapshot(result, 0));
            } catch (Exception e) {
            }
        }
        // Also reached after a null result or a caught exception, so the activity leaves the
        // saving state in those cases too.
        activity.saving = false;
        GameActivity.stateLoaded = true;
    }

    @Override
    public void onResult(OpenSnapshotResult result) {
        handleOpenResult(result);
    }

}
