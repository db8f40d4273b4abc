/*
 * Both answers come from the same foldable-screen check, so they are always equal. On a foldable
 * both are true, and everywhere else both are false.
 */
package com.android.launcher3.taskbar;

import com.android.common.util.AppFeatureUtils;

/** How the taskbar window behaves on a device whose screen changes size (a foldable). */
public class TaskbarUtilsImpl {
    public static boolean createTaskbarWindowUseSpecHeight() {
        return AppFeatureUtils.isFoldScreen();
    }

    /** The outer (small) screen of a foldable hides the taskbar window. */
    public static boolean createHideTaskbarWindowOnSmallScreen() {
        return AppFeatureUtils.isFoldScreen();
    }
}
