/*
 * Reports whether the hi assistant can be shown or is supported, and every shown path answers
 * false. The state hook does nothing.
 */
package com.oplus.leftscreen

import android.content.Context
import com.android.launcher.Launcher
import com.android.launcher3.LauncherModel
import kotlin.jvm.JvmStatic

object OverlayUtils {

    // The hi assistant is not supported
    const val UNSUPPORT = false

    @JvmStatic
    fun showHiAssistant(launcher: Launcher, runnable: Runnable): Boolean {
        // Both branches return false, so the runnable is never run and callers always get false.
        if (!UNSUPPORT) return false
        return false
    }

    @JvmStatic
    fun isSupportRealmeHiAssistant(context: Context): Boolean {
        return if (UNSUPPORT) {
            false
        } else false
    }

    @JvmStatic
    fun resolveHiAssistantState(appState: Int, packageName: String, launcherModel: LauncherModel) {
    }
}
