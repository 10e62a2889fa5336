/*
 * Wraps the private "app" preferences file, opened at class load, for writing strings and booleans
 * and checking them.
 */
package com.qualavan.sleep.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualavan.sleep.app.SleepApplication;

public class PreferencesUtil {
    private static SharedPreferences Preferences = SleepApplication.currentApplication().getSharedPreferences("app", Context.MODE_PRIVATE);

    public static void putString(String key, String value) {
        Preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        Preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean hasString(String key) {
        // A missing key and an empty stored string both count as absent.
        return !TextUtils.isEmpty(Preferences.getString(key, null));
    }

    public static boolean hasBoolean(String key) {
        // A key stored as false reads the same as a missing one.
        return Preferences.getBoolean(key, false);
    }
}
