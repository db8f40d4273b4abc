/*
 * Simple-mode launcher is supported unless one of three things holds: the package manager declares
 * oplus.launcher.simple_mode.disable, the display is large, or the device is a flip. The checks
 * stop at the first true, so a declared disable feature skips the screen and flip queries.
 */
package com.android.common.config

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils

internal object FeatureOptionIsSupportSimpleModeLauncher : () -> Boolean {
    override fun invoke(): Boolean {
        return if (FeatureOption.packageManager.hasSystemFeature("oplus.launcher.simple_mode.disable")
            || ScreenUtils.isLargeDisplayDevice()
            || AppFeatureUtils.isFlipDevice()
        ) {
            false
        } else  true
    }
}
