/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
