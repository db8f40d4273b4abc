/*
 * Reports whether the system feature configuration declares support for flexible freeform floating
 * windows.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportFlexibleFloatingWindowCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.flexible_freeform.support")
    }
}
