/*
 * Reports whether the launcher's mdp_low app feature is enabled.
 */
package com.android.common.util

object IsMdpLow : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.android.launcher.mdp_low")
}
