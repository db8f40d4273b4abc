/*
 * Suspends until the launcher has switched to its normal state, but only when
 * canMakeLauncherBitmapNow allows it, and turns off page-indicator animation first. Otherwise it
 * only logs.
 */
package com.android.launcher.wallpaper

import android.content.Context
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private suspend fun LauncherBitmapManager.gotoLauncherNormal(context: Context?) {
    val launcher = context?.let { getLauncher(context) } ?: return
    if (canMakeLauncherBitmapNow(launcher)) { // 判断是否去状态切换
        launcher.workspace.pageIndicator.setAnimate(false)

        // The coroutine resumes only when runLauncherNormal invokes its callback.
        suspendCoroutine {
            runLauncherNormal(launcher) {
                it.resume(Unit)
            }
        }
    } else {
        LogUtils.d("LauncherBitmapManager", "gotoLauncherNormal, goToState no needMakeLauncherBimtap.")
    }
}
