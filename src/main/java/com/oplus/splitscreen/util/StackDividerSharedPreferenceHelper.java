/*
 * Lazily created singleton around one private SharedPreferences file, with typed get and put calls
 * by key. Writes use apply, so they are persisted asynchronously but are visible to reads in this
 * process at once.
 */
package com.oplus.splitscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class to do all the SharedPreference calls.
 */
public class StackDividerSharedPreferenceHelper {
    private static final String SPLIT_SCREEN_PREFERENCE = "com.valberen.systemui.stackdivider";
    private static StackDividerSharedPreferenceHelper sInstance;
    private final SharedPreferences mSharedPreference;

    public static final String KEY_ADJUST_TO_MAX_WIDTH = "adjust_to_max_width";

    private StackDividerSharedPreferenceHelper(Context context) {
        mSharedPreference =
                context.getSharedPreferences(SPLIT_SCREEN_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Provides singleton instance to the SharedPreference helper.
     */
    public static StackDividerSharedPreferenceHelper getInstance(Context context) {
        // The first caller's context opens the file; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new StackDividerSharedPreferenceHelper(context);
        }
        return sInstance;
    }

    /**
     * Each getter returns defaultValue when the key is absent.
     */
    public boolean getBooleanPref(String prefKey, boolean defaultValue) {
        return mSharedPreference.getBoolean(prefKey, defaultValue);
    }

    public int getIntPref(String prefKey, int defaultValue) {
        return mSharedPreference.getInt(prefKey, defaultValue);
    }

    public long getLongPref(String prefKey, long defaultValue) {
        return mSharedPreference.getLong(prefKey, defaultValue);
    }

    public void putBooleanPref(String prefKey, boolean value) {
        mSharedPreference.edit().putBoolean(prefKey, value).apply();
    }

    public void putIntPref(String prefKey, int value) {
        mSharedPreference.edit().putInt(prefKey, value).apply();
    }

    public void putLongPref(String prefKey, long value) {
        mSharedPreference.edit().putLong(prefKey, value).apply();
    }
}
