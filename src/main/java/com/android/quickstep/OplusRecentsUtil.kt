/*
 * Answers one device feature query by looking up a fixed feature key through the feature
 * configuration manager's shared instance on each call.
 */
package com.android.quickstep

import android.content.Context
import com.oplus.content.OplusFeatureConfigManager

/**
 * Feature checks of the recents side.
 */
object OplusRecentsUtil {

    private const val FEATURE_FLEXIBLE_FREEFORM_SUPPORT =
        "oplus.software.flexible_freeform.support"

    /** Whether the device shows apps in flexible (floating) windows. */
    @JvmStatic
    fun supportsFlexibleWindow(context: Context): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FLEXIBLE_FREEFORM_SUPPORT)
}
