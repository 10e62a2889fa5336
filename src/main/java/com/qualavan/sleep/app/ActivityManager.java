/*
 * Keeps an ordered list of live activities, updated by lifecycle callbacks registered on the
 * application, so that callers can find the most recently resumed screen and launch new screens
 * from it. The instance is created eagerly, but the list stays empty until init has been given an
 * Application. startActivity uses the top activity as its context and falls back to the
 * application context when none is tracked.
 */
package com.qualavan.sleep.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityManager {

    private static ActivityManager sInstance = new ActivityManager();

    private Application mApplication;
    /**
     * The tail is the most recently resumed activity, or the newest created one if it has not
     * resumed yet.
     */
    private LinkedList<Activity> mActivities = new LinkedList<>();

    public static ActivityManager shareInstance() {
        return sInstance;
    }

    public static void init(Application application) {
        shareInstance().mApplication = application;
        shareInstance().init();
    }

    private ActivityManager() {
    }

    private void init() {
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.addLast(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Removing and then appending moves the activity to the tail. With [A, B] alive
                // and A resumed again, the list becomes [B, A], so A is reported as top.
                mActivities.remove(activity);
                mActivities.addLast(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed activities keeps a finished screen from being returned as top
                // or used to start another activity.
                mActivities.remove(activity);
            }
        });
    }


    public Activity getTopActivity() {
        if (mActivities.size() > 0) {
            return mActivities.getLast();
        }
        // This returns null when no activity is alive, for example before any is created or after
        // all are destroyed.
        return null;
    }

    public LinkedList<Activity> getActivities() {
        // This returns the live list itself, so any change made by a caller changes what
        // getTopActivity sees.
        return mActivities;
    }

    public void startActivity(Class<? extends Activity> clazz, Intent intent) {
        if (intent == null) intent = new Intent();
        Context context = getTopActivity();
        if (context == null) {
            context = SleepApplication.currentApplication();
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }
}
