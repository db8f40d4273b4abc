/*
 * Decides whether the seedling container card is disabled. A user id other than 0 returns true
 * before any feature query runs. Otherwise the card is disabled only by the
 * disable_seedling_container feature or a lightweight OS.
 */
package com.android.common.util

import android.os.UserHandle

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsSeedlingContainerCardDisabled : () -> Boolean {
    // Always disabled for users other than the primary one
    override fun invoke(): Boolean =
        UserHandle.myUserId() != 0 || AppFeatureUtils.run {
            AppFeatureProviderUtils.isFeatureSupport(contentResolver, "oplus.software.launcher_assistantscreen.disable_seedling_container") || isLightWeightOS()
        }
}
