/*
 * True when the system declares quick launch or adaptive smooth animation; the second is queried
 * only when the first is absent.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportStartingSurfaceCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.support_quick_launchapp")
            || OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.adaptive_smooth_animation")
    }
}
