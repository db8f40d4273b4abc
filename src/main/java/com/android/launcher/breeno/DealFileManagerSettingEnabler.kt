/*
 * Switches on the taskbar file-manager setting through TaskbarSettingsConfig when invoked; the
 * incoming Bundle is neither read nor written.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * 打开文件管理设置
 */
class DealFileManagerSettingEnabler(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        TaskbarSettingsConfig.get(context).setTaskbarFileManagerSettingEnable(true)
    }
}
