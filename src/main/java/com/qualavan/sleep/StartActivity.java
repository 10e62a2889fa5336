/*
 * Launch screen that forwards to MainActivity. It opens the main screen at once when product data
 * is ready; otherwise it waits for a ProductEvent from EventBus or a 3.5-second fallback,
 * whichever comes first. mToMain makes the first of these paths the only one that navigates. If
 * other tracked activities already exist, it just finishes. On each start it also opens a Branch
 * session and saves a non-empty "~channel" link parameter as "adChannel" in the default shared
 * preferences.
 */
package com.qualavan.sleep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.app.BaseActivity;
import com.qualavan.sleep.app.GlobalProduct;
import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.thread.AppThreadQueue;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
    /**
     * Created with the activity on the main thread, so the fallback runs on the main thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * Set once navigation starts; every later toMain call and fallback then returns early.
     */
    private boolean mToMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before toMain, so a ProductEvent that arrives while waiting can retry
        // navigation.
        EventBus.getDefault().register(this);

        // A count of 1 means this screen is the only tracked activity, as on a fresh launch;
        // otherwise it closes and leaves the running screens as they are.
        if(ActivityManager.shareInstance().getActivities().size() == 1) {
            toMain();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Every pending fallback is dropped, so a screen the user left opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void toMain() {
        if(mToMain) return;
        if(GlobalProduct.getDefault().isDataReady()) {
            // Cancels the latest scheduled fallback, since navigation happens now.
            if(mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            mToMain = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // fall back to opening the main screen after a timeout
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if(mToMain) return;
                    mToMain = true;
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // 3500 ms after this call, if nothing else has navigated first.
            mHandler.postDelayed(mRunnable, 3500);
        }
    }

    @Subscribe
    public void onProductEvent(GlobalProduct.ProductEvent event) {
        toMain();
    }

    @Override
    public void onStart() {
        super.onStart();


        Branch branch = Branch.getInstance();

        // Uses the current intent's data URI, which onNewIntent refreshes for a reused activity.
        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked
                    String adChannel = referringParams.optString("~channel", "");
                    if(!TextUtils.isEmpty(adChannel)) {
                        // The preference write is posted to the app's work queue, not run in the
                        // callback.
                        AppThreadQueue.shareInstance().postWork(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SleepApplication.currentApplication());
                                defaultSharedPreferences.edit().putString("adChannel", adChannel).apply();
                                                    }
                        });
                    }
                } else {
                    Log.i("BRANCH SDK init fail", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent first lets the next onStart read its link data rather than the
        // launch intent's.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }

}
