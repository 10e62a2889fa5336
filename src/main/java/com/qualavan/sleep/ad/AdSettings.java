/*
 * Holds the AdMob app id and the ad unit ids as static strings. init passes the app id to
 * MobileAds.initialize. The getters supply unit ids to the ad wrappers, such as AdInsertPage and
 * the default AdRewardVideo constructor.
 */
package com.qualavan.sleep.ad;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdSettings {
    private static String AppId = "YOUR_ADMOB_APP_ID";
    private static String UnlockRewardedVideoId = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    private static String NativeAdId = "YOUR_NATIVE_AD_UNIT_ID";
    private static String InterstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String BannerAdId = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Initializes the Mobile Ads SDK with AppId; it is meant to run before any of the unit ids
     * below are used to load ads.
     */
    public static void init(Context context) {
        MobileAds.initialize(context, AppId);
    }

    public static String getRewardedVideoAdId() {
        return UnlockRewardedVideoId;
    }

    public static String getNativeAdId() {
        return NativeAdId;
    }

    public static String getInterstitialAdId() {
        return InterstitialAdId;
    }

    public static String getBannerAdId() {
        return BannerAdId;
    }
}
