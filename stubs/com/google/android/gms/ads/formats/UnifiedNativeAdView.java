/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The frame of a native ad in a layout. Setting the ad takes the views registered before it. */
public class UnifiedNativeAdView extends FrameLayout {

    private View mCallToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        if (mCallToActionView != null) {
            mCallToActionView.setClickable(true);
        }
    }

    public void setClickConfirmingView(View view) {
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }
}
