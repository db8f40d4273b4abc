/*
 * Reads the grid recents system property, treating an unset property as false, so grid recents
 * stay off.
 */
package com.android.common.util

import android.os.SystemProperties

object SuppoutGridRecentsCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return SystemProperties.getBoolean("com.android.launcher.support.grid.recents", false)
    }
}
