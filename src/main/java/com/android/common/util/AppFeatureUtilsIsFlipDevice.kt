/*
 * Reports a flip device when the config manager lists fold_remap_display_disabled; no other check
 * is made.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

internal object AppFeatureUtilsIsFlipDevice : Function0<Boolean> {
    override fun invoke(): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled")
}
