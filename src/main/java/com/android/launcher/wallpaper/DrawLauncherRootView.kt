/*
 * Draws each non-empty preview cell from getPreviewCells into the given canvas, and returns true
 * if any drawViewToCanvas call returned true.
 */
package com.android.launcher.wallpaper

import android.graphics.Canvas
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun LauncherBitmapManager.drawLauncherRootView(launcher: Launcher, canvas: Canvas): Boolean {
    LogUtils.d(
        "LauncherBitmapManager",
        "makeLauncherRootView, isloading ? = ${launcher.isWorkspaceLoading}, state = ${launcher.stateManager.state}",
    )
    var screenShotted = false
    val previewCells = getPreviewCells(launcher)
    previewCells.forEach {
        if (it != null && it.childCount > 0) {
            it.getChildAt(0)?.let { view ->
                if (view.alpha != 1.0f) {
                    // The alpha change runs on Dispatchers.Main because this suspend function may
                    // be called off the main thread.
                    withContext(Dispatchers.Main) { view.alpha = 1.0f }
                }
            }
            // The infix or evaluates both sides, so every cell is still drawn after one returns
            // true.
            screenShotted = screenShotted or drawViewToCanvas(canvas, it, null, launcher)
        }
    }
    return screenShotted
}
