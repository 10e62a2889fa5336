/*
 * Keeps one interstitial ad loaded and shows it on request, putting up a progress dialog and
 * waiting for the load when it is not ready yet. Construction starts the first load. The listener
 * reloads after each close and retries up to mTryMaxCount failed loads in a row. A delayed show
 * measures its delay from the time show was called, not from when the ad finished loading. The
 * completion listener gets true after a close, or false once retries run out while a show is
 * waiting.
 */
package com.qualavan.sleep.ad;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.qualavan.sleep.R;
import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.widget.ProgressDialog;

public class AdInsertPage {

    /**
     * Created eagerly when the class is initialized, so the first load begins before any caller
     * asks for a show.
     */
    private static AdInsertPage sInstance = new AdInsertPage();

    public static AdInsertPage getInstance() {
        return sInstance;
    }

    public interface AdCompletedListener {
        void onCompleted(boolean isShowed);
    }

    private InterstitialAd mInterstitialAd;
    private ProgressDialog mProgressDialog;
    /**
     * Set by show when no ad is ready; onAdLoaded shows the ad and clears it.
     */
    private boolean mNeedShow;
    /**
     * Counts consecutive failed loads and is reset to 0 by any successful load.
     */
    private int mRetryCount;
    private int mTryMaxCount = 3;
    /**
     * mDelay and mCallShowTime let onAdLoaded subtract the time already spent waiting from the
     * requested delay.
     */
    private long mDelay;
    private AdCompletedListener mListener;
    private long mCallShowTime;

    public AdInsertPage() {
        initAd();
    }


    private void initAd() {
        mInterstitialAd = new InterstitialAd(SleepApplication.currentApplication());
        mInterstitialAd.setAdUnitId(AdSettings.getInterstitialAdId());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After a close, the next ad is loaded so that a later show can find one ready.
                if (mListener != null) {
                    mListener.onCompleted(true);
                }
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(SleepApplication.currentApplication(), SleepApplication.currentApplication()
                        .getString(R.string.not_source_ad, errorCode), Toast.LENGTH_SHORT).show();
                mRetryCount++;
                // With a limit of 3, the first and second failures reload at once. The third stops
                // the chain, and a waiting show is then reported as not shown.
                if (mRetryCount < mTryMaxCount) {
                    loadAd();
                } else {
                    if (mNeedShow) {
                        mProgressDialog.close();
                        if (mListener != null) {
                            mListener.onCompleted(false);
                        }
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                mRetryCount = 0;
                if (mNeedShow) {
                    mProgressDialog.close();
                    mNeedShow = false;
                    long diff = System.currentTimeMillis() - mCallShowTime;
                    // Example: after show(5000), a load that finishes 2000 ms later posts the show
                    // for 3000 ms; a load after 6000 ms shows at once.
                    if (mDelay - diff <= 0) {
                        mInterstitialAd.show();
                    } else {
                        // Posted to the main looper so that show runs on the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAd.show();
                            }
                        }, mDelay - diff);
                    }
                }

            }
        });

        loadAd();
    }

    public void show() {
        show(0);
    }

    public void show(long delay) {
        mCallShowTime = System.currentTimeMillis();
        mDelay = delay;
        if (mInterstitialAd.isLoaded()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, delay);

        } else {
            mNeedShow = true;
            // Closes any earlier dialog so that repeated calls leave only one on screen.
            if (mProgressDialog != null) {
                mProgressDialog.close();
            }
            mProgressDialog = new ProgressDialog();
            mProgressDialog.show();
            // Only when retries are exhausted is the counter reset and a new request made; below
            // the limit, the show waits for the listener's next onAdLoaded.
            if (mRetryCount >= mTryMaxCount) {
                mRetryCount = 0;
                loadAd();
            }
        }
    }

    private void loadAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Holds one listener, replaced by each call.
     */
    public void setPlayCompleteListener(AdCompletedListener listener) {
        mListener = listener;
    }
}
