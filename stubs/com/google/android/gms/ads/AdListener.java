/*
 * Stand-in for the Google Mobile Ads listener: the two callbacks that the app overrides.
 */
package com.google.android.gms.ads;

/**
 * The real AdListener also declares onAdOpened, onAdClosed and onAdClicked.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
