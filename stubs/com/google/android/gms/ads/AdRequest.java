/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
