/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize FULL_BANNER = new AdSize(60);

    private final int mHeightDp;

    AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public int getHeight() {
        return mHeightDp;
    }
}
