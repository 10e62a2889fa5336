/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain local ad network with the
 * members this app calls. Loads answer later on the main looper; see MobileAds for the fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: blank until loaded, then a plain labelled strip of the ad size's height. */
public class AdView extends TextView {

    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        MobileAds.later(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.hasFill() && !mDestroyed) {
                    setBackgroundColor(Color.rgb(255, 213, 79));
                    setTextColor(Color.BLACK);
                    setText("Ad");
                }
            }
        }, MobileAds.LOAD_DELAY_MS);
    }

    /** A load still pending then shows nothing. */
    public void destroy() {
        mDestroyed = true;
    }
}
