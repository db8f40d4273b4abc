package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

/**
 * 是否为平板
 */
internal val IsTabletInitializer: () -> Boolean = {
    OplusFeatureConfigManager.getInstance()
        .hasFeature("oplus.hardware.type.tablet")
}
