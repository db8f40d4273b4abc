package com.oplus.quickstep.gesture

import android.content.res.Configuration
import android.graphics.RectF

import com.android.quickstep.GestureState
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationTargets
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

import java.util.HashMap

class OplusGestureState : GestureState {

    var currentRect = RectF()

    constructor(
        componentObserver: OverviewComponentObserver,
        gestureId: Int,
        isFallbackRecents: Boolean
    ) : super(componentObserver, gestureId) {
        // Set after super() returns, so the base constructor sees the default false.
        this.isFallbackRecents = isFallbackRecents
    }

    constructor() : super()

    var forceToRecents = false

    var mSystemWindowClosed = false

    /** 是否支持大小窗 */
    var isSupportFloatingWindow = false

    var isInSplitScreenMode = false

    var isInExitFocusMode = false

    var isTaskbarPresent = false

    var isTaskbarStashed = false

    var isLandScape = false

    /** 仿真上划 */
    var simulateSlideToRecents = false

    /** 反向手势动画 */
    var canReverseGestureAnim = false

    var isPreviousGestureToNewTask = false

    var isPreviousGestureToNewOrLastTask = false

    var continueLastGesture = false

    var continueLastTaskRecents = false

    var useSpecialInputConsumer = false

    var isContinuationHandling = false

    var isSimulateUpSlide = false

    var maybeReverseGestureAnimation = false

    var isFirstStartTouchTracking = false

    var isGestureValid = false

    /** 上一次手势的 configuration */
    var lastGestureConfig: Configuration? = null

    var isFallbackRecents = false

    val lastStartingNewTaskId: Int
        get() = mLastStartingNewTaskId

    val startingNewTaskId: Int
        get() = mStartingNewTaskId

    private var mStartingNewTaskId = -1

    private var mLastStartingNewTaskId = -1

    /**
     * -1 is the "no task" sentinel for both ids; updateLastStartingNewTaskId maps a null id to it.
     */
    fun hasLastNewTaskStarting() = mLastStartingNewTaskId != -1

    fun hasNewTaskStarting() = mStartingNewTaskId != -1

    override fun isSimulateSlideToRecents(): Boolean {
        return simulateSlideToRecents
    }

    /**
     * Cancel and finish both clear the simulated-slide running flag, so either ending of the
     * recents animation leaves it false.
     */
    override fun onRecentsAnimationCanceled(thumbnailDatas: HashMap<Int, ThumbnailData>) {
        super.onRecentsAnimationCanceled(thumbnailDatas)
        // The running flag on the shared anim controller is only touched when this gesture is a
        // simulated slide, so a normal gesture never clears a flag set by a simulated one.
        if (simulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(false)
        }
    }

    override fun onRecentsAnimationFinished(controller: RecentsAnimationController) {
        super.onRecentsAnimationFinished(controller)
        if (simulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(false)
        }
    }

    override fun onRecentsAnimationStart(
        controller: RecentsAnimationController?,
        targets: RecentsAnimationTargets?
    ) {
        // The base state is updated before the simulated-slide flag is raised, matching the end
        // callbacks, which also call super first.
        super.onRecentsAnimationStart(controller, targets)
        if (simulateSlideToRecents) {
            OplusAnimManager.getAnimController().setSimulateSlideToRecentsIsRunning(true)
        }
    }

    override fun toString(): String {
        // Appends this subclass's fields after the base description, so log lines keep the base
        // fields first.
        return super.toString() + ", " + StringBuilder().apply {
            append("endTarget: ").append(getEndTarget())
            append(", runningTask: ").append(getRunningTask())
            append(", runningTaskId: ").append(getRunningTaskId())
            append(", isGestureValid: ").append(isGestureValid)
            append(", forceToRecents: ").append(forceToRecents)
            append(", simulateSlideToRecents:").append(simulateSlideToRecents)
            append(", MultiStateCallback: ").append(getStateCallback())
        }.toString()
    }

    fun updateLastStartingNewTaskId(lastStartingTaskId: Int?) {
        LogUtils.i(
            TAG,
            "updateLastStartingNewTaskId: lastStartingTaskId:" + lastStartingTaskId
                    + ", mLastStartingNewTaskId: " + mLastStartingNewTaskId
        )
        // A null id resets to -1, so hasLastNewTaskStarting() turns false.
        mLastStartingNewTaskId = lastStartingTaskId ?: -1
    }

    fun updateStartingNewTaskId(startingNewTaskId: Int) {
        LogUtils.i(
            TAG,
            "updateStartingNewTaskId: startingNewTaskId:" + startingNewTaskId
                    + ", mStartingNewTaskId: " + mStartingNewTaskId
        )
        // Unlike the last-task id, no null is accepted here; pass -1 to clear.
        mStartingNewTaskId = startingNewTaskId
    }

    companion object {
        private const val TAG = "OplusGestureState"
    }
}
