/*
 * Wraps one private SharedPreferences file in a single process-wide instance with typed getters
 * and putters. The first getInstance call creates the instance, and the context passed on later
 * calls is ignored.
 */
package com.android.launcher3.aer;

import android.content.Context;
import android.content.SharedPreferences;

public class OplusSharedPreferenceHelper {
    private static final String COLOR_PREFERENCE = "com.oplus.recents.sharedpreference";
    private static OplusSharedPreferenceHelper sINSTANCE;
    private final Context mContex;
    private final SharedPreferences mSharedPreference;

    private OplusSharedPreferenceHelper(Context context) {
        this.mContex = context.getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        this.mSharedPreference = context.getSharedPreferences(COLOR_PREFERENCE, 0);
    }

    public static OplusSharedPreferenceHelper getInstance(Context context) {
        if (sINSTANCE == null) {
            sINSTANCE = new OplusSharedPreferenceHelper(context);
        }
        return sINSTANCE;
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return this.mSharedPreference.getBoolean(key, defaultValue);
    }

    public int getIntPref(String key, int defaultValue) {
        return this.mSharedPreference.getInt(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue) {
        return this.mSharedPreference.getLong(key, defaultValue);
    }

    public void putBooleanPref(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        this.mSharedPreference.edit().putBoolean(key, value).apply();
    }

    public void putIntPref(String key, int value) {
        this.mSharedPreference.edit().putInt(key, value).apply();
    }

    public void putLongPref(String key, long value) {
        this.mSharedPreference.edit().putLong(key, value).apply();
    }
}
