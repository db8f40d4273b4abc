/*
 * Tracks how far the app opening, app closing and recents swipe window animations have got, so
 * that a new animation can tell whether it interrupts an earlier one and where it should start.
 * Animation code pushes progress in through the update and set methods. getWindowAnimStartProgress
 * compares the task and icon with the ones it recorded last time, and isInterruptAnimation checks
 * whether any progress is still mid-way. All callers share this state through the singleton, and
 * only the opening and closing progress fields are volatile. A handler on the main thread also
 * runs a view-reset runnable 500 ms after it is requested, unless it is cancelled first.
 */
package com.android.launcher3.anim

import android.graphics.Point
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.android.launcher3.model.data.ItemInfo
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SingletonHolder

class RemoteAnimInterrupter private constructor() {
    /**
     * Filled by updateCurrentRectF, and the getter hands out this same instance, so callers see
     * every later update.
     */
    private var mCurrentRectForOpening: RectF = RectF()
    @Volatile
    private var mOpeningAnimProgress: Float = -1f
    private var mSwipeSceneAnimaProgress: Float = 1f
    /**
     * Int.MIN_VALUE means no task has been recorded yet.
     */
    private var mAnimatingTargetTaskId: Int = Int.MIN_VALUE
    private var mViewInfoId: Int = Int.MIN_VALUE
    private var mIsOpeningWindowAnim: Boolean = false
    private var mResetViewRunner: Runnable? = null
    /**
     * While this is null, the next icon-launched call records its position instead of treating the
     * launch as an interruption.
     */
    private var mViewPosition: Point? = null
    @Volatile
    private var mClosingAnimProgress: Float = 1f
    private var mWindowAnimatorSet: java.lang.ref.WeakReference<android.animation.Animator>? = null

    /**
     * Bound to the main looper, so the reset runnable runs on the UI thread whichever thread
     * called setDelayResetView.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // 10001 is the code that setDelayResetView posts.
            if (msg.what == 10001) {
                LogUtils.i(TAG, "reset view state run")
                if (mResetViewRunner != null) {
                    mResetViewRunner!!.run()
                }
                // Clearing the runner after it runs means a later message with the same code finds
                // nothing to run.
                mResetViewRunner = null
            }
        }
    }

    fun cancelResetView() {
        // Dropping the runner together with the queued message means a message that is already
        // being dispatched also finds nothing to run.
        mResetViewRunner = null
        if (mHandler.hasMessages(10001)) {
            mHandler.removeMessages(10001)
        }
    }

    fun getWindowAnimStartProgress(
        appTargets: Array<RemoteAnimationTargetCompat>,
        iconView: View?,
        isOpening: Boolean
    ): Float {
        // Opening animations look at the opening target (mode 0), closing ones at the closing target (mode 1)
        val mode = if (isOpening) 0 else 1
        // If several targets have the mode, the last one wins, and -1 remains when none match.
        var taskId = -1
        for (target in appTargets) {
            if (target.mode == mode) {
                taskId = target.taskId
            }
        }
        // Without an ItemInfo tag there is nothing to compare, so the call records the task,
        // resets, and returns 0.
        if (iconView == null || iconView.tag !is ItemInfo) {
            LogUtils.d(TAG, "Icon info not match")
            mIsOpeningWindowAnim = isOpening
            mAnimatingTargetTaskId = taskId
        } else {
            mIsOpeningWindowAnim = isOpening
            val tag = iconView.tag as ItemInfo
            val viewPosition = mViewPosition
            if (viewPosition == null) {
                LogUtils.d(TAG, "Null position info")
                mAnimatingTargetTaskId = taskId
                mViewInfoId = tag.viewId
                mViewPosition = Point(tag.cellX, tag.cellY)
            } else if (taskId != mAnimatingTargetTaskId || mViewInfoId != tag.viewId || tag.cellX != viewPosition.x || tag.cellY != viewPosition.y) {
                mAnimatingTargetTaskId = taskId
                mViewInfoId = tag.viewId
                mViewPosition = Point(tag.cellX, tag.cellY)
            } else {
                // For example, opening while the close was at 0.3 returns 0.7, and closing while
                // opening progress is still -1 clamps it to 0 and returns 1.
                LogUtils.d(TAG, "animation interrupting")
                // Same task and icon: continue from where the reverse animation was interrupted
                return 1.0f - if (isOpening) mClosingAnimProgress else mOpeningAnimProgress.coerceAtLeast(0f)
            }
        }
        // Setting opening and closing progress to 1 makes isInterruptAnimation report no open or
        // close interruption until new updates arrive.
        reset()
        return 0f
    }

    fun getCurrentOpeningAnimRect(): RectF {
        return mCurrentRectForOpening
    }

    fun getOpeningWindowProgress(): Float {
        return mOpeningAnimProgress
    }

    /**
     * Returns true if any of the given types has progress strictly between 0 and 1; for example,
     * OPEN_ANIM at 0.4 gives true, while 0, 1 or -1 give false.
     */
    fun isInterruptAnimation(vararg types: AnimationType): Boolean {
        var isInterrupt = false
        for (animationType in types) {
            when (animationType) {
                AnimationType.OPEN_ANIM -> {
                    if (isInterrupt || mOpeningAnimProgress > 0f && mOpeningAnimProgress < 1f) {
                        isInterrupt = true
                    }
                }
                AnimationType.CLOSE_ANIM -> {
                    if (isInterrupt || mClosingAnimProgress > 0f && mClosingAnimProgress < 1f) {
                        isInterrupt = true
                    }
                }
                AnimationType.RECENT_ANIM -> {
                    if (isInterrupt || mSwipeSceneAnimaProgress > 0f && mSwipeSceneAnimaProgress < 1f) {
                        isInterrupt = true
                    }
                }
            }
        }
        LogUtils.d(
            "RemoteAnimInterrupter",
            "isInterruptAnimation: isInterrupt=" + isInterrupt + ", mOpeningAnimProgress=" + mOpeningAnimProgress + ", mClosingAnimProgress=" + mClosingAnimProgress + ", mSwipeSceneAnimaProgress=" + mSwipeSceneAnimaProgress
        )
        return isInterrupt
    }

    fun reset() {
        LogUtils.d(TAG, "Reset params")
        mOpeningAnimProgress = 1f
        mClosingAnimProgress = 1f
    }

    fun resetRecentsAnimProgress() {
        mSwipeSceneAnimaProgress = 1f
    }

    fun setDelayResetView(runner: Runnable) {
        mResetViewRunner = runner
        // Calling this again before the message fires replaces the runner, and the first message
        // to arrive runs the newest runner.
        mHandler.sendEmptyMessageDelayed(10001, 500)
    }

    /** The window animation that runs now, so that a new one can find and interrupt it. */
    fun setWindowAnimatorSet(animatorSet: android.animation.Animator?) {
        // A weak reference lets the animator be collected once nothing else holds it, after which
        // the getter returns null.
        mWindowAnimatorSet = if (animatorSet != null) java.lang.ref.WeakReference(animatorSet) else null
    }

    fun getWindowAnimatorSet(): android.animation.Animator? = mWindowAnimatorSet?.get()

    fun setSwipeSceneAnimaProgress(progress: Float) {
        mSwipeSceneAnimaProgress = progress
    }

    fun updateClosingWindowAnimProgress(progress: Float) {
        mClosingAnimProgress = progress
    }

    fun updateCurrentRectF(rectF: RectF) {
        mCurrentRectForOpening.set(rectF)
    }

    fun updateOpeningWindowAnimProgress(progress: Float) {
        mOpeningAnimProgress = progress
    }

    companion object INSTANCE :
        SingletonHolder<RemoteAnimInterrupter>(::RemoteAnimInterrupter) {
        private const val PROGRESS_DEFAULT = -1f
        private const val PROGRESS_END = 1f
        private const val PROGRESS_START = 0f
        private const val RESET_VIEWS = 10001
        private const val RESET_VIEWS_DELAY: Long = 500
        private const val TAG = "RemoteAnimInterrupter"

        @JvmStatic
        fun getInstance(): RemoteAnimInterrupter = get()
    }

    enum class AnimationType {
        OPEN_ANIM,
        CLOSE_ANIM,
        RECENT_ANIM
    }
}
