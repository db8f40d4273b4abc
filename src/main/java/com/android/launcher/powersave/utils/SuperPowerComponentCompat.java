/*
 * Decides whether an installed component matches a saved one. A differing class counts as a match
 * only when the saved package is the clock app. The clock check queries the package manager
 * through the launcher's application context.
 */
package com.android.launcher.powersave.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.text.TextUtils;

import com.android.launcher3.LauncherAppState;

/**
 * Matching of the apps saved on the power saving desktop with the installed ones when an app's
 * start activity has another class than the saved one.
 */
public final class SuperPowerComponentCompat {

    private SuperPowerComponentCompat() {
    }

    /**
     * Whether {@code cn} stands for the saved clock app {@code savedPackage}/{@code savedClass}:
     * the clock app may change the class of its start activity between versions, so for it the
     * same package is enough.
     */
    public static boolean isClockCompat(ComponentName cn, String savedPackage, String savedClass) {
        // A null component, a blank saved package or a different package never matches.
        if (cn == null || TextUtils.isEmpty(savedPackage)
                || !savedPackage.equals(cn.getPackageName())) {
            return false;
        }
        if (TextUtils.equals(savedClass, cn.getClassName())) {
            return true;
        }
        // Example: saved com.x/.Old against com.x/.New differs in class, so com.x must answer the
        // show-alarms intent. Without a created LauncherAppState, the answer is false.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        Context context = app == null ? null : app.getContext();
        return context != null && isClockApp(context, savedPackage);
    }

    /** Whether {@code packageName} is the clock app (it shows the alarms). */
    private static boolean isClockApp(Context context, String packageName) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS).setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
