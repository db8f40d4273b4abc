package com.android.launcher3.stack.view.edit

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.util.ViewSpringAnimationHelper
import kotlin.math.hypot

/**
 * Turns raw touch events into a delayed press-shrink effect and a long-click callback. A null
 * mView skips haptics and animations, a null mOriginalScale skips the shrink and restores, and a
 * long-click predicate returning false drops the event.
 */
class StackEditLongClickHelper(
    private val mView: View? = null,
    private val mOriginalScale: Float? = null,
    private val mDraggingScale: Float? = null,
    private val mIsCheckLauncherLocked: Boolean = true,
    private val mAnimationHelper: StackEditAnimationHelper,
    private val mIsLongClickAllowed: (() -> Boolean)? = null,
    private val mOnLongClickEvent: () -> Unit
) {
    companion object {
        const val TAG = "StackEditLongClickHelper"

        // Movement in pixels beyond which the long press effect is cancelled.
        const val SCROLL_THRESHOLD = 15f

        /**
         * Delay before the shrink effect starts; it is also added in front of the long-click
         * timeout, so the press always shrinks before the long click fires.
         */
        const val WAIT_SCROLL_DELAY = 70L
        /**
         * Multiplied by the original scale, so an original scale of 1.0 shrinks to 0.95.
         */
        const val ZOOM_OUT_SCALE_VALUE = 0.95f
        const val MSG_LONG_PRESS_EFFECT = 1
        const val MSG_LONG_CLICK_EVENT = 2
    }

    /**
     * Bound to the main looper, so both delayed messages are handled on the UI thread, where view
     * animation and haptics run.
     */
    private val mHandler: Handler
    private val mLongClickTimeout: Long

    private var mDownX = 0f
    private var mDownY = 0f

    /**
     * Set only when the long-click message is handled and allowed; either cancel method clears it.
     */
    private var mHasPerformedLongPress = false
    /**
     * While true, onTouchEvent ignores every event, but messages already posted are not removed by
     * disable.
     */
    private var mDisabled = false

    init {
        mLongClickTimeout = ViewConfiguration.getLongPressTimeout().toLong()
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_LONG_PRESS_EFFECT -> {
                        if (mOriginalScale != null) {
                            startZoomAnimation(mOriginalScale)
                        }
                    }

                    MSG_LONG_CLICK_EVENT -> {
                        // A null predicate allows the click; a false result returns before the
                        // flag is set, so no haptic, scale change or callback happens.
                        if (mIsLongClickAllowed?.invoke() == false) {
                            return
                        }
                        mHasPerformedLongPress = true
                        mView?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                        if (mIsCheckLauncherLocked) {
                            // When the launcher is locked, the view springs back to its original
                            // scale and the callback is not run; otherwise it settles at the
                            // dragging scale and then the callback runs.
                            if (LauncherSettingsUtils.checkLauncherLockedAndToast(CommonUtils.getLauncher())) {
                                // 桌面已锁定，恢复到原始缩放
                                if (mOriginalScale != null) {
                                    startRestoreAnimation(mOriginalScale)
                                }
                            } else {
                                // 卡片正常动画
                                if (mDraggingScale != null) {
                                    startRestoreAnimation(mDraggingScale)
                                }
                                mOnLongClickEvent.invoke()
                            }
                        } else {
                            mOnLongClickEvent.invoke()
                        }
                    }

                    else -> Log.e(TAG, "Unknown message $msg")
                }
            }
        }
    }

    private fun startZoomAnimation(originalScale: Float) {
        mView?.let {
            mAnimationHelper.animateSpringScaleTo(
                it,
                ZOOM_OUT_SCALE_VALUE * originalScale,
                StackEditAnimationHelper.StackSpringType.LONG_PRESS_EFFECT
            )
        }
    }

    private fun startRestoreAnimation(restoreScale: Float) {
        mView?.let {
            mAnimationHelper.animateSpringScaleTo(
                it,
                restoreScale,
                StackEditAnimationHelper.StackSpringType.LONG_PRESS_EFFECT
            )
        }
    }

    fun disable() {
        mDisabled = true
    }

    fun enable() {
        mDisabled = false
    }

    /**
     * Besides removing the pending message, this also resets getHasPerformedLongPress to false.
     */
    fun cancelLongPressEffect() {
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false
        }
        mHandler.removeMessages(MSG_LONG_PRESS_EFFECT)
    }

    fun cancelLongClickEvent() {
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false
        }
        mHandler.removeMessages(MSG_LONG_CLICK_EVENT)
    }

    fun cancelAnim() {
        mView?.let {
            mAnimationHelper.cancelViewSpringAnim(it, ViewSpringAnimationHelper.SPRING_SCALE)
        }
    }

    /**
     * Removes both pending messages before stopping the scale spring, so no queued message can
     * start a new animation after teardown.
     */
    fun onDestroy() {
        cancelLongPressEffect()
        cancelLongClickEvent()
        cancelAnim()
    }

    fun getHasPerformedLongPress(): Boolean {
        return mHasPerformedLongPress
    }

    fun onTouchEvent(event: MotionEvent) {
        if (!mDisabled) {
            // The action is masked so that pointer-index bits on multi-touch events do not stop
            // the cases from matching.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates are used, so a view moving under the finger does not
                    // change the measured distance.
                    mDownX = event.rawX
                    mDownY = event.rawY
                    // Each cancel runs before its re-post, so repeated DOWN events never leave two
                    // copies of a message queued.
                    cancelLongPressEffect()
                    mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_LONG_PRESS_EFFECT),
                        WAIT_SCROLL_DELAY
                    )
                    cancelLongClickEvent()
                    // The long click fires after the wait plus the system timeout; with a 400 ms
                    // timeout it arrives 470 ms after DOWN.
                    mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_LONG_CLICK_EVENT),
                        WAIT_SCROLL_DELAY + mLongClickTimeout
                    )
                }

                MotionEvent.ACTION_MOVE -> {
                    // Straight-line distance from the down point; a move of 9 px across and 12 px
                    // down gives exactly 15, which is not beyond the strict threshold.
                    val diffDis = hypot(event.rawX - mDownX, event.rawY - mDownY)
                    if (diffDis > SCROLL_THRESHOLD) {
                        cancelLongPressEffect()
                        if (mOriginalScale != null) {
                            startRestoreAnimation(mOriginalScale)
                        }
                    }
                }

                // Restores the original scale even when the long click has already run and the
                // view had settled at the dragging scale.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    cancelLongPressEffect()
                    if (mOriginalScale != null) {
                        startRestoreAnimation(mOriginalScale)
                    }
                }
            }
        }
    }
}
