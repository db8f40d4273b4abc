/*
 * Key event interception is unconditionally supported, so every call returns true.
 */
package com.android.common.util

object SupportInterceptKeyEventCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return true
    }
}
