/*
 * Dialog button handler that does nothing when pressed, leaving the dialog and the game unchanged.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    // Activity
    final GameActivity activity;

    // constructor
    NoOpClickListener(GameActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
