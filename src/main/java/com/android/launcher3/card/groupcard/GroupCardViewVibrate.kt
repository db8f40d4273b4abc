/*
 * Switches to the main dispatcher, suspending the caller, and runs the launcher vibration there.
 */
package com.android.launcher3.card.groupcard

import com.android.launcher.Launcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun vibrateLauncher(launcher: Launcher) {
    withContext(Dispatchers.Main) {
        runVibrate(launcher)
    }
}
