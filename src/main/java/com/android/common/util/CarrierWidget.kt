/*
 * Reads the carrier_app_add_widget feature string list through AppFeatureUtils' content resolver
 * and returns it unchanged, fetching it again on every invoke.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object CarrierWidget : () -> List<String> {
    override fun invoke(): List<String> {
        var lableStringLists: List<String>
        with(AppFeatureUtils) {
            lableStringLists = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.carrier_app_add_widget"
            )
        }
        return lableStringLists
    }
}
