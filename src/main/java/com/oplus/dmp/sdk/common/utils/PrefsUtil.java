/*
 * Reads and writes ints and strings in one private preferences file named by PREFS_NAME.
 */
package com.oplus.dmp.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences.
 */
public final class PrefsUtil {
    private static final String PREFS_NAME = "dmp_sdk_prefs";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a getInt right
        // after it already sees the value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // defValue is returned when the key was never set.
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
