/*
 * Answers the dialog's positive button by opening this app's own store page, built from a market
 * URI and the activity's package name.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes of the rate-us dialog: opens this app's store page.
 */
class RateYesClickListener implements DialogInterface.OnClickListener {
    // Activity
    final GameActivity activity;

    // constructor
    RateYesClickListener(GameActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no installed app handles market links, startActivity throws, and the exception is
        // swallowed so the tap does nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (Exception ex) {
            
        }
    }
}
