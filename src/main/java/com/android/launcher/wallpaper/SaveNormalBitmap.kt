/*
 * Logs the launcher's current state, then passes the screen bitmap to saveBitmap with the target
 * file, the temporary file and the launcher.
 */
package com.android.launcher.wallpaper

import android.graphics.Bitmap
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import java.io.File

private suspend fun LauncherBitmapManager.saveNormalBitmap(
    launcher: Launcher,
    normalFileName: File,
    tmpFile: File,
    screenBitmap: Bitmap
) {
    LogUtils.d("LauncherBitmapManager", "inverseLauncherBitmap state = ${launcher.stateManager.state}")
    saveBitmap(normalFileName, tmpFile, screenBitmap, launcher)
}
