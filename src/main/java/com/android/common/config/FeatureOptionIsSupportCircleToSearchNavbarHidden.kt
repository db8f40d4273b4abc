/*
 * Needs both FeatureOption.isSupportCircleToSearch and the platform feature
 * oplus.software.navbar_hidden_contextual_search. The && short-circuits, so the feature manager is
 * asked only when the first check is true.
 */
package com.android.common.config

import com.oplus.content.OplusFeatureConfigManager

internal object FeatureOptionIsSupportCircleToSearchNavbarHidden : () -> Boolean{
    override fun invoke(): Boolean {
        return FeatureOption.isSupportCircleToSearch && OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.navbar_hidden_contextual_search")
    }
}
