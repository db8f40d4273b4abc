/*
 * Returns whether Build.HARDWARE contains "qcom" (case-sensitive), or null when HARDWARE is null.
 */
package com.android.common.util

import android.os.Build

object IsQcomVersion : () -> Boolean? {
    override fun invoke(): Boolean? = Build.HARDWARE?.contains("qcom".toRegex())
}
