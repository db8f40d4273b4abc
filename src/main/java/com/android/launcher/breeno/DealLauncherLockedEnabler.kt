/*
 * Locks the launcher layout by committing true under "is_launcher_layout_locked"; the Bundle is
 * ignored and gets no reply.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.common.util.LauncherSharedPrefs

/**
 * 开启「桌面布局锁定」
 */
class DealLauncherLockedEnabler(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        LauncherSharedPrefs.putBooleanCommit(context, "is_launcher_layout_locked", true)
    }
}
