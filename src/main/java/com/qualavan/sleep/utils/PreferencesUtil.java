package com.qualavan.sleep.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualavan.sleep.app.SleepApplication;

public class PreferencesUtil {
    private static SharedPreferences Preferences = SleepApplication.currentApplication().getSharedPreferences("app", 0);

    public static void putString(String what, String which) {
        Preferences.edit().putString(what, which).apply();
    }

    public static void putBoolean(String what, boolean which) {
        Preferences.edit().putBoolean(what, which).apply();
    }

    /**
     * A stored empty string counts as absent.
     */
    public static boolean hasString(String which) {
        return !TextUtils.isEmpty(Preferences.getString(which, null));
    }

    /**
     * Returns the stored flag itself, false when the key is missing, not whether the key exists.
     */
    public static boolean hasBoolean(String which) {
        return Preferences.getBoolean(which, false);
    }
}
