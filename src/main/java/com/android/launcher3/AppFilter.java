/*
 * Lets every app through: shouldShowApp returns true for any component, including null.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;

/** Decides which apps the launcher shows. */
public class AppFilter {

    public AppFilter(Context context) {
    }

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }
}
