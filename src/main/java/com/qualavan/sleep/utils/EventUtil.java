/*
 * Logs a Firebase Analytics event named by the given key with no parameters. The instance is
 * fetched once from the application context when the class loads.
 */
package com.qualavan.sleep.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualavan.sleep.app.SleepApplication;

public class EventUtil {

    private static FirebaseAnalytics mFirebaseAnalytics;

    static {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(SleepApplication.currentApplication());
    }

    public static void buttonClick(String key){
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(key, bundle);
    }

}
