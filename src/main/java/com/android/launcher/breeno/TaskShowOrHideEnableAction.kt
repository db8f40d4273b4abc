/*
 * Turns the taskbar long-press setting on and puts the same opening tip into the Bundle as display
 * text and speech text. Unlike the disable action, it does not touch the taskbar context.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarSettingsConfig

class TaskShowOrHideEnableAction(private val context: Context) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        TaskbarSettingsConfig.get(context).setTaskbarLongPressSettingEnable(true)
        bundle.putString("apiproxy_biz_text", context.getString(R.string.long_press_open_task_tips))
        bundle.putString("apiproxy_biz_tts", context.getString(R.string.long_press_open_task_tips))
    }
}
