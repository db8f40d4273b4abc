/*
 * A one-shot global-layout listener: on the first layout pass it unregisters itself, clears the
 * icon's reference to it, and then places the folder name using the launcher and grid given at
 * construction.
 */
package com.android.launcher3.folder.big

import android.view.ViewTreeObserver
import com.android.launcher.Launcher
import com.android.launcher3.OplusDeviceProfile

internal class RelayoutOnAttachedListener(
    private val icon: BigFolderIcon,
    private val launcher: Launcher,
    private val grid: OplusDeviceProfile
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        icon.viewTreeObserver.removeOnGlobalLayoutListener(this)
        icon.mGlobalLayoutListener = null
        BigFolderIcon.placeFolderName(icon, launcher, grid)
    }
}
