/*
 * Fetches icons from the package manager by package or by component name. A missing package or
 * activity gives null instead of an exception, so callers only need a null check.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.oplus.uxicon.helper.IconConfig;

/**
 * Loads the installed icons that a third-party theme's icons are converted from; null when the
 * app or activity is not installed.
 */
public class ThirdPartyIconLoader {
    /**
     * Delegates to loadInstalledIcon, so a package that is not installed gives null here too.
     */
    public static Drawable loadIcon(Context context, String packageName, IconConfig iconConfig) {
        return loadInstalledIcon(context, packageName);
    }

    public static Drawable loadInstalledIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the activity's own icon rather than the app's; a component whose package or activity
     * is absent gives null.
     */
    public static Drawable loadInstalledComponentIcon(Context context, ComponentName componentName) {
        try {
            return context.getPackageManager().getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
