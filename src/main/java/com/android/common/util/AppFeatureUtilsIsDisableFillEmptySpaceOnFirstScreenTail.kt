/*
 * Reports whether filling empty space at the tail of the first screen is disabled.
 */
package com.android.common.util

import com.android.common.config.FeatureOption
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsDisableFillEmptySpaceOnFirstScreenTail : Function0<Boolean> {
    override fun invoke(): Boolean =
        if (FeatureOption.isExp) {
            val instance = AppFeatureUtils
            AppFeatureProviderUtils.isFeatureSupport(
                instance.contentResolver,
                "oplus.software.launcher.disable_fill_empty_space_on_first_screen_tail",
            )
        } else true
}
