/*
 * Reports whether the feature config manager lists the endurance charge mode support flag; it is
 * queried on each call.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

internal object AppFeatureUtilsIsFeatureSupportEnduranceMode : Function0<Boolean> {
    override fun invoke(): Boolean =
        OplusFeatureConfigManager.getInstance()
            .hasFeature("os.charge.endurance.mode.support")
}
