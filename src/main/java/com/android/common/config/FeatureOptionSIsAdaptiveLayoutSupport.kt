/*
 * Adaptive layout is supported exactly when ScreenUtils does not report a large display device.
 */
package com.android.common.config

import com.android.common.util.ScreenUtils

internal object FeatureOptionSIsAdaptiveLayoutSupport : () -> Boolean{
    override fun invoke(): Boolean {
        return !ScreenUtils.isLargeDisplayDevice()
    }
}
