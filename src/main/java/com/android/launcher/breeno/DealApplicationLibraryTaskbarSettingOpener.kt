/*
 * Opens the launcher taskbar setting page with a false argument when invoked, and ignores the
 * Bundle it is given.
 */
package com.android.launcher.breeno

import android.os.Bundle

/**
 * Open the taskbar setting page.
 */
object DealApplicationLibraryTaskbarSettingOpener : Function1<Bundle, Unit> {
    override fun invoke(data: Bundle) {
        CommonLauncherBreenoLogic.startLauncherTaskbarSettingPage(false)
    }
}
