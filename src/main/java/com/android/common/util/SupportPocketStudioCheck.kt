/*
 * Reports whether the system feature configuration declares the pocketstudio support feature.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportPocketStudioCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pocketstudio.support")
    }
}
