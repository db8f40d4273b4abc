/*
 * Drives the stack-layout swipe on a recents task card: vertical pull-down animation, press scale,
 * header and clear-button visibility, and locking or unlocking the app by pulling down far enough.
 * Every override first calls the superclass and returns early when the stack flag is off, except
 * onTaskViewDragEnd, which ends the pull-down animator before that check. onDragStart records the
 * start time and displacement, starts the press scale animations and creates the pull-down
 * animator. Each onDrag passes displacement plus mPullDownDisplaceShift to
 * continueDragAnimForStack. On release, onDragEnd decides lock or unlock and onTaskViewDragEnd
 * plays a reset animation whose leftover translation a following drag adopts as its shift.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.ValueAnimator
import android.view.Surface

import com.android.common.util.VibrationUtils
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.applock.Reason
import com.oplus.quickstep.applock.Result
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.events.ui.UpdateLockViewEvent
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.math.abs

abstract class OplusStackTaskViewTouchCtrl<T : BaseDraggingActivity>(activity: T) :
    OplusTaskViewTouchControllerImpl<T>(activity) {

    companion object {
        /**
         * Delay in ms before the dragged card's header is shown again after a drag that does not
         * end the task.
         */
        private const val SHOW_HEADER_TIMEOUT = 40L
        /**
         * Landscape pull distance the displacement must pass, in the rotation-specific direction,
         * before release toggles the app lock.
         */
        private const val PULL_DOWN_LOCK_DISTANCE_LANDSCAPE = 100.0f
        private const val PULL_DOWN_LOCK_DISTANCE_PORTRAIT = 200.0f
        private const val TAG = "OplusStackTaskViewTouchCtrl"
    }

    /**
     * Pull-down animator; continueDragAnimForStack drops and recreates it when the drag goes up,
     * and clearState cancels and clears it.
     */
    private var mStackPagePullDownAnim: ValueAnimator? = null
    /**
     * Translation left over from an interrupted reset animation, added to later drag displacements
     * so the card does not jump; reset to 0 in onCurrentAnimationEnd.
     */
    private var mPullDownDisplaceShift = 0.0f
    private var mPullDownResetAnimation: AnimatorPlaybackController? = null
    /**
     * -1 means no velocity sample is pending; set in onDragStart and cleared after the first
     * velocity is used.
     */
    private var mDragStartTime = -1L
    private var mDragStartDisplacement = 0.0f
    /**
     * Last raw displacement from onDrag, read by shouldLock on release.
     */
    private var mDisplacement = 0.0f

    /**
     * Posted in onTaskViewDragEnd and removed in onDragStart, so a new drag cancels a pending
     * header show.
     */
    private val mShowHeaderRunnable = Runnable {
        (mTaskBeingDragged as? OplusTaskViewImpl)?.makeTaskHeaderShown()
    }

    private val mIsStack: Boolean
        get() = OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable)

    override fun onDrag(displacement: Float): Boolean {
        val res = super.onDrag(displacement)
        if (!mIsStack) {
            return res
        }

        // Stored before the mAllowAnimationRun check so the lock decision still sees the latest
        // displacement when animations are suppressed.
        mDisplacement = displacement

        if (!mAllowAnimationRun) {
            return true
        }
        LogUtils.d(TAG, "onDrag, displacement: $displacement")
        continueDragAnimForStack(displacement + mPullDownDisplaceShift)
        return true
    }

    override fun onDragEnd(v: Float) {
        super.onDragEnd(v)
        if (!mIsStack) {
            return
        }

        val mOplusLockManager = OplusLockManager.getInstance()
        // Any null in the chain yields false, so nothing is locked or unlocked.
        val toDismiss = mRecentsView?.pagedOrientationHandler?.rotation?.let {
            shouldLock(it)
        } ?: false
        //判定上锁还是解锁
        if (toDismiss) {
            if (mOplusLockManager.isAppsExistLocking(mTaskBeingDragged)) {
                //下拉可以解锁
                unLockCard()
            } else {
                //下拉可以上锁
                lockCard()
            }
        }
    }

    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        super.onDragStart(start, startDisplacement)
        if (!mIsStack) {
            return
        }

        LogUtils.i(TAG, "onDragStart")
        (mTaskBeingDragged as? OplusStackTaskView)?.removeLongPressedCallback()
        // Start time and displacement give the velocity sample computed on the next drag update.
        mDragStartTime = System.currentTimeMillis()
        mDragStartDisplacement = startDisplacement
        startDragScaleAnim(true)
        createPullDownAnim(startDisplacement)
        mRecentsView.removeCallbacks(mShowHeaderRunnable)
    }

    override fun onTaskViewDragEnd(v: Float, goingToEnd: Boolean, animationDuration: Long) {
        // Runs even when the stack flag is off, so a running pull-down animator is always finished
        // at release.
        mStackPagePullDownAnim?.end()
        if (!mIsStack) {
            return
        }

        startDragScaleAnim(false)
        (mTaskBeingDragged as? OplusStackTaskView)?.mIsPressedOrDragged = false
        mRecentsView.createClearBtnAnimationAsStack(true)?.start()
        if (!goingToEnd) {
            // Only a card that stays in the list gets its header back, after SHOW_HEADER_TIMEOUT.
            mRecentsView.postDelayed(mShowHeaderRunnable, SHOW_HEADER_TIMEOUT)
        }

        val curTranslate = mTaskBeingDragged.secondarySnapshotDownTransProperty.get(
            mTaskBeingDragged
        )

        if (mCurrentAnimationIsGoingUp) {
            if (goingToEnd) {
                mCurrentAnimation.target.interpolator = Interpolators.ACCEL

                (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHideWithoutAnimation()
            }
            mRecentsView.mIsDismissAnimRunning = false
            // A dismiss going up with no pull-down translation needs no reset animation.
            if (curTranslate == 0.0f) {
                return
            }
        }
        if (mTaskBeingDragged == null) {
            return
        }

        // Reset duration scales with the layer size, e.g. a secondary dimension of 1080 gives
        // 2160.
        val duration =
            (mRecentsView.pagedOrientationHandler.getSecondaryDimension(mActivity.dragLayer) * 2).toLong()
        val pullDownResetAnim =
            mRecentsView.createTaskPullDownResetAnim(mTaskBeingDragged, duration)
        val endValue = if (mCurrentAnimation != null) {
            // Example: mEndDisplacement 500 at progress fraction 0.4 gives 200; a fraction of 0
            // falls back to 500 so the reset never targets zero.
            val curValue = mEndDisplacement * mCurrentAnimation!!.progressFraction
            if (curValue == 0f) {
                mEndDisplacement
            } else {
                curValue
            }
        } else {
            mEndDisplacement
        }
        if (endValue == 0.0f) {
            LogUtils.d(TAG, "onTaskViewDragEnd, unexpected value:$mEndDisplacement")
        }
        // Kept so a drag starting before this finishes can cancel it and adopt its translation in
        // createPullDownAnim.
        mPullDownResetAnimation = pullDownResetAnim?.createPlaybackController()
        mPullDownResetAnimation?.startWithVelocity(
            mActivity,
            true,
            v,
            endValue,
            animationDuration
        )
    }

    override fun clearState() {
        super.clearState()
        mStackPagePullDownAnim?.cancel()
        mStackPagePullDownAnim?.removeAllUpdateListeners()
        mStackPagePullDownAnim = null
    }

    override fun onCurrentAnimationEnd(wasSuccess: Boolean, taskId: Int) {
        super.onCurrentAnimationEnd(wasSuccess, taskId)
        mPullDownDisplaceShift = 0.0f
        mDragStartTime = -1L
    }

    /**
     * Runs the c() of every press/drag animation the card already holds, replaces them with new
     * ones for the pressed or released state and calls p() on each.
     */
    private fun startDragScaleAnim(isPressed: Boolean) {
        (mTaskBeingDragged as? OplusStackTaskView)?.mPressOrDragAnimations?.forEach {
            it.c()
        }

        val animations =
            mRecentsView.createDragScaleAnimAsStack(mTaskBeingDragged, isPressed)

        (mTaskBeingDragged as? OplusStackTaskView)?.mPressOrDragAnimations = animations
        animations.forEach {
            it.p()
        }
    }

    /**
     * velocity -1 means no sample, so only the header/clear-button changes are skipped. Slow
     * downward drags hide the clear button and the header; upward drags hide the header, quickly
     * when speed exceeds the dimension threshold. Resetting mDragStartTime restricts this to the
     * first update after drag start.
     */
    private fun animateIconsDismissForStack(displacement: Float, velocity: Float) {
        val velocityThreshold =
            mRecentsView.resources.getDimensionPixelSize(R.dimen.default_task_drag_velocity_animate_icon)
        val goingUpOrLeft = mRecentsView.mOrientationHandler.isGoingUp(displacement, mIsRtl)
        if (velocity != -1f && velocity < velocityThreshold && !goingUpOrLeft) {
            mRecentsView.createClearBtnAnimationAsStack(false)?.start()
            (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHidden()
        } else if (goingUpOrLeft && velocity != -1f) {
            val quick = (abs(velocity) > velocityThreshold)
            LogUtils.d(
                TAG,
                "animateIconsDismissForStack, velocity: " +
                        "${abs(velocity)}, velocityThreshold: $velocityThreshold, quick: $quick"
            )
            if (quick) {
                (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderQuickHidden()
            } else {
                (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHidden()
            }
        }
        mDragStartTime = -1L
    }

    private fun createPullDownAnim(displacement: Float) {
        // A reset still running means this drag interrupts it: its current snapshot translation
        // becomes the shift and the reset is cancelled.
        if (mPullDownResetAnimation != null) {
            mPullDownDisplaceShift =
                mTaskBeingDragged.secondarySnapshotDownTransProperty.get(
                    mTaskBeingDragged
                )
            mPullDownResetAnimation?.dispatchOnCancel()
            mPullDownResetAnimation = null
        }
        if (mTaskBeingDragged == null) {
            return
        }
        mStackPagePullDownAnim =
            mRecentsView.createTaskPullDownAnimationAsStack(
                mTaskBeingDragged,
                displacement + mDisplacementShift + mPullDownDisplaceShift
            )
        mStackPagePullDownAnim?.start()
    }

    private fun continueDragAnimForStack(displacement: Float) {
        if (!mIsStack) {
            return
        }

        var velocity = -1.0f
        if (mDragStartTime != -1L) {
            // Elapsed time in seconds, e.g. 200 ms gives 0.2 for a shift measured from
            // mDragStartDisplacement.
            val duration = (System.currentTimeMillis() - mDragStartTime) / 1000.0f
            val shiftPosition = displacement - mDragStartDisplacement
            velocity = mRecentsView.mOrientationHandler.getDragVelocity(
                shiftPosition, duration, Utilities.isRtl(mRecentsView.resources)
            )
        }
        // Going up discards the pull-down animator, and the null check below immediately rebuilds
        // it from the current displacement.
        if (mRecentsView.mOrientationHandler.isGoingUp(displacement, mIsRtl)) {
            mStackPagePullDownAnim?.cancel()
            mStackPagePullDownAnim?.removeAllUpdateListeners()
            mStackPagePullDownAnim = null
        }

        if (mStackPagePullDownAnim == null) {
            createPullDownAnim(displacement)
        }
        // Equal start and end values hold the animator at the current displacement plus
        // mDisplacementShift.
        mStackPagePullDownAnim?.setFloatValues(
            displacement + mDisplacementShift,
            displacement + mDisplacementShift
        )
        animateIconsDismissForStack(displacement, velocity)
        // A running animator already tracks the new values, so it is not restarted and the flag
        // below is not touched.
        if (mStackPagePullDownAnim != null && mStackPagePullDownAnim!!.isRunning()) {
            return
        }
        mStackPagePullDownAnim?.start()
        val recentsView = mRecentsView
        if (recentsView is OplusRecentsViewImpl<*, *> &&
            recentsView.isDraggingStateOrAnimatingToOverview()
        ) {
            RecentsViewAnimUtil.isHomeToRecentRunningWithTaskSwipe = true
        }
    }

    /**
     * Example: portrait needs more than 200; at ROTATION_90 left-to-right, -150 passes because it
     * is below -100, while RTL reverses the sign for both landscape rotations.
     */
    private fun shouldLock(rotation: Int): Boolean {
        return when (rotation) {
            Surface.ROTATION_90 -> {
                if (mIsRtl) {
                    mDisplacement > PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                } else {
                    mDisplacement < -PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                }
            }
            Surface.ROTATION_270 -> {
                if (mIsRtl) {
                    mDisplacement < -PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                } else {
                    mDisplacement > PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                }
            }
            else -> {
                mDisplacement > PULL_DOWN_LOCK_DISTANCE_PORTRAIT
            }
        }
    }

    /**
     * Returns true unless lockApp gives Result.True or the lock-count limit is reached while
     * isFromAppFeature is set; an exception leaves it true and is only logged. handleLockFail
     * receives every result.
     */
    private fun lock(task: Task): Boolean {
        var lockFail = true
        val exception = runCatching {
            OplusLockManager.getInstance().run {
                val taskKey = task.key
                LogUtils.i(
                    "",
                    TAG, "lock(), ${taskKey.packageName}#${taskKey.id}#${taskKey.userId}"
                )
                lockApp(taskKey.packageName, taskKey.userId, taskKey.baseIntent)
            }.also {
                if (it is Result.True ||
                    (it?.reason == Reason.LOCKED_COUNT_REACHED_LIMIT && OplusLockManager.isFromAppFeature)
                ) {
                    lockFail = false
                }
                OplusLockManager.handleLockFail(it)
            }
        }.exceptionOrNull()
        exception?.let {
            LogUtils.e(
                "",
                TAG, "lock app error = ${it.message}", it
            )
        }
        return lockFail
    }

    private fun lockCard() {
        if (mTaskBeingDragged == null) {
            return
        }

        val task = mTaskBeingDragged.task ?: return
        // Embedded tasks go through the card's embedded ruler instead of OplusLockManager.
        val result = if (task.hasEmbedded) {
            mTaskBeingDragged.embeddedRuler.onClickLockShortcut()
        } else {
            lock(task)
        }
        // A true result posts UpdateLockViewEvent; false vibrates and records operation "2" for
        // the task's package.
        if (result) {
            EventBus.getDefault()?.post(UpdateLockViewEvent())
        } else {
            // send vibration feedback
            vibrationOnTaskCardPullAndLock()
            RecentStatisticsRecorder.updateOperateTaskRecord(
                "2",
                RecentStatisticsRecorder.getPackageNameByTask(task)
            )
        }
    }

    private fun vibrationOnTaskCardPullAndLock() {
        val context = mTaskBeingDragged.context
        VibrationUtils.vibrate(context, 1, 65)
    }

    private fun unLockCard() {
        if (mTaskBeingDragged == null) {
            return
        }

        val mOplusLockManager = OplusLockManager.getInstance()
        val task = mTaskBeingDragged.task ?: return
        // With the PocketStudio feature the embedded ruler unlocks; otherwise OplusLockManager
        // unlocks by package and user, skipped when the task key is null.
        if (PocketStudioLocal.hasFeature) {
            mTaskBeingDragged.embeddedRuler.onClickUnLockShortcut()
        } else {
            val taskKey = task.key
            if (taskKey != null) {
                mOplusLockManager.unlockApp(false, true, taskKey.packageName, taskKey.userId)
            }
        }

        // send vibration feedback
        vibrationOnTaskCardPullAndLock()
    }
}
