/*
 * Reads the read-only display property for skipping HDR during capture, defaulting to false.
 */
package com.android.common.util

import android.os.SystemProperties

object SupportSkipHDRCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return SystemProperties.getBoolean("ro.oplus.display.capture_skip_hdr_support", false)
    }
}
