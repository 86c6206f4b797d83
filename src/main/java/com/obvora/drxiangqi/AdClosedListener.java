package com.obvora.drxiangqi;

import com.google.android.gms.ads.AdListener;

/**
 * Keeps the activity so each closed ad triggers the next load.
 */
class AdClosedListener extends AdListener
{
	final GameActivity activity;
	AdClosedListener(GameActivity activity)
	{
		this.activity = activity;
	}
	// load the next interstitial when the ad closes
	@Override
	public void onAdClosed()
	{
		activity.loadInterstitialAd();
	}
}
