/*
 * Reports whether the taskbar file-manager setting is on, reading it fresh from
 * TaskbarSettingsConfig on each call.
 */
package com.android.launcher.breeno

import android.content.Context
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * 获取文件管理设置项
 */
class DealFileManagerSettingGetter(private val context: Context) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable()
    }
}
