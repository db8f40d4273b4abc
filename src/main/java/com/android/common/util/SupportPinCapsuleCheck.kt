/*
 * Supports pin capsules when the system declares the SystemUI pin-task feature, or, failing that,
 * when persist.debug.pin_task is true.
 */
package com.android.common.util

import android.os.SystemProperties

import com.oplus.content.OplusFeatureConfigManager

object SupportPinCapsuleCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.systemui.pin_task") || SystemProperties.getBoolean("persist.debug.pin_task", false)
    }
}
