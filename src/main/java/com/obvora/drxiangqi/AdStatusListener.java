package com.obvora.drxiangqi;

import com.google.android.gms.ads.AdListener;

/**
 * AdListener that tracks whether an ad was loaded and the last load error code
 */
public class AdStatusListener extends AdListener {
    public boolean loaded = false;
    public int errorCode = -1;

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdLoaded() {
        loaded = true;
    }

    @Override
    public void onAdOpened() {
    }
}
