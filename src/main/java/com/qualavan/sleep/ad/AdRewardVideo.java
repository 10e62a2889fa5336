/*
 * Wraps the rewarded-video ad from MobileAds for one ad unit id. showAd plays the video at once if
 * it is loaded; otherwise it shows a progress dialog and plays from onRewardedVideoAdLoaded.
 * onRewarded records the reward, and closing the video reports whether one arrived. Failed loads
 * retry through initAd up to MaxCount times in a row. finishAd closes the dialog, calls the
 * listener only if showAd was called, and preloads the next video unless retries are exhausted.
 */
package com.qualavan.sleep.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.qualavan.sleep.R;
import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.widget.ProgressDialog;

public class AdRewardVideo implements RewardedVideoAdListener {
	/**
	 * Limit on consecutive failed loads; once reached, finishAd stops reloading, and only showAd
	 * requests again.
	 */
	private static final int MaxCount = 3;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Null until onRewarded runs; cleared on every load so that a reward from an earlier video is
	 * not counted for the next.
	 */
	private RewardItem mRewardItem;
	private ProgressDialog mProgressDialog;
	private boolean mNeedShow;
	private OnRewardedVideoAdListener mListener;
	private int mReLoadCount;
	/**
	 * Set true only when a show actually starts, and cleared at each showAd and each failed load.
	 */
	private boolean mLoaded;
	/**
	 * Gates the listener, so loads and failures that happen without a showAd call report nothing.
	 */
	private boolean mCallShow;
	private String mRewardedVideoAdId;

	public interface OnRewardedVideoAdListener {
		void onFinish(boolean hasRewarded);
	}

	public AdRewardVideo() {
		mRewardedVideoAdId = AdSettings.getRewardedVideoAdId();
		initAd();
	}

	public AdRewardVideo(String adId) {
		mRewardedVideoAdId = adId;
		initAd();
	}

	/**
	 * 判断广告源绑定的广告是否已经加载完毕并且可以显示
	 * @return 完毕
	 */
	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * The first call obtains the ad, attaches this listener and loads if needed. Later calls
	 * reattach at once, then repeat the check on a later main-thread turn, so a reload from a
	 * callback runs after that callback returns.
	 */
	public void initAd() {
		if (mRewardedVideoAd == null) {
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SleepApplication.currentApplication());
			mRewardedVideoAd.setRewardedVideoAdListener(this);
			if (!mRewardedVideoAd.isLoaded()) {
				loadRewardedVideoAd();
			}
		} else {
			mRewardedVideoAd.setRewardedVideoAdListener(this);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mRewardedVideoAd == null) {
						mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SleepApplication.currentApplication());
					}
					mRewardedVideoAd.setRewardedVideoAdListener(AdRewardVideo.this);
					if (!mRewardedVideoAd.isLoaded()) {
						loadRewardedVideoAd();
					}
				}
			});
		}
	}

	private void loadRewardedVideoAd() {
		// A new load starts with no recorded reward.
		mRewardItem = null;
		mRewardedVideoAd.loadAd(mRewardedVideoAdId, new AdRequest.Builder().build());
	}

	public void setOnRewardedVideoAdListener(OnRewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void onResume(Context context) {
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.resume(context);
		}
	}

	public void onPause(Context context) {
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.pause(context);
		}
	}

	public void onDestroy(Context context) {
		// Drops the listener and cancels a waiting show, so a later load does not play the video
		// or call back.
		mListener = null;
		mNeedShow = false;
		if (mProgressDialog != null) {
			mProgressDialog.close();
		}
	}

	public void showAd() {
		mLoaded = false;
		mCallShow = true;
		if (mRewardedVideoAd == null) {
			initAd();
		} else {
			mRewardedVideoAd.setRewardedVideoAdListener(this);
		}
		if (mRewardedVideoAd.isLoaded()) {
			mLoaded = true;
			mRewardedVideoAd.show();
		} else {
			mNeedShow = true;
			if (mProgressDialog != null) {
				mProgressDialog.close();
			}
			mProgressDialog = new ProgressDialog();
			mProgressDialog.show();
			// The load is requested only when the retry limit has been reached, and the counter is
			// not reset. Example: at 3, one more failure makes it 4, which goes straight to
			// finishAd(false).
			if (mReLoadCount >= MaxCount) {
				//如果占位没有加载成功，会重试加载占位
				loadRewardedVideoAd();
			}
		}
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		mReLoadCount = 0;
		// Plays a show that showAd deferred.
		if (mNeedShow) {
			mLoaded = true;
			mProgressDialog.close();
			mRewardedVideoAd.show();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		// The listener gets true only if onRewarded arrived before the close.
		finishAd(mRewardItem != null);
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		mRewardItem = rewardItem;
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		mLoaded = false;
		mReLoadCount++;
		// Example: failures 1 and 2 call initAd again. Failure 3 shows a toast and calls
		// finishAd(false), which skips the reload because 3 is not below 3.
		if (mReLoadCount < MaxCount) {
			initAd();
		} else {
			Toast.makeText(SleepApplication.currentApplication(), SleepApplication.currentApplication().getString(R.string.not_source_ad, errorCode), Toast.LENGTH_SHORT).show();
			finishAd(false);
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	private void finishAd(boolean hasRewarded) {
		if (mProgressDialog != null) {
			mProgressDialog.close();
		}
		// Calls the listener only for a show the caller requested.
		if (mListener != null && mCallShow) {
			mListener.onFinish(hasRewarded);
		}
		if (mReLoadCount < MaxCount) {
			initAd();
		}
		// Cleared last, so that the preload started above is not treated as a requested show.
		mCallShow = false;
		mNeedShow = false;
	}

}
