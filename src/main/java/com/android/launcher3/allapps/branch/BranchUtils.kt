/*
 * A static helper whose body is empty, so calling it changes nothing.
 */
package com.android.launcher3.allapps.branch

import kotlin.jvm.JvmStatic

object BranchUtils {
    @JvmStatic
    /*
     * 不屏蔽任何包名
     *
     */
    fun removeBlockedProviders(){}
}
