/*
 * Boolean supplier that reads the taskbar long-press setting from TaskbarSettingsConfig again on
 * every call.
 */
package com.android.launcher.breeno

import android.content.Context
import com.android.launcher3.taskbar.TaskbarSettingsConfig

class TaskShowOrHideEnabledChecker(private val context: Context): () -> Boolean {

    override fun invoke(): Boolean {
        return TaskbarSettingsConfig.get(context).isTaskbarLongPressSettingEnable()
    }
}
