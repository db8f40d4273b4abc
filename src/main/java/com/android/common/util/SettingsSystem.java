/*
 * Returns defaultValue when there is no app context, and the settings call also falls back to it
 * when the setting is absent or not an integer.
 */
package com.android.common.util;

import android.content.Context;
import android.provider.Settings;

import com.android.common.LauncherApplication;

/** Reads the system settings table through the application's resolver. */
public class SettingsSystem {
    public static int getInt(String name, int defaultValue) {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        return Settings.System.getInt(context.getContentResolver(), name, defaultValue);
    }
}
