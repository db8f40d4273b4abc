/*
 * Reports whether the taskbar expand-area setting is on, reading it fresh from
 * TaskbarSettingsConfig on each call.
 */
package com.android.launcher.breeno

import android.content.Context
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * 获取扩展区域设置
 */
class DealDockExpandAreaSettingGetter(private val context: Context) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return TaskbarSettingsConfig.get(context).isTaskbarExpandAreaSettingEnable()
    }
}
