/*
 * Requires icon animation enabled and the support_integration property, which is read only then
 * and defaults to true.
 */
package com.android.common.util

import android.os.SystemProperties

object SupportSearchBoxIntegrationCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return !LauncherAnimConfig.isDisableIconAnim() && SystemProperties.getBoolean("support_integration", true)
    }
}
