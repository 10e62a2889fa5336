/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads native ads, each with a plain text body. */
public class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
    private final AdListener mAdListener;

    AdLoader(Builder builder) {
        mNativeListener = builder.mNativeListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAds(AdRequest request, final int count) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.hasFill()) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                for (int i = 0; i < count; i++) {
                    if (mNativeListener != null) {
                        mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Sponsored: sleep better tonight"));
                    }
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded();
                    }
                }
            }
        }, MobileAds.LOAD_DELAY_MS);
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
