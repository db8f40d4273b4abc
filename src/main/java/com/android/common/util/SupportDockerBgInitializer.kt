package com.android.common.util

import com.android.common.config.FeatureOption
import com.android.launcher.UiConfig

/**
 * 是否支持Dock背板
 */
internal val SupportDockerBgInitializer: () -> Boolean = {
    FeatureOption.isRLMDevice && !AppFeatureUtils.isTablet && !UiConfig.disableDockBg()
}
