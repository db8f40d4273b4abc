/*
 * True only when the system feature configuration declares the game bounce feature.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportGameBounceCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.game_bounce_support")
    }
}
