/*
 * Static helpers that read and write single values in app-private SharedPreferences files. A null
 * context or empty key makes a getter return its default and makes a setter or remove do nothing.
 * The overloads that take a display id use a separate file whose name has the id appended, so
 * their values never mix with the shared file. Writes use apply, which updates the in-memory
 * values at once and commits to disk in the background.
 */
package com.oplus.zoom.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ZoomSharedPrefHelper {
    /**
     * Base file name; the display overloads append the display id to it.
     */
    private static final String PREFS_NAME = "zoom_window_prefs";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply does not report write failures; a reader in this process sees the new value
        // immediately.
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue, which may be null, when the key is absent.
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removes only from the shared file; there is no display-specific form, so per-display entries
     * stay.
     */
    public static void remove(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * get boolean from the preferences file suffixed with the given id
     */
    public static boolean getBoolean(Context context, String key, int displayId, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // For display 2 the file is "zoom_window_prefs2"; display 0 gives "zoom_window_prefs0",
        // not the shared file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME + displayId, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * put boolean into the preferences file suffixed with the given id
     */
    public static void putBoolean(Context context, String key, int displayId, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME + displayId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The defaultValue argument is the value stored under the key, not a fallback.
        editor.putBoolean(key, defaultValue);
        editor.apply();
    }
}
