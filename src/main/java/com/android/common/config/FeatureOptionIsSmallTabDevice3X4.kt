/*
 * Returns the small 3x4 tablet option as the result of UiConfig.isIvy(), checked on each call.
 */
package com.android.common.config

import com.android.launcher.UiConfig

internal object FeatureOptionIsSmallTabDevice3X4 : () -> Boolean {
    override fun invoke(): Boolean {
        return UiConfig.isIvy()
    }
}
