/*
 * Bundle handler that ignores the Bundle and opens the launcher taskbar settings page, passing
 * false.
 */
package com.android.launcher.breeno

import android.os.Bundle

object TaskShowOrHideSettingsAction : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage(false)
    }
}
