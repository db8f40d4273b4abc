/*
 * Turns the taskbar long-press setting off. If a taskbar activity context exists, it first calls
 * onLongPressToUnstashTaskbar, then disables the setting and writes the same closing tip into the
 * Bundle as display text and speech text.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils

class TaskShowOrHideDisableAction(private val context: Context) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        val taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext()
        // With no taskbar context this step is skipped, but the setting is still disabled.
        taskbarActivityContext?.onLongPressToUnstashTaskbar()
        TaskbarSettingsConfig.get(context).setTaskbarLongPressSettingEnable(false)
        bundle.putString("apiproxy_biz_text", context.getString(R.string.long_press_close_task_tips))
        bundle.putString("apiproxy_biz_tts", context.getString(R.string.long_press_close_task_tips))
    }
}
