/*
 * Supplies the persist.sys.taskbar_hide_on_small_screen system property as a no-argument Boolean
 * function, defaulting to true.
 */
package com.android.launcher3.taskbar

import android.os.SystemProperties

internal object HideTaskbarWindowOnSmallScreenProvider : () -> Boolean {
    override fun invoke(): Boolean =
        SystemProperties.getBoolean("persist.sys.taskbar_hide_on_small_screen", true)
}
