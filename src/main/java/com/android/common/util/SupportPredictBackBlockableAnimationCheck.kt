/*
 * Reads the persistent predictive-back continuous property, defaulting to true, to decide
 * blockable predictive-back animation support.
 */
package com.android.common.util

import android.os.SystemProperties

object SupportPredictBackBlockableAnimationCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return SystemProperties.getBoolean("persist.wm.enable.predictive.continuous", true)
    }
}
