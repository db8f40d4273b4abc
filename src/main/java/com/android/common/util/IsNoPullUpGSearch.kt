/*
 * Returns true only when the no_pullup_gsearch feature is supported and the region name is not RU,
 * so an RU region always yields false.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsNoPullUpGSearch : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.run {
            AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.no_pullup_gsearch") && "RU" != regionName
        }
}
