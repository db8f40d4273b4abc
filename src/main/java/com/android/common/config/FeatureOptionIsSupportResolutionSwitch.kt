/*
 * Asks the OplusFeatureConfigManager singleton for the
 * oplus.software.display.resolution_switch_support feature on every call; nothing is cached here.
 */
package com.android.common.config

import com.oplus.content.OplusFeatureConfigManager

internal object FeatureOptionIsSupportResolutionSwitch : () -> Boolean{
    override fun invoke(): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.display.resolution_switch_support")
    }
}
