package com.android.launcher.breeno

import android.content.Context
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * Obtains the current state of the Dock "App Library Button".
 */
class DealApplicationLibraryAllAppsSettingGetter(private val context: Context) : Function0<Boolean> {
    /**
     * Reads the setting fresh on every call, so the result reflects changes made elsewhere since
     * construction.
     */
    override fun invoke(): Boolean {
        return TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable()
    }
}
