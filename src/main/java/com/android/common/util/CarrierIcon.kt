/*
 * Reads the string list under the app_add_icon_not_in_cust feature key, using the content resolver
 * exposed by AppFeatureUtils; nothing is cached, so each call queries again.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object CarrierIcon : () -> List<String> {
    override fun invoke(): List<String> {
        var carrierAppsToAllAppsBlacklist: List<String>
        with(AppFeatureUtils) {
            carrierAppsToAllAppsBlacklist = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.app_add_icon_not_in_cust"
            )
        }
        return carrierAppsToAllAppsBlacklist
    }
}
