/*
 * Asks the feature provider about the key held in FEATURE_LAYOUT_MYOPULS_INFOLDER and returns its
 * answer.
 */
package com.android.common.util

import android.text.TextUtils

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsLayoutMyOplusInFolder : Function0<Boolean> {
    override fun invoke(): Boolean {
        // A null or empty key returns false before the provider is asked, so the lookup never runs
        // with an empty name.
        if (TextUtils.isEmpty(AppFeatureUtils.FEATURE_LAYOUT_MYOPULS_INFOLDER)) {
            return false
        }
        return AppFeatureProviderUtils.isFeatureSupport(
            AppFeatureUtils.contentResolver,
            AppFeatureUtils.FEATURE_LAYOUT_MYOPULS_INFOLDER,
        )
    }
}
