/*
 * Gates recents relay calls, accepting a call only when the relay is enabled on a recent-expand
 * device and both the caller package and the argument are non-empty.
 */
package com.oplus.quickstep.relay

import com.android.common.config.FeatureOption
import kotlin.jvm.JvmStatic

object RecentsRelayConfig {
    private const val ENABLE = true

    @JvmStatic
    fun isAvailableCalling(callPackage: String?, arg: String?): Boolean {
        return isEnabled() && valid(callPackage) && valid(arg)
    }

    private fun valid(text: String?): Boolean {
        return text != null && text.isNotEmpty()
    }

    fun isEnabled() =
        ENABLE && FeatureOption.getSIsSupportRecentExpendDevice()
}
