package com.android.launcher.breeno

import android.content.Context
import com.android.common.util.LauncherSharedPrefs

/**
 * Obtains the current state of the "Layout Double-Click Lock" in the Launcher.
 */
class DealLauncherDoubleLockedGetter(private val context: Context) : () -> Boolean {
    /**
     * A missing key reads as false, so the lock counts as off until first written.
     */
    override fun invoke(): Boolean {
        return LauncherSharedPrefs.getBoolean(context, "is_double_click_lock", false)
    }
}
