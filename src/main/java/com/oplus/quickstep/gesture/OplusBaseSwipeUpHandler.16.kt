package com.oplus.quickstep.gesture

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.android.launcher3.LauncherAppState
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.AppToOverviewAnimationProvider
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.ActivityInitListener
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import kotlin.math.abs

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>>(
    gestureState: GestureState?,
    activityInitListener: ActivityInitListener<*>?,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    recentsAnimationDeviceState: RecentsAnimationDeviceState?,
    taskAnimationManager: TaskAnimationManager?,
    useSyncRotationParams: Boolean
) : AbsSwipeUpHandler<T, Q, S>(
    gestureState,
    activityInitListener,
    touchTimeMs,
    continuingLastGesture,
    recentsAnimationDeviceState,
    taskAnimationManager,
    useSyncRotationParams
), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    private var hasTriggerPanelTransitionControllerStarted = false
    private var isSplitAndFloatTriggerPanel = false

    private var triggerPanel: OplusBaseTriggerPanelView? = null
    private var mWrapperVelocity = PointF()

    private var triggerPanelTransitionController: AnimatorPlaybackController? = null
    private var canSupportedRapidReaction: Boolean? = null
    private fun updateLayoutRotation() {
        if (SystemAutoRotateHelper.INSTANCE.get().supportChangeOrientation() && mRecentsView != null) {
            // Returns early when no launcher app state, model or launcher exists yet.
            LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
            val recentsViewRotation = mRecentsView?.pagedOrientationHandler?.rotation ?: 0
            val orientationHandlerRotation = mRecentsView?.pagedViewOrientedState?.orientationHandler?.rotation ?: 0
            LogUtils.d(
                TAG,
                "animateToProgressInternal: recentsViewRotation: $recentsViewRotation, orientationHandlerRotation: $orientationHandlerRotation"
            )

            val systemAutoRotateHelper = SystemAutoRotateHelper.INSTANCE.get()
            val topTaskInfo = mGestureState.runningTask
            // Portrait apps that disable orientation force layout rotation 0 while keeping the
            // display rotation. Equal rotations skip the update and the simulator sync below.
            if (systemAutoRotateHelper.isPortraitAppDisableOrientation(topTaskInfo?.topTask?.topActivityInfo)) {
                mRecentsView?.let {
                    val displayRotation = it.pagedViewOrientedState?.displayRotation ?: 0
                    it.setLayoutRotation(0, displayRotation)
                }
            } else {
                if (recentsViewRotation == orientationHandlerRotation) {
                    return
                }
                mRecentsView?.let {
                    val displayRotation = it.pagedViewOrientedState?.displayRotation ?: 0
                    it.setLayoutRotation(recentsViewRotation, displayRotation)
                    // Translation is cleared after a layout rotation change so the old offset does
                    // not carry into the new orientation.
                    it.translationX = 0f
                    it.translationY = 0f
                }
            }
            updateTaskViewSimulatorOrientationState()
        }
    }

    private fun updateTaskViewSimulatorOrientationState() {
        val recentsViewRotation = mRecentsView?.pagedOrientationHandler?.rotation ?: 0
        val simulatorRotation =
            mRemoteTargetHandles?.get(0)?.taskViewSimulator?.orientationState?.orientationHandler?.rotation ?: 0
        // Only the first remote handle's rotation is compared, but every handle gets the recents
        // view orientation state. The scale pivot is then recomputed for that state.
        if (recentsViewRotation != simulatorRotation) {
            LogUtils.d(TAG, "updateTaskViewSimulatorOrientationState:$recentsViewRotation")
            runActionOnRemoteHandles {
                it.taskViewSimulator.orientationState = mRecentsView?.pagedViewOrientedState
            }
            AppToOverviewAnimationProvider.setRunningTaskViewScalePivot(true, recentsView, this)
        }
    }

    private fun updateTriggerPanelTransitionProgress() {
        if (hasTriggerPanelTransitionControllerStarted) {
            return
        }
        // Nothing to drive unless the panel is split-and-float or a rapid-reaction or one-putt
        // mode is supported. A null from either support check does not count as false, so it does
        // not return here.
        if (!isSplitAndFloatTriggerPanel && (getCanSupportedRapidReaction() == false && getCanSupportedOnePutt() == false)) {
            return
        }
        // While pending apply data exists, the panel is driven only for hidden packages. A missing
        // running task or top task stops the update.
        if (!isNonPendingApplyData()) {
            if (mGestureState.runningTask == null || mGestureState.runningTask.topTask == null) {
                LogUtils.d("", TAG, "mGestureState.runningTask:${mGestureState.runningTask}")
                return
            }
            val taskKey = Task.TaskKey(mGestureState.runningTask.topTask)
            if (!OplusPrivacyManager.getInstance().isHiddenPkg(taskKey.packageName, taskKey.userId)) {
                return
            }
            LogUtils.i("", TAG, "HiddenPkg: ${taskKey.packageName}")
        }
        val currentShift = mCurrentShift.value
        // Progress is the shift scaled by the drag length factor. For example, a shift of 0.6 with
        // a factor of 2 gives a play fraction of 0.3.
        val progress = currentShift / mDragLengthFactor
        // Horizontal offset follows the recents scroll only while it handles move events. The
        // negated scrollOffset is the fallback when the view is not an OplusRecentsViewImpl.
        mRecentsView?.let {
            if (it.isHandleMoveEvent()) {
                // Prefer the trigger-specific scroll offset when the view provides one
                (it as? OplusRecentsViewImpl)?.let { recentsViewImpl ->
                    triggerPanel?.updateHorizontalOffset(recentsViewImpl.getScrollOffsetForTrigger(true))
                } ?: triggerPanel?.updateHorizontalOffset(-(mRecentsView?.scrollOffset ?: 0))
            }
        }
        triggerPanelTransitionController?.setPlayFraction(progress)
        setStatusBarHiddenIfNeed(mCurrentShift.value)
    }

    private fun wrapRapidReactionAnimator(controller: OplusRapidReactionAnimator): SwipeUpAnimationLogic.RunningWindowAnim {
        return object : SwipeUpAnimationLogic.RunningWindowAnim {
            override fun end() {
                controller.end()
            }

            override fun cancel() {
                controller.cancel()
            }
        }
    }

    private fun useWrapperVelocity(currentWrapperVelocity: Float): Boolean {
        // Speeds below 6 in magnitude never use the wrapper velocity. The stored velocity is used
        // only when its y component is negative.
        if (abs(currentWrapperVelocity) < 6f) {
            return false
        }
        val preWrapperVelocity = mWrapperVelocity
        if (preWrapperVelocity.y >= 0) {
            return false
        }
        LogUtils.i("", TAG, "use wrapper velocity: $preWrapperVelocity")
        return true
    }

    fun alignRunningTaskView() {
        // Copies the simulator's thumbnail rect into a new RectF, so later conversion works on the
        // copy. It is null when the simulator hides its surface or no remote handle exists.
        val recentsView = mRecentsView
        val thumbnailRectF = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }
            ?.thumbnailPositionAfterMatrix
            ?.let { RectF().apply { set(it) } }
        // The rect is passed on only when convertLandscapeWindowRectToPortrait returns true;
        // otherwise alignment gets null.
        AppSwipeToRecentContinuationHelper.alignRunningTaskView(
            recentsView,
            thumbnailRectF.takeIf {
                AppSwipeToRecentContinuationHelper.convertLandscapeWindowRectToPortrait(
                    thumbnailRectF,
                    mDp,
                    recentsView?.mOrientationHandler
                )
            }
        )
    }

    fun alignThumbnailViewOnFrame(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        isMaxTranslationZ: Boolean,
        curDisplayWindowRectF: RectF
    ): Boolean {
        if (recentsView == null || isMaxTranslationZ || taskView == null) {
            return false
        }
        var baseTaskViewIndex = recentsView.indexOfChild(taskView)
        // Index 0 has no preceding child to compare against, and -1 means the task view is not a
        // child, so both return false.
        if (baseTaskViewIndex <= 0) {
            return false
        }
        var baseTaskView = recentsView.getTaskViewAt(--baseTaskViewIndex) ?: return false
        val baseBound = Rect()
        baseTaskView.getBoundsOnScreen(baseBound)

        val endingRectRounded = Rect()
        // Rounds the float window rect to integers so it can be tested against the integer screen
        // bounds of the previous task view.
        curDisplayWindowRectF.round(endingRectRounded)
        // On overlap the running task view is aligned to the window rect. Without overlap its
        // alignment params are reset, so a stale offset from an earlier frame is not kept.
        return Rect.intersects(endingRectRounded, baseBound).also {
            when (it) {
                true -> AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, curDisplayWindowRectF, taskView)
                else -> taskView.resetAlignmentParams()
            }
        }
    }

    internal fun animateToNewEndTargetForTileCardFirst() {
        // Ends at NEW_TASK using the tap-to-new-task duration instead of a velocity-based
        // duration.
        animateToNewEndTarget(GestureState.GestureEndTarget.NEW_TASK, getTapToNewTaskDuration())
    }
}
