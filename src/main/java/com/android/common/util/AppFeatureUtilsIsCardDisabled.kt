/*
 * Returns the result of AppFeatureUtils.isLightWeightOS() unchanged, wrapped as a no-argument
 * Boolean function.
 */
package com.android.common.util

internal object AppFeatureUtilsIsCardDisabled : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureUtils.isLightWeightOS()
}
