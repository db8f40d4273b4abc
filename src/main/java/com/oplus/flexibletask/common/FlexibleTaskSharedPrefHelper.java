/*
 * Static helpers that read and write int, string and boolean values in app-private
 * SharedPreferences, looking the file up again on each call. A null context or an empty key turns
 * every getter into a return of its default and every writer into a no-op. Writes go through
 * apply, so the in-memory value changes at once, disk is written in the background and no failure
 * is reported to the caller. clearTagList works on a separate file, and the backType overloads use
 * a file whose name is the base name with the number appended.
 */
package com.oplus.flexibletask.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FlexibleTaskSharedPrefHelper {

    /**
     * Base file name; the backType overloads append the number, so backType 3 reads and writes
     * "flexible_task_prefs3".
     */
    private static final String PREFS_NAME = "flexible_task_prefs";
    /**
     * Used as the name of its own preferences file, not as a key inside the base file.
     */
    private static final String SEND_TAG_LIST = "sentTagList";

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // apply updates memory before returning, so a getInt right after this sees the new value
        // even before the disk write finishes.
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException here if the key was stored with a different
        // type, for example through putInt.
        return prefs.getString(key, defaultValue);
    }


    public static void putString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Removes the key only from the base file, not from any backType file or the tag list file.
     */
    public static void remove(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clears every entry in the tag list file, so no key check is needed, only the context check.
     */
    public static void clearTagList(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SEND_TAG_LIST, Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

    public static boolean getBoolean(Context context, String key, int backType, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // Each backType has an independent file, so the same key read here with backType 1 and
        // through the three-argument getBoolean can hold different values.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME + backType, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, int backType, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME + backType, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
