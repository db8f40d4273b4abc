/*
 * Reports whether the place_app_only_in_drawer_mode launcher feature is enabled.
 */
package com.android.common.util

object IsOnlyPlaceAppInDrawer : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.android.launcher.place_app_only_in_drawer_mode")
}
