/*
 * Hides and restores the clicked page indicator through its Breeno visibility switch. A clicked
 * view that is not an OplusPageIndicator is left unchanged.
 */
package com.android.launcher3.anim.iconview

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater

class PageIndicatorIconView : BaseIconView() {

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        (lastClickedView as? OplusPageIndicator)?.setVisibleForBreeno(false)
    }

    override fun resetIcon(launcher: Launcher) {
        (lastClickedView as? OplusPageIndicator)?.setVisibleForBreeno(true)
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        // This uses the same condition as the other icon views. It restores the indicator unless a
        // block animation runs without the fade-in. On close, the Breeno close runnable runs after
        // the restore.
        if (!blockAnimIsRunning(launcher) || CloseAppFadeInAnimUpdater.fadeInAnimisRunning()) {
            resetIcon(launcher)
            if (!isOpening) {
                BreenoIndicatorAnimationRunner.runBreenoCloseAnimRunnable()
            }
        }
    }
}
