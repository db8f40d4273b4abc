/*
 * Holds the four values that describe one launchable app. Each value is set separately through its
 * setter and none is checked, so any of them stays null until it is set.
 */
package com.android.myinterface;

import android.graphics.drawable.Drawable;

/** A launchable app as PkgUtil lists it: its name, package, icon and launch activity. */
public class PackageInformation {
    private String appName;
    private String packageName;
    private Drawable icon;
    private String activityName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
