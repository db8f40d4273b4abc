/*
 * True only when the system feature configuration declares the aiengine v2 feature.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportAiEngineCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.enable_aiengine_v2")
    }
}
