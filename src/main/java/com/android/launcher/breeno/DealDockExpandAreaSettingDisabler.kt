/*
 * Switches off the taskbar expand-area setting through TaskbarSettingsConfig when invoked; the
 * incoming Bundle is neither read nor written.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * 关闭扩展区域设置
 */
class DealDockExpandAreaSettingDisabler(private val context: Context) : Function1<Bundle, Unit> {
    override fun invoke(bundle: Bundle) {
        TaskbarSettingsConfig.get(context).setTaskbarExpandAreaSettingEnable(false)
    }
}
