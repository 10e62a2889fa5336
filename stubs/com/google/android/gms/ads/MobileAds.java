/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** Error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final long LOAD_DELAY_MS = 500;
    public static final long SHOW_DELAY_MS = 1000;

    private static boolean sFill = true;
    private static RewardedVideoAd sRewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new RewardedVideoAd();
        }
        return sRewardedVideoAd;
    }

    /** With the fill off every load fails with ERROR_CODE_NO_FILL. */
    public static void setFill(boolean fill) {
        sFill = fill;
    }

    public static boolean hasFill() {
        return sFill;
    }

    /** Runs the answer to a load or a show later on the main looper. */
    public static void later(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
