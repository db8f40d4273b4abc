/*
 * Specializes the dynamic settings controller by reporting one fixed action string for this
 * settings page.
 */
package com.android.launcher.settings

import android.content.Context
import android.os.Handler

class LauncherSettingsPageController(context: Context?, bgHandler: Handler?) : LauncherSettingsDynamicController(context, bgHandler) {
    override fun getAction(): String {
        return "com.android.launcher.ACTION_LAUNCHER_SETTINGS_PAGE"
    }
}
