/*
 * Satellite support needs the platform feature oplus.software.radio.tt_satellite_support and also
 * SatelliteUtils.isSatelliteApiSupport(). The API check runs only when the feature is present.
 */
package com.android.common.config

import com.android.common.util.SatelliteUtils
import com.oplus.content.OplusFeatureConfigManager

internal object FeatureOptionIsSupportTTSatelliteDevice : () -> Boolean {
    override fun invoke(): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.tt_satellite_support") &&
                SatelliteUtils.isSatelliteApiSupport()
    }
}
