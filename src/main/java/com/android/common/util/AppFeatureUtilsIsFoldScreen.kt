/*
 * Counts a device as a fold screen when it has the fold hardware type and
 * AppFeatureUtils.isFlipDevice is false.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

internal object AppFeatureUtilsIsFoldScreen : Function0<Boolean> {
    override fun invoke(): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold") &&
            !AppFeatureUtils.isFlipDevice
}
