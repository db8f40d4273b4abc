/*
 * Treats virtual-key navigation as the default when the default_nav_state string from the feature
 * provider equals virtualkey. Because virtualkey is also the fallback value, a missing entry gives
 * true.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsDefaultNavVirtualKey : Function0<Boolean> {
    override fun invoke(): Boolean =
        "virtualkey" ==
            AppFeatureProviderUtils.getString(
                AppFeatureUtils.contentResolver,
                "com.android.systemui.default_nav_state",
                "virtualkey",
            )
}
