/*
 * Returns the string list under the place_in_specific_grid_app_name feature key;
 * CarrierSpecificComponent reads the matching component_name key in the same way.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object CarrierSpecificPackage : () -> List<String> {
    override fun invoke(): List<String> {
        var stringList: List<String>
        with(AppFeatureUtils) {
            stringList = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.place_in_specific_grid_app_name"
            )
        }
        return stringList
    }
}
