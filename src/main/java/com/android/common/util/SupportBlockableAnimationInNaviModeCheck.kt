/*
 * Reads a persistent window-manager debug property for blockable navigation animation, defaulting
 * to true when unset.
 */
package com.android.common.util

import android.os.SystemProperties

object SupportBlockableAnimationInNaviModeCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return SystemProperties.getBoolean("persist.wm.debug.nav_blockable_animation", true)
    }
}
