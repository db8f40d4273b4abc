/*
 * Answers from the ApplicationInfo alone. The context passed to newInstance is not kept, and a
 * null info counts as not instant.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether an installed app is an instant app (run without a full install).
 */
public class InstantAppResolver {

    public static InstantAppResolver newInstance(Context context) {
        return new InstantAppResolver();
    }

    public boolean isInstantApp(ApplicationInfo info) {
        return info != null && info.isInstantApp();
    }
}
