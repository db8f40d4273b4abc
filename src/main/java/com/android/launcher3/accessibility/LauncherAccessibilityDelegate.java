package com.android.launcher3.accessibility;

import com.android.launcher3.R;

/**
 * The accessibility actions the launcher offers on its items; drop targets name the action they
 * perform by these ids.
 */
public class LauncherAccessibilityDelegate {

    /** Removes the item from the home screen. */
    public static final int REMOVE = R.id.action_remove;
}
