/*
 * Opens the launcher taskbar setting page with a false argument, ignoring the given Bundle.
 */
package com.android.launcher.breeno

import android.os.Bundle

/**
 * 打开任务栏设置界面
 */
object DealDockExpandAreaSettingOpener : Function1<Bundle, Unit> {
    override fun invoke(data: Bundle) {
        CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage(false)
    }
}
