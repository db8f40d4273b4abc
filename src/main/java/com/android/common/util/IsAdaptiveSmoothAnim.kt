/*
 * Asks OplusFeatureConfigManager whether the adaptive smooth animation feature exists, without
 * going through AppFeatureUtils.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

internal object IsAdaptiveSmoothAnim : () -> Boolean {
    override fun invoke(): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature(
            "oplus.software.adaptive_smooth_animation"
        )
    }
}
