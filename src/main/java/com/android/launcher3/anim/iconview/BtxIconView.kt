/*
 * Hides and restores the icon of a clicked bubble text view around floating icon animations. When
 * the icon becomes visible again, its number dot is scaled from 0 to 1.
 */
package com.android.launcher3.anim.iconview

import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.oplus.basecommon.log.LogUtils

class BtxIconView : BaseIconView() {

    companion object {
        private const val TAG = "BtxIconView"
    }

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        // Visibility comes from a check against the launcher's floating icon container, and the
        // launcher is cast to the subclass, so it has to be one.
        val iconVisible = OplusFloatingIconView.checkStateAllAppsStopFloatAnima(
            isOpening,
            (launcher as com.android.launcher.Launcher).floatingIconContainer,
            launcher
        )
        LogUtils.d(TAG, "setIconVisible to : $iconVisible, isOpening: $isOpening")
        (lastClickedView as? OplusBubbleTextView)?.setIconVisibleForFIView(iconVisible)
    }

    override fun resetIcon(launcher: Launcher) {
        (lastClickedView as? OplusBubbleTextView)?.apply {
            setIconVisibleForFIView(true)
            if (hasAvailableNumberDot()) {
                animateDotScale(0f, 1f)
            }
        }
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        LogUtils.i(TAG, "showIcon isNeedSkipTitleAlpha: $isNeedSkipTitleAlpha, isOpening: $isOpening")
        (lastClickedView as? OplusBubbleTextView)?.apply {
            // While a block animator runs, the whole view's alpha is set to 0, unless the close
            // fade-in is already running.
            if (blockAnimIsRunning(launcher)) {
                if (!CloseAppFadeInAnimUpdater.fadeInAnimisRunning()) {
                    LogUtils.i(TAG, "resetIconToVisibleImp set view alpha 0.")
                    alpha = 0f
                }
            }
            // The icon is made visible again only while the view is still attached to a parent.
            if (parent != null) {
                setIconVisibleForFIView(true)
            }
            // Unlike the visibility step, the dot animation runs whether or not the view is
            // attached.
            if (hasAvailableNumberDot()) {
                animateDotScale(0f, 1f)
            } else if (LogUtils.isLoggableDebug()) {
                 LogUtils.d(TAG, " resetIconToVisibleImp no need animateDotScale ")
            }
        }
    }
}
