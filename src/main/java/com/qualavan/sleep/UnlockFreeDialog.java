/*
 * Bottom-anchored, full-width dialog that unlocks one sound, either by a rewarded video or by a
 * subscription purchase of "sleep.func.free". A granted reward, or a successful purchase that
 * returns at least one purchase, sets mUnlocked and closes the dialog. The caller reads mUnlocked
 * from a dismiss listener and sets mImageRes before the view is created so the sound's image
 * appears.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.qualavan.sleep.ad.AdRewardVideo;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.utils.EventUtil;
import com.qualavan.sleep.widget.BaseDialog;

import java.util.List;

public class UnlockFreeDialog extends BaseDialog {
    public UnlockFreeDialog() {
        super(R.layout.dialog_unlock_free);
    }
    /**
     * Drawable resource id loaded into the image view; it must be set before the view is created.
     */
    public int mImageRes;
    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams layoutParam) {
        layoutParam.gravity = Gravity.BOTTOM;
        layoutParam.width = this.getScreenWidth();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View watch = root.findViewById(R.id.watch);
        watch.setOnClickListener(this);
        View unlock = root.findViewById(R.id.unlock);
        unlock.setOnClickListener(this);
        mImageView = root.findViewById(R.id.imageView);
        Glide.with(root).load(mImageRes).into(mImageView);
        // A new rewarded-video helper is made each time the view is created, with its listener
        // attached before any click can call showAd.
        mRewardVideo = new AdRewardVideo();
        mRewardVideo.setOnRewardedVideoAdListener(new AdRewardVideo.OnRewardedVideoAdListener() {
            @Override
            public void onFinish(boolean reward) {
                // A finished video without a reward sets mUnlocked back to false and leaves the
                // dialog open.
                mUnlocked = reward;
                if(mUnlocked) {
                    close();
                }
            }
        });
        return root;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.watch) {
            // Only shows the video; the unlock comes later through the onFinish listener.
            mRewardVideo.showAd();

        } else if(view.getId() == R.id.unlock) {
            EventUtil.buttonClick("unlock_free_UNLOCK_ALL_SOUNDS");
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.func.free").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    // Needs a successful future and a non-empty purchase list; otherwise the
                    // dialog stays open.
                    if(listGFuture.isSuccessful()) {
                        if(listGFuture.peek() != null && listGFuture.peek().size() > 0) {
                            mUnlocked = true;
                            close();
                        }
                    }
                }
            });
        }
    }

    ImageView mImageView;
    /**
     * Public so the caller's dismiss listener can read the outcome.
     */
    public boolean mUnlocked;
    AdRewardVideo mRewardVideo;

}
