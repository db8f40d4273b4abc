/*
 * Supplies a newly started display-priority HandlerThread, under a fixed name, on every
 * invocation.
 */
package com.android.launcher.settings

import android.os.HandlerThread
import android.os.Process

internal object HandlerThreadProvider : () -> HandlerThread by({
    "LauncherSettingsFragmentThread".let {
        HandlerThread(it, Process.THREAD_PRIORITY_DISPLAY).apply {
            start()
        }
    }
}) {
}
