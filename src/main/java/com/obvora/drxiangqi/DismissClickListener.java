/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button was pressed.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    // Activity
    final GameActivity activity;

    // constructor
    DismissClickListener(GameActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
