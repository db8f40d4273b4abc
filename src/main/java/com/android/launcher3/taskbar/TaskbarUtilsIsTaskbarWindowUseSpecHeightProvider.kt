/*
 * Supplies the persist.sys.taskbar_spec_height system property as a no-argument Boolean function,
 * defaulting to true.
 */
package com.android.launcher3.taskbar

import android.os.SystemProperties

internal object TaskbarWindowUseSpecHeightProvider : () -> Boolean {
    override fun invoke(): Boolean =
        SystemProperties.getBoolean("persist.sys.taskbar_spec_height", true)
}
