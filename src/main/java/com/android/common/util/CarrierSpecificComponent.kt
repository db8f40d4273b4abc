/*
 * Fetches the list under the place_in_specific_grid_component_name feature key through
 * AppFeatureUtils' content resolver, anew on every call.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object CarrierSpecificComponent : () -> List<String> {
    override fun invoke(): List<String> {
        with(AppFeatureUtils) {
            return AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.place_in_specific_grid_component_name"
            )
        }
    }
}
