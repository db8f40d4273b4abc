/*
 * Always returns true, so simplified group cards are reported as supported on every device.
 */
package com.android.common.util

object SupportSimplifyGroupCardCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return true
    }
}
