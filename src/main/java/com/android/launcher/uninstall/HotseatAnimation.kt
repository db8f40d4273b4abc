/*
 * Slides the launcher's hotseat vertically between its laid-out position (translationY 0) and a
 * position below the screen bottom, either animated with an ObjectAnimator or set at once. start
 * works out the hidden offset from the device profile, dimension resources and navigation mode.
 * The mAnimation field holds the last animator, so cancel, isAnimating and a new start can stop or
 * query it. In landscape, start only cancels a running animation and leaves translationY
 * unchanged.
 */
package com.android.launcher.uninstall

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.launcher.Launcher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Hotseat
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils

/**
 * Moves the hotseat out of view and back by changing its translationY.
 */
class HotseatAnimation(private var mLauncher: Launcher) {
    /**
     * Hotseat reference taken from the launcher at construction; every translation in this class
     * is applied to this view.
     */
    private var mHotseat: Hotseat = mLauncher.hotseat
    /**
     * Last animator created by start; it is never reset to null, so isAnimating asks
     * AnimationConstant.isAnimatorRunning instead of checking for null.
     */
    private var mAnimation: ObjectAnimator? = null

    fun cancel() {
        mAnimation?.cancel()
    }

    fun isAnimating() = AnimationConstant.isAnimatorRunning(mAnimation)

    fun start(showHotseat: Boolean, animate: Boolean) {
        // Cancelling first means an earlier show or hide stops moving the view, even when the
        // landscape check below returns early.
        if (AnimationConstant.isAnimatorRunning(mAnimation)) {
            mAnimation!!.cancel()
        }
        val profile: DeviceProfile = mLauncher.deviceProfile
        // In landscape the view keeps whatever translationY it had when the running animation was
        // cancelled.
        if (profile.config().isLandscape) {
            return
        }

        val hotseatOffset = IntArray(2)
        mLauncher.dragLayer.getLocationInDragLayer(mHotseat, hotseatOffset)
        mLauncher.deviceProfile.config().workspaceInsets
        // 0 puts the hotseat back at its laid-out position; hiding pushes it down by its own bar
        // height plus everything below it.
        val hotseatEndY = if (showHotseat) {
            0
        } else {
            val windowInsets: Rect = mLauncher.deviceProfile.config().systemWindowRect
            val hotseatMarginBottomPx = profile.hotseat().getMarginBottom()
            val navMargin = mLauncher.resources
                .getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_nav)
            val gestureNavMargin = mLauncher.resources
                .getDimensionPixelSize(R.dimen.launcher_hotseat_additional_margin_bottom_with_gesture_nav)
            // Distance below the hotseat: window inset, hotseat margin and the navigation-mode specific margin
            val bottomMargin = windowInsets.bottom + hotseatMarginBottomPx +
                    (if (!DisplayController.hasNavigationBar()) {
                        ScreenInfo.getRealNavigationBarHeight(mLauncher, true) + gestureNavMargin
                    } else {
                        navMargin
                    })
            // Example: a 200 px bar and a 150 px bottomMargin give endY 350; multi-window mode
            // adds one more dimension resource on top.
            val endY = profile.hotseat().hotseatBarSizePx + bottomMargin +
                    (if (profile.config().isMultiWindowMode) {
                        mLauncher.resources
                            .getDimensionPixelSize(R.dimen.alert_panel_view_uninstall_translationy_more)
                    } else
                        0)

            // The debug string is only built when debug logging is enabled.
            if (LogUtils.isLoggableDebug()) {
                val hotseatBarSizePx = profile.hotseat().hotseatBarSizePx
                val hasNavigationBar = DisplayController.hasNavigationBar()
                LogUtils.d("HotseatAnimation",
                    "hotseatMarginBottomPx=$hotseatMarginBottomPx" +
                            " ,hotseatBarSizePx=$hotseatBarSizePx" +
                            " ,windowInsets.bottom=${windowInsets.bottom}" +
                            " ,hasNavigationBar=$hasNavigationBar" +
                            " ,bottomMargin=$bottomMargin" +
                            " ,endTransY=$endY")
            }
            endY
        }

        if (animate) {
            val hotseat: View = mHotseat
            // Starting from the current translationY lets a show that follows a half-finished hide
            // continue from the partial offset.
            mAnimation = ObjectAnimator.ofFloat(
                hotseat,
                View.TRANSLATION_Y,
                hotseat.translationY,
                hotseatEndY.toFloat()).apply {
                // Showing takes 330 ms after a 100 ms delay, 430 ms in total, while hiding takes
                // 150 ms with no delay.
                duration = if (showHotseat) 330 else 150
                interpolator = if (showHotseat) {
                    AnimationConstant.CURVE_MOVE_IN
                } else {
                    AnimationConstant.CURVE_MOVE_OUT
                }
                if (showHotseat) {
                    startDelay = 100
                }
                start()
            }
        } else {
            // Without animation the end offset is applied at once, and mAnimation still holds the
            // older, cancelled animator.
            mHotseat.translationY = hotseatEndY.toFloat()
        }
    }
}
