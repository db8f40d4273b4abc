/*
 * Saves the inverse bitmap through saveBitmap, with the reserve file as the target and the
 * temporary file passed alongside.
 */
package com.android.launcher.wallpaper

import android.graphics.Bitmap
import com.android.launcher3.Launcher
import java.io.File

private suspend fun LauncherBitmapManager.saveReserveBitmap(
    reserveFile: File,
    tmpFile: File,
    inverseBitmap: Bitmap,
    launcher: Launcher
) {
    saveBitmap(reserveFile, tmpFile, inverseBitmap, launcher)
}
