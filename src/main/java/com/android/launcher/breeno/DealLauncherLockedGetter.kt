/*
 * Reads the launcher layout-lock preference, and returns false when the key has never been stored.
 */
package com.android.launcher.breeno

import android.content.Context
import com.android.common.util.LauncherSharedPrefs

/**
 * 获取「桌面布局锁定状态」
 */
class DealLauncherLockedGetter(private val context: Context) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return LauncherSharedPrefs.getBoolean(context, "is_launcher_layout_locked", false)
    }
}
