package com.oplus.quickstep.gesture

import android.graphics.PointF
import androidx.collection.g_2
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher3.R
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.inputconsumer.UnstashSwipeUpDetector
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.function.Predicate
import kotlin.math.abs

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>?, S : BaseState<S>> :
    AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    private var mUpPos: PointF? = null
    private var isPassedSwipeThresholdToHome: Boolean = false
    private val minProgressForOverviewInSwipeSide: Double

    /**
     * Works out which end target a swipe gesture lands on, based on velocity, thresholds and the
     * current page, and logs the result.
     */
    override fun calculateEndTarget(
        velocity: PointF?,
        endVelocity: Float,
        isFlingY: Boolean,
        isCancel: Boolean
    ): GestureEndTarget {
        // A transition started from the menu key always ends in recents, ahead of every other
        // check.
        if (transitionFromMenuKey) {
            return GestureEndTarget.RECENTS
        }
        // While the selection state is active, any gesture that is not cancelled ends at home.
        if (RecentsViewAnimUtil.isInSelected() && !isCancel) {
            DualBoolLogHelper.log(
                "calculateEndTarget return GestureEndTarget.HOME isInSelected=",
                RecentsViewAnimUtil.isInSelected(), ", isCancel=", isCancel, TAG
            )
            return GestureEndTarget.HOME
        }
        val isAllowGoingToNewTaskByTiltAngle: Boolean? =
            (getRecentsView() as? OplusRecentsViewImpl)?.isAllowGoingToNewTaskByTiltAngle()
        var runningTaskIndex = -1
        val goingToNewTask =
            if ((mRecentsView != null) && !PanoramaUtil.hasPanoramicWindow()) {
                runningTaskIndex = mRecentsView?.getTaskIndexForId(mGestureState.runningTaskId) ?: -1
                // A running task missing from the recents list still counts as index 0 when its
                // package is hidden by the privacy manager, so the page comparisons below have a
                // valid index to work with.
                if (runningTaskIndex < 0 && mGestureState.runningTask != null && mGestureState.runningTask?.topTask != null) {
                    val taskKey = Task.TaskKey(mGestureState.runningTask?.topTask)
                    if (OplusPrivacyManager.getInstance().isHiddenPkg(taskKey.packageName, taskKey.userId)) {
                        runningTaskIndex = 0
                    }
                }
                // Without animation targets and with the tilt angle not forbidding a new task, the
                // gesture is treated as going to a new task. A false tilt result forces the page
                // checks even without targets.
                if (hasTargets() || isAllowGoingToNewTaskByTiltAngle == false) {
                    // A running task that could not be found in recents never counts as going to a
                    // new task.
                    if (runningTaskIndex < 0) {
                        false
                    } else if (mRecentsView?.getNextPage() == runningTaskIndex) {
                        false
                    } else if (isAllowGoingToNewTaskByTiltAngle == false) {
                        mRecentsView?.getCurrentPage() != runningTaskIndex
                    } else {
                        true
                    }
                } else {
                    true
                }
            } else {
                false
            }
        val currentShift = getCurrentShiftValue()
        // The taskbar threshold asks for 80% of the shift, for example currentShift 0.5 stays
        // below it, while the normal threshold is reached at 0.14.
        val reachedOverviewThreshold: Boolean =
            if (!newOtherActivityConsumeForFlexibleWindow && isUseTaskbarOverviewThreshold(isFlingY)) currentShift >= 0.8f else currentShift >= 0.14f
        // Null when there is no recents view; the check below treats that null like a page change,
        // so overview is skipped.
        val snappingToDifferentPage: Boolean? =
            if (getRecentsView() != null) getRecentsView()?.getNextPage() != getRecentsView()?.getCurrentPage() else null
        val isXFling = ((velocity != null) && abs(velocity.x) > mContext.resources.getDimension(R.dimen.quickstep_fling_threshold_speed))
        val recentsView = mRecentsView
        val centeringOnRunningTask = ((recentsView != null) && (recentsView.destinationPage != recentsView.runningTaskIndex) && (recentsView.runningTaskIndex >= 0))
        val unstashSwipeUpDetector: UnstashSwipeUpDetector? = (mGestureState?.transientTaskbarUnstashSwipeUpDetector)
        val isTransientInterceptingAppSwipeToHome = ((mGestureState != null) && (unstashSwipeUpDetector != null) && unstashSwipeUpDetector.interceptingAppSwipeToHome() && TaskbarStateUtils.isTransientTaskbarPresent())
        var result: GestureEndTarget
        if (!isFlingY) {
            // With a slow or no vertical fling, an unknown page state or a pending page change is
            // enough to skip overview.
            val skipOverviewBecauseWasNotOnHome = goingToNewTask || (snappingToDifferentPage != false)
            result = if (isCancel) {
                GestureEndTarget.LAST_TASK
            } else if (mDeviceState.isFullyGesturalNavMode) {
                if (skipOverviewBecauseWasNotOnHome && isXFling) {
                    if (PanoramaUtil.supportPanoramicFold()) {
                        getEndTargetForTilingState()
                    } else {
                        GestureEndTarget.NEW_TASK
                    }
                } else if (mIsMotionPaused) {
                    // When paused and the tilt angle rules out recents, or the gesture uses three
                    // fingers, a shift below minProgressForOverviewInSwipeSide returns to the last
                    // task instead of recents.
                    if (((getRecentsView() as? OplusRecentsViewImpl)?.isAllowGoingToRecentByTiltAngle() == false) || mGestureState.isThreeFingerGesture) {
                        if (skipOverviewBecauseWasNotOnHome && !mGestureState.isThreeFingerGesture) {
                            GestureEndTarget.NEW_TASK
                        } else if (currentShift < this.minProgressForOverviewInSwipeSide) {
                            GestureEndTarget.LAST_TASK
                        } else {
                            GestureEndTarget.RECENTS
                        }
                    } else {
                        GestureEndTarget.RECENTS
                    }
                } else if (skipOverviewBecauseWasNotOnHome) {
                    if (PanoramaUtil.supportPanoramicFold()) {
                        getEndTargetForTilingState()
                    } else {
                        GestureEndTarget.NEW_TASK
                    }
                } else if (!reachedOverviewThreshold) {
                    GestureEndTarget.LAST_TASK
                } else if ((runningTaskIndex >= 0) && (mRecentsView?.getNextPage() == runningTaskIndex) && (mRecentsView?.getCurrentPage() != runningTaskIndex) && (isAllowGoingToNewTaskByTiltAngle != false)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            ("calculateEndTarget return " + "GestureEndTarget.LAST_TASK" + " runningTaskIndex=" + runningTaskIndex + ", nextPage=" + mRecentsView?.getNextPage() + ", CurrentPage=" + mRecentsView?.getCurrentPage())
                        )
                    }
                    GestureEndTarget.LAST_TASK
                } else {
                    GestureEndTarget.HOME
                }
            } else {
                // Outside fully gestural navigation, recents needs both the threshold and a
                // started gesture.
                if (reachedOverviewThreshold && mGestureStarted) {
                    GestureEndTarget.RECENTS
                } else if (goingToNewTask) {
                    GestureEndTarget.NEW_TASK
                } else {
                    GestureEndTarget.LAST_TASK
                }
            }
        } else {
            // A negative endVelocity means the fling is heading up.
            val projectedEndAbove = endVelocity < 0
            // This only counts as a fling to the next page when the horizontal speed beats the
            // vertical one. It relies on velocity being non-null whenever isFlingY is true.
            val flingToRightPage = goingToNewTask && (abs(velocity!!.x) > abs(endVelocity))
            result = if (mDeviceState.isFullyGesturalNavMode && projectedEndAbove) {
                // When the transient taskbar catches the swipe home, the gesture goes back to the
                // app it started from, which is the new task if the previous gesture went to one.
                if (isTransientInterceptingAppSwipeToHome) {
                    if ((mGestureState as? OplusGestureState)?.isPreviousGestureToNewTask == true) {
                        GestureEndTarget.NEW_TASK
                    } else {
                        GestureEndTarget.LAST_TASK
                    }
                } else if (isPassedSwipeThresholdToHome && mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.HOME
                } else if (isUpInGoHomeRegion(mUpPos) && !mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.HOME
                } else if (flingToRightPage) {
                    GestureEndTarget.NEW_TASK
                } else if (mGestureState.isThreeFingerGesture) {
                    GestureEndTarget.LAST_TASK
                } else if ((runningTaskIndex >= 0) && (mRecentsView?.getNextPage() == runningTaskIndex) && (mRecentsView?.getCurrentPage() != runningTaskIndex) && (isAllowGoingToNewTaskByTiltAngle != false)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            ("calculateEndTarget return " + "GestureEndTarget.LAST_TASK" + " runningTaskIndex=" + runningTaskIndex + ", nextPage=" + mRecentsView?.getNextPage() + ", CurrentPage=" + mRecentsView?.getCurrentPage())
                        )
                    }
                    GestureEndTarget.LAST_TASK
                } else {
                    GestureEndTarget.HOME
                }
            } else if (projectedEndAbove) {
                // Three-finger upward flings outside full gestural mode never open recents.
                if (mGestureState.isThreeFingerGesture) {
                    if (!reachedOverviewThreshold && flingToRightPage) {
                        GestureEndTarget.NEW_TASK
                    } else {
                        GestureEndTarget.LAST_TASK
                    }
                } else if (!reachedOverviewThreshold && flingToRightPage) {
                    GestureEndTarget.NEW_TASK
                } else {
                    GestureEndTarget.RECENTS
                }
            } else if (!goingToNewTask && !centeringOnRunningTask) {
                GestureEndTarget.LAST_TASK
            } else {
                if (PanoramaUtil.supportPanoramicFold()) {
                    getEndTargetForTilingState()
                } else {
                    GestureEndTarget.NEW_TASK
                }
            }
        }
        // The empty-recents message is hidden for every result except RECENTS.
        if ((getRecentsView() != null) && (getRecentsView() is OplusRecentsViewImpl)) {
            (getRecentsView() as? OplusRecentsViewImpl)?.setForceHideEmptyMessage(result != GestureEndTarget.RECENTS)
        }
        // On panoramic devices a LAST_TASK or NEW_TASK result is turned into HOME whenever one of
        // the checks below holds; other results pass through untouched.
        if (PanoramaUtil.supportPanoramic() && ((result == GestureEndTarget.LAST_TASK) || (result == GestureEndTarget.NEW_TASK))) {
            // Shared by both checks, so a missing animation target redirects LAST_TASK and NEW_TASK alike
            val noValidatedAnimaTargets =
                Predicate<OplusBaseSwipeUpHandler<*, *, *>> { it.noValidatedAnimTargets() }
            val panoramicCheck = hashMapOf<String, Predicate<OplusBaseSwipeUpHandler<*, *, *>>>(
                Pair(
                    "onlyPanoramaTargetsAnimatingToTileLayout",
                    Predicate<OplusBaseSwipeUpHandler<*, *, *>> { it.onlyPanoramaTargetsAnimatingToTileLayout() }
                ),
                Pair(
                    "newOtherActivityConsumeForFlexibleWindowNotReady",
                    Predicate<OplusBaseSwipeUpHandler<*, *, *>> { it.newOtherActivityConsumeForFlexibleWindowNotReady() }
                ),
                Pair(
                    "noValidatedAnimTargetsLastTask",
                    noValidatedAnimaTargets
                )
            )
            val panoramicNewTaskCheck = hashMapOf<String, Predicate<OplusBaseSwipeUpHandler<*, *, *>>>(
                Pair(
                    "noValidatedAnimTargetsNewTask",
                    noValidatedAnimaTargets
                )
            )
            val predicateMap = when (result) {
                GestureEndTarget.LAST_TASK  -> panoramicCheck
                GestureEndTarget.NEW_TASK   -> panoramicNewTaskCheck
                else                        -> null
            }
            // HashMap iteration order is unspecified, so when several LAST_TASK checks hold, which
            // key gets logged is not fixed; the outcome is HOME either way, and
            // lastTaskTargetChangeToHome is set before result is overwritten.
            predicateMap?.entries?.firstOrNull { it.value.test(this) }?.run {
                mGestureState.lastTaskTargetChangeToHome = true
                LogUtils.i(
                    "",
                    TAG,
                    "calculateEndTarget redirect to HOME from $result.. [${key}]"
                )
                result = GestureEndTarget.HOME
            }
        }
        if (LogUtils.isLoggableInfo()) LogUtils.i(
            "", TAG, ("calculateEndTarget: " + "endTarget=" + result.name + ", runningTaskId=" + mGestureState?.runningTaskId + ", nextPage=" + mRecentsView?.getNextPage() + ", hasTargets=" + mRecentsAnimationTargets?.hasTargets() + ", velocity=" + velocity + ", endVelocity=" + endVelocity + ", isPassedSwipeThresholdToHome=" + isPassedSwipeThresholdToHome + ", isFlingY=" + isFlingY + ",isXFling=" + isXFling + ",mUpPos=" + mUpPos + ", isInGoHomeRegion: " + this.isUpInGoHomeRegion(
                mUpPos
            ) + ", isCancel=" + isCancel + ", goingToNewTask=" + goingToNewTask + ", reachedOverviewThreshold=" + reachedOverviewThreshold + ", mGestureStarted=" + mGestureStarted + ", shiftValue=" + mCurrentShift.value + ", currentShift=" + currentShift + ", isThreeFingerGesture=" + mGestureState.isThreeFingerGesture + ", snappingToDifferentPage=" + snappingToDifferentPage + ", runningTaskIndex=" + runningTaskIndex + ", mIsMotionPaused=" + mIsMotionPaused + ", minProgressForOverviewInSwipeSide=" + this.minProgressForOverviewInSwipeSide + ", isCenteredOnNewTask=" + centeringOnRunningTask + ", mCanSlowSwipeGoHome=" + mCanSlowSwipeGoHome + ", transientTaskbarInterceptingAppSwipeToHome=" + isTransientInterceptingAppSwipeToHome
        ))
        // When overview is disabled, a RECENTS result falls back to LAST_TASK; this check runs
        // after the log above, so the logged endTarget can still read RECENTS.
        if (mDeviceState.isOverviewDisabled() && ((result == GestureEndTarget.RECENTS) || (result == GestureEndTarget.LAST_TASK))) {
            return GestureEndTarget.LAST_TASK
        }
        return result
    }
}
