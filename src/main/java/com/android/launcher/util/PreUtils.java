package com.android.launcher.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values in the default shared preferences.
 */
public class PreUtils {
    public static String getStringFromDefault(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putStringToDefault(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearData(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
