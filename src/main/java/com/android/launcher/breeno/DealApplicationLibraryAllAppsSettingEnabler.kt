/*
 * Turns on the taskbar all-apps setting through the shared TaskbarSettingsConfig when invoked; the
 * Bundle argument is accepted but never read.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * 打开「全部应用按钮」
 */
class DealApplicationLibraryAllAppsSettingEnabler(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        TaskbarSettingsConfig.get(context).setTaskbarAllAppsSettingEnable(true)
    }
}
