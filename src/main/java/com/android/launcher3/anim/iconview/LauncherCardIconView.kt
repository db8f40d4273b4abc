/*
 * Toggles the visibility of the clicked launcher card around an app animation. The card is hidden
 * on hide and visible on reset. On show it stays invisible only while a block animation runs and
 * the close fade-in does not.
 */
package com.android.launcher3.anim.iconview

import android.view.View
import com.android.launcher3.Launcher
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater

class LauncherCardIconView : BaseIconView() {

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        lastClickedView?.visibility =
            View.INVISIBLE
    }

    override fun resetIcon(launcher: Launcher) {
        lastClickedView?.visibility = View.VISIBLE
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        lastClickedView?.visibility =
            if (blockAnimIsRunning(launcher) && !CloseAppFadeInAnimUpdater.fadeInAnimisRunning()) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
    }
}
