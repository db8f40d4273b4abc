/*
 * Reads and writes onboarding flags and counters in the given SharedPreferences; writes use
 * apply(), so they are asynchronous.
 */
package com.android.launcher3.util;

import android.content.SharedPreferences;

/** Flags and counts of the user's first steps in the launcher (guides seen, panels visited). */
public class OnboardingPrefs {
    private final SharedPreferences mPrefs;

    public OnboardingPrefs(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void markChecked(String key) {
        mPrefs.edit().putBoolean(key, true).apply();
    }

    public int getCount(String key) {
        return mPrefs.getInt(key, 0);
    }

    public void incrementEventCount(String key) {
        // Absent counts read as 0, so the first call stores 1; the read and the write are separate
        // steps.
        mPrefs.edit().putInt(key, getCount(key) + 1).apply();
    }
}
