/*
 * Watches touches while the launcher is in its toggle-bar state and turns a mostly vertical swipe
 * into a workspace single-page align call. On ACTION_DOWN, canInterceptTouch decides once whether
 * this gesture is eligible. If it is, the down position is stored in fields, and the later checks
 * read those fields. Only ACTION_UP does any work. The gesture is dropped if it started on the
 * toggle bar, ended on the toolbar, was multi-touch, ran while the guide was showing, or began
 * over a scrolling widget or group card. Otherwise its angle and distance decide whether to align,
 * and in which direction. The controller never consumes events.
 */
package com.android.launcher.controller

import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.common.config.ScreenInfo
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.util.TouchController
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs
import kotlin.math.atan

/**
 * Adds touch handling for Single Page Alignment.
 */
class SinglePageAlignTouchController(private val launcher: Launcher) : TouchController, ILauncherLifecycleObserver {

    companion object {
        private const val TAG = "SinglePageAlignTouchController"
        /**
         * Multiplier of touch slop for the swipe threshold at the top of the screen; see the
         * worked example in normalAreaDetect.
         */
        private const val SCREEN_HEIGHT_SCALE_RADIO = 12.5f
        /**
         * 60 degrees from horizontal: only steeper swipes count as vertical.
         */
        private const val MAX_SWIPE_ANGLE = (Math.PI / 3).toFloat()
        private const val CURVED_DISPLAY_LIMIT = 50f
    }

    /**
     * Set on ACTION_DOWN and held for the whole gesture; ACTION_UP resets it to false.
     */
    private var mCanInterceptTouch = false
    private var mDownX = 0f
    private var mDownY = 0f
    private var mScaledTouchSlop = ViewConfiguration.get(launcher).scaledTouchSlop

    /**
     * Allows interception only in TOGGLE_BAR state with the toggle bar manager in its main state
     * and the touch below the status bar.
     */
    private fun canInterceptTouch(ev: MotionEvent): Boolean {
        if (!launcher.isInState(LauncherState.TOGGLE_BAR)) {
            LogUtils.i(TAG, "canInterceptTouch: not in TOGGLE_BAR")
            return false
        }

        val toggleBarManager = launcher.toggleBarManager
        if (toggleBarManager == null || toggleBarManager.topState?.isInMainState != true) {
            LogUtils.i(TAG, "canInterceptTouch: ToggleBar is not in main state")
            return false
        }

        if (ev.y < ScreenInfo.getRealStatusBarHeight(launcher)) {
            LogUtils.i(TAG, "canInterceptTouch: touch StatusBar")
            return false
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "canInterceptTouch: true")
        }
        return true
    }

    /**
     * Returning true here means "ignore this gesture", not "handle it".
     */
    private fun checkTouchEvent(launcher: Launcher, ev: MotionEvent, downX: Int, downY: Int): Boolean {
        if (isTouchFromToggleBarArea() || isTouchToToggleStateToolbarArea(ev)) {
            LogUtils.i(TAG, "checkTouchEvent: isTouchFromToggleBarArea / isTouchToToggleStateToolbarArea")
            return true
        }

        // A first pointer id above 0 or two or more pointers means a multi-touch gesture, which is
        // never turned into an align.
        if (ev.getPointerId(0) > 0 || ev.pointerCount >= 2) {
            LogUtils.i(TAG, "checkTouchEvent: ev.getPointerId > 0 || ev.pointerCount >= 2")
            return true
        }

        return if (launcher.guidePageManager.isGuideShowing) {
            LogUtils.i(TAG, "checkTouchEvent: isGuideShowing")
            true
        } else {
            //左右滑动页面、应卡时不触发拖拽、关闭、开关操作。 true表示当前触摸区域为左右滑动页面、应卡的区域
            WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(launcher, downX.toFloat(), downY.toFloat())
        }
    }

    private fun isTouchFromToggleBarArea(): Boolean {
        return launcher.toggleBarManager?.toggleBarRootViewRect?.contains(mDownX.toInt(), mDownY.toInt()) ?: false
    }

    private fun isTouchToToggleStateToolbarArea(ev: MotionEvent): Boolean {
        return launcher.toggleBarManager?.toggleStateToolbarRect?.contains(ev.x.toInt(), ev.y.toInt()) ?: false
    }

    private fun normalAreaDetect(ev: MotionEvent, downX: Int, downY: Int): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                mCanInterceptTouch = false
                if (checkTouchEvent(launcher, ev, downX, downY)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "normalAreaDetect, checkTouchEvent false")
                    }
                    return false
                }
                // Distances are measured from the stored down point to the up point.
                var deltaX = abs(ev.x - downX)
                val deltaY = abs(ev.y - downY)
                // Forcing deltaX to 1 avoids dividing by zero, so a purely vertical swipe gives an
                // angle close to 90 degrees.
                if (deltaX == 0f) {
                    deltaX = 1f
                }
                val theta = atan((deltaY / deltaX).toDouble()).toFloat()
                if (theta > MAX_SWIPE_ANGLE) {
                    // Fallback threshold when the drag layer has no height yet: with slop 24 this
                    // gives 144 px.
                    var touchSlop = 6 * mScaledTouchSlop
                    val dragLayerHeight = launcher.dragLayer.height
                    if (dragLayerHeight > 0) {
                        // The threshold shrinks as the touch starts lower; the subtracted term
                        // uses integer division. With slop 24 and height 2400, a swipe from y=0
                        // needs 300 px, from y=1200 needs 300 - 60 = 240 px, and from the bottom
                        // needs 180 px.
                        touchSlop = ((SCREEN_HEIGHT_SCALE_RADIO * mScaledTouchSlop) - (5 * mScaledTouchSlop * downY / dragLayerHeight)).toInt()
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "normalAreaDetect, touchSlop = $touchSlop, theta = $theta, deltaX = $deltaX, deltaY = $deltaY")
                    }
                    // A downward swipe past the threshold aligns with true, an upward one with
                    // false; shorter swipes do nothing.
                    if (ev.y - downY > touchSlop) {
                        launcher.workspace.singlePageAlign(true)
                    } else if (ev.y - downY < -touchSlop) {
                        launcher.workspace.singlePageAlign(false)
                    }
                }
            }
        }
        // Always returns false, so other controllers and views still receive every event.
        return false
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each ACTION_DOWN re-evaluates eligibility, so a rejected gesture stays ignored
                // until the next down.
                mCanInterceptTouch = canInterceptTouch(ev)
                if (!mCanInterceptTouch) {
                    LogUtils.i(TAG, "!mCanInterceptTouch")
                    return false
                } else {
                    mDownX = ev.x
                    mDownY = ev.y
                }
            }
        }
        return if (mCanInterceptTouch) {
            normalAreaDetect(ev, mDownX.toInt(), mDownY.toInt())
        } else false
    }

    /**
     * Never intercepts, so this touch callback has nothing to handle.
     */
    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
