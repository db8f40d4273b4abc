/*
 * True only when isRLMDevice is true, FeatureOption.isExp is false, and the
 * BIG_SIMPLE_MODE_SUPPORT flag is set; that flag is read with a default of true.
 */
package com.android.common.util

import com.android.common.config.FeatureOption
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 是否支持大字版本
 */
internal object IsBigSimpleModeSupport : () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            return isRLMDevice() && !FeatureOption.isExp &&
                    AppFeatureProviderUtils.getBoolean(
                        contentResolver,
                        "com.android.launcher.BIG_SIMPLE_MODE_SUPPORT", true)
        }
    }
}
