/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int mWidthDp;
    private final int mHeightDp;

    public AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public int getHeight() {
        return mHeightDp;
    }
}
