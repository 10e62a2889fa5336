/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/** A native ad: a text body and one plain image, no icon. */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        private final Drawable mDrawable;

        Image(Drawable drawable) {
            mDrawable = drawable;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

    private final String mBody;
    private final List<Image> mImages = Collections.singletonList(new Image(new ColorDrawable(0xffffd54f)));

    public UnifiedNativeAd(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return mImages;
    }
}
