/*
 * Hides a clicked folder icon's foreground during animations and restores it afterwards, scaling
 * its dot from 0 to 1 when there is one. Showing does the same as resetting.
 */
package com.android.launcher3.anim.iconview

import com.android.launcher3.Launcher
import com.android.launcher3.folder.FolderIcon

class FolderIconView : BaseIconView() {

    /**
     * Hiding changes only the foreground, while resetIcon restores visibility through
     * setIconVisible.
     */
    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        (lastClickedView as? FolderIcon)?.setForegroundVisible(false)
    }

    override fun resetIcon(launcher: Launcher) {
        (lastClickedView as? FolderIcon)?.apply {
            setIconVisible(true)
            if (hasDot()) {
                animateDotScale(0f, 1f)
            }
        }
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        resetIcon(launcher)
    }

}
