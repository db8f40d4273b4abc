/*
 * Opens the launcher taskbar setting page with a false argument, leaving the given Bundle
 * untouched.
 */
package com.android.launcher.breeno

import android.os.Bundle

/**
 * Open the Taskbar setting page.
 */
object DealFileManagerSettingOpener : Function1<Bundle, Unit> {

    override fun invoke(data: Bundle) {
        CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage(false)
    }
}
