/*
 * Hides and shows a clicked group card or child card while an app opens or closes. hideIcon hides
 * the card through FloatingIconView, and on close it also marks the card's info as being in the
 * closing animation. resetIcon always makes the view visible. showIcon may start a title fade-in
 * first, then shows the view unless a block animation runs while the close fade-in does not.
 */
package com.android.launcher3.anim.iconview

import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.oplus.basecommon.log.LogUtils

class GroupCardIconView : BaseIconView() {
    companion object {
        private const val TAG = "GroupCardIconView"
    }

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        // alpha to 0 for hide originalView
        LogUtils.d(TAG, "checkIconResult: set GroupChildCardView alpha 0f for hide original view")
        FloatingIconView.showGroupChildCard(launcher, lastClickedView, false)
        // Only the closing path sets this flag. Opening leaves it unchanged.
        if (!isOpening) {
            (lastClickedView?.tag as LauncherCardInfo).setIsInClosingAnim(true)
        }
    }

    override fun resetIcon(launcher: Launcher) {
        lastClickedView?.let {
            // show originalView again
            it.visibility = View.VISIBLE
            if (GroupCardUtil.isLauncherASCard(it) || GroupCardUtil.isGroupChildCard(it)) {
                FloatingIconView.showGroupChildCard(launcher, it, true)
            }
        }
    }


    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        LogUtils.i(TAG, "reset group child card visibility")
        lastClickedView?.also {
            // The title fade-in starts only on close, when it is not skipped, and while the view
            // is still not visible.
            if (it is CloseAppFadeInAnimUpdater.TitleFadeInTarget
                && !isNeedSkipTitleAlpha
                && !isOpening
                && !it.isVisible
            ) {
                CloseAppFadeInAnimUpdater.startTitleAlpha(it)
            }
        }?.run {
            // With a block animation running and the fade-in idle, this gives false and the view
            // stays invisible. If the fade-in is also running, it gives true.
            val isShowView: Boolean =
                !(blockAnimIsRunning(launcher) && !CloseAppFadeInAnimUpdater.fadeInAnimisRunning())
            if (GroupCardUtil.isLauncherASCard(this) || GroupCardUtil.isGroupChildCard(this)) {
                FloatingIconView.showGroupChildCard(launcher, this, isShowView)
            }
            this.visibility = if (isShowView) View.VISIBLE else View.INVISIBLE
        }
    }
}
