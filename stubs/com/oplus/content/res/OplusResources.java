// Stand-in for the phone maker's resources extension: whether a theme change is pending, read
// from the configuration's theme-changed flag kept here.
package com.oplus.content.res;

import android.content.res.Resources;

public class OplusResources {
    private static volatile boolean sThemeChanged;
    private final Resources mResources;

    public OplusResources(Resources resources) {
        mResources = resources;
    }

    public boolean getThemeChanged() {
        return sThemeChanged;
    }

    public void setIsThemeChanged(boolean changed) {
        sThemeChanged = changed;
    }
}
