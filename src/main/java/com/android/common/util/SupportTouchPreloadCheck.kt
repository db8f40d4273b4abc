/*
 * Reports whether the system feature configuration declares the touch preload feature as enabled.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportTouchPreloadCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.enable_touch_preload")
    }
}
