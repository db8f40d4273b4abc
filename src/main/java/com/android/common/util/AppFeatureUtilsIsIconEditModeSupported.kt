/*
 * Allows icon edit mode outside the lightweight OS, and inside it only when
 * isSupportInLightWeightOS is true.
 */
package com.android.common.util

internal object AppFeatureUtilsIsIconEditModeSupported : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        return !instance.isLightWeightOS() || instance.isSupportInLightWeightOS
    }
}
