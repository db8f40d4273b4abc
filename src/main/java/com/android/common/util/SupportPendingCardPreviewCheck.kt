/*
 * Always returns false, so pending card preview is never reported as supported.
 */
package com.android.common.util

object SupportPendingCardPreviewCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return false
    }
}
