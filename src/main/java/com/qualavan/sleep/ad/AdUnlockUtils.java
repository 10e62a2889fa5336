package com.qualavan.sleep.ad;

import com.qualavan.sleep.utils.ResultCallback;

/**
 * <pre>
 *     desc  : 解锁工具类
 * </pre>
 */
public class AdUnlockUtils {
    /**
     * One video is shared across unlocks. Each call replaces its listener and sCallback.
     */
    private static AdRewardVideo mRewardVideo;
    /** Null until the current unlock's video has finished. */
    private static Boolean sHasRewarded;
    private static ResultCallback<Void> sCallback;

    public static void unlock(final ResultCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        sCallback = callback;
        sHasRewarded = null;
        if (mRewardVideo == null) {
            mRewardVideo = new AdRewardVideo();
            // The constructor already ran initAd, so this call takes its else branch.
            mRewardVideo.initAd();
        }
        mRewardVideo.setOnRewardedVideoAdListener(new AdRewardVideo.OnRewardedVideoAdListener() {
            @Override
            public void onFinish(boolean hasRewarded) {
                sHasRewarded = hasRewarded;
                if (hasRewarded) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(-1, null);
                }
            }
        });
        mRewardVideo.showAd();
    }

    public static void activityOnPause() {
        //do nothing
    }

    /**
     * Reports the last reward result again to the pending callback, then clears it. The callback
     * can thus get results from both onFinish and here. Before the video has finished there is no
     * result yet, so nothing is reported and the callback stays pending.
     */
    public static void activityOnResume() {
        if (sCallback == null || sHasRewarded == null) {
            return;
        }
        if (sHasRewarded) {
            sCallback.onSuccess(null);
        } else {
            sCallback.onFailed(-1, null);
        }
        sCallback = null;
    }

    public static void unlockWithInsertAd(final ResultCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        AdInsertPage.getInstance().setPlayCompleteListener(new AdInsertPage.AdCompletedListener() {
            @Override
            public void onCompleted(boolean isShowed) {
                //不论广告展示成功还是失败都认为解锁成功
                callback.onSuccess(null);
            }
        });
        // The callback fires on close, or after the load retries all fail.
        AdInsertPage.getInstance().show();
    }

}
