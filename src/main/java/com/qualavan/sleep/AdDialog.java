/*
 * Shows a bottom-anchored, non-cancelable dialog whose button plays a rewarded video. The reward
 * result that the video reports is stored in mUnlocked, and the dialog then closes itself. The
 * video object is built in onCreateView, before any click can reach onClick.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qualavan.sleep.ad.AdRewardVideo;
import com.qualavan.sleep.widget.BaseDialog;

public class AdDialog extends BaseDialog {

    AdRewardVideo mRewardVideo;
    /**
     * Holds the result of the last onFinish callback and stays false until the video reports.
     */
    public boolean mUnlocked;

    public AdDialog() {
        super(R.layout.dialog_ad);
        setCancelable(false);
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.BOTTOM;
        lp.width = getScreenWidth();
    }

    public void initAd() {
        mRewardVideo = new AdRewardVideo();
        mRewardVideo.setOnRewardedVideoAdListener(new AdRewardVideo.OnRewardedVideoAdListener() {
            @Override
            public void onFinish(boolean unlocked) {
                // Closing happens inside the callback, so the dialog stays up until the video
                // reports.
                mUnlocked = unlocked;
                close();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // This click is routed to this dialog's onClick, which starts the video.
        rootView.findViewById(R.id.textView11).setOnClickListener(this);

        initAd();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.textView11) {
            mRewardVideo.showAd();
        }
    }
}
