/*
 * An Application subclass that stores itself in a static field and initializes the app-wide
 * singletons, logging, billing and Branch when the process starts.
 */
package com.qualavan.sleep.app;

import android.app.Application;

import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.qualavan.sleep.ad.AdSettings;
import com.qualavan.sleep.pay.PurchaseHelper;

import io.branch.referral.Branch;

public class SleepApplication extends Application {

    private static SleepApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set before the singletons start, because ActivityManager.startActivity
        // falls back to currentApplication when no activity exists.
        sApplication = this;
        initLogger();
        // This starts the remote configuration fetch as early as possible.
        GlobalProduct.init(this);
        ActivityManager.init(this);
        AdSettings.init(this);
        PurchaseHelper.instance();
        Branch.getAutoInstance(this);
    }

    private void initLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodOffset(0)
                .tag("Sleep")
                .methodCount(3)
                .build();
        // Disk logging is registered but always disabled
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    public static SleepApplication currentApplication() {
        // This is null until onCreate has run.
        return sApplication;
    }
}
