/*
 * Wraps one swipe-up handler so the card-first launch code can read gesture and recents state and
 * trigger handler work without holding the handler itself. It keeps no state except that handler
 * reference, so every query reads live values from the handler, its GestureState, its RecentsView
 * or OplusAnimManager. Each side-effecting call goes straight to the handler or through
 * TileCardFirstGestureSideEffects or TileCardFirstAbortExecutor. It also serves as the abort host
 * and the window-spring interrupt host.
 */
package com.oplus.quickstep.utils.tilecardfirst

import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.OplusAnimManager
import kotlin.jvm.JvmStatic

/**
 * Host facade for card-first flow over [OplusBaseSwipeUpHandler].
 */
class TileCardFirstGestureContext private constructor(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
) : TileCardFirstAbortHost, WindowSpringInterruptHost {

    /**
     * Each call builds a new wrapper, and nothing is cached, so two contexts for one handler see
     * the same live state.
     */
    companion object {
        @JvmStatic
        fun from(handler: OplusBaseSwipeUpHandler<*, *, *>): TileCardFirstGestureContext =
            TileCardFirstGestureContext(handler)
    }

    // ── Read / query ────────────────────────────────────────────────────────────

    private val gestureState: GestureState
        get() = handler.gestureState

    fun getSwipeUpHandlerRef(): OplusBaseSwipeUpHandler<*, *, *> = handler

    fun getRecentsView(): RecentsView<*, *>? = handler.recentsView

    /**
     * Returns null unless the feature switch is on, the recents view is non-null and the layout is
     * not the stack layout, as checked by TileCardFirstLaunchGate.enabled.
     */
    fun getSession(): TileCardFirstLaunchSession? =
        TileCardFirstLaunchGate.session(getRecentsView())

    /**
     * Returns -1 when the handler has no recents view.
     */
    fun getLaunchingTaskViewId(): Int = getRecentsView()?.getLaunchingTaskViewId() ?: -1

    fun findTaskViewByViewId(taskViewId: Int): TaskView? =
        getRecentsView()?.getTaskViewFromTaskViewId(taskViewId)

    /**
     * Either source is enough. A null taskAnimationManager counts as not running because of the ==
     * true comparison.
     */
    fun isCombinedRecentsAnimationRunning(): Boolean =
        gestureState.isRecentsAnimationRunning() ||
            handler.taskAnimationManager?.isRecentsAnimationRunning == true

    fun isGestureEndTargetNewTask(): Boolean =
        gestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK

    fun isGestureEndTargetRecents(): Boolean =
        gestureState.endTarget == GestureState.GestureEndTarget.RECENTS

    /** True while the recents gesture is active or a recents animation is running. */
    fun isGestureLikelyInterruptingCardFirst(): Boolean {
        val recents = getRecentsView()
        // Only an OplusRecentsViewImpl can report an active gesture. Any other recents view, or
        // null, falls through to the animation check.
        if (recents is OplusRecentsViewImpl<*, *> && recents.isGustureActive) return true
        return isCombinedRecentsAnimationRunning()
    }

    /**
     * Either the GestureState end target or the handler's own end target being NEW_TASK counts as
     * a commit, so the two need not agree.
     */
    fun isCommitLaunchEndTarget(): Boolean =
        isGestureEndTargetNewTask() ||
            getSwipeUpHandlerRef().endTarget == GestureState.GestureEndTarget.NEW_TASK

    fun hasStateStartNewTask(): Boolean =
        handler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_START_NEW_TASK)

    fun isBottomQuickSwitchGesture(): Boolean =
        getSwipeUpHandlerRef().mIsLikelyToStartNewTask

    fun getGestureLastStartedTaskId(): Int = gestureState.lastStartedTaskId

    fun getLocalTransInfoAppIcon(): Any? =
        OplusAnimManager.getAnimController().localTransInfo?.appIcon

    // ── The same values for callers that read them as properties ──────────────

    val swipeUpHandlerRef: OplusBaseSwipeUpHandler<*, *, *>
        /**
         * The JVM name keeps this getter from clashing with getSwipeUpHandlerRef() above, since
         * both would otherwise compile to the same signature. The same applies to the properties
         * below.
         */
        @JvmName("swipeUpHandlerRefValue") get() = getSwipeUpHandlerRef()

    val recentsView: RecentsView<*, *>?
        @JvmName("recentsViewValue") get() = getRecentsView()

    val session: TileCardFirstLaunchSession?
        @JvmName("sessionValue") get() = getSession()

    val launchingTaskViewId: Int
        @JvmName("launchingTaskViewIdValue") get() = getLaunchingTaskViewId()

    val gestureLastStartedTaskId: Int
        @JvmName("gestureLastStartedTaskIdValue") get() = getGestureLastStartedTaskId()

    val localTransInfoAppIcon: Any?
        @JvmName("localTransInfoAppIconValue") get() = getLocalTransInfoAppIcon()

    /** The swipe handler's flag, read and written through. */
    var hasTaskViewOpeningAnim: Boolean
        @JvmName("hasTaskViewOpeningAnimValue") get() = handler.hasTaskViewOpeningAnim
        /**
         * The setter is renamed because setHasTaskViewOpeningAnim(Boolean) below would otherwise
         * have the same JVM signature.
         */
        @JvmName("setHasTaskViewOpeningAnimValue") set(value) {
            handler.hasTaskViewOpeningAnim = value
        }

    // ── executeFinishRecentsAfterLaunchAppeared ────────────────────────────────

    fun executeFinishRecentsAfterLaunchAppeared(
        targets: Array<RemoteAnimationTargetCompat>,
    ) {
        TileCardFirstGestureSideEffects.executeFinishRecentsAfterLaunchAppeared(
            handler = handler,
            appearedTaskTargets = targets,
        )
    }

    /**
     * Returns Unit when the recents view is an OplusRecentsViewImpl and the update ran, and null
     * otherwise, so callers can tell whether it ran.
     */
    fun updateTileRecentsStackLayoutNextPage(): Unit? =
        (handler.recentsView as? OplusRecentsViewImpl<*, *>)?.updateStackLayoutNextPage()

    // ── shouldInterceptUpdateToRecentAnim ─────────────────────────────────────

    override fun shouldInterceptUpdateToRecentAnim(): Boolean =
        handler.shouldInterceptWindowSpringUpdateForQuickSwitch()

    fun onBeginCardAnimGestureSideEffects() {
        TileCardFirstGestureSideEffects.onBeginCardAnimGestureSideEffects(handler)
    }

    fun animateToNewTaskEndTarget() {
        TileCardFirstGestureSideEffects.animateToNewTaskEndTarget(handler)
    }

    fun setStateStartNewTaskWithScreenshot() {
        // Both flags are set in one call by OR-ing their bits.
        handler.stateCallback.setState(
            AbsSwipeUpHandler.STATE_START_NEW_TASK or AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT,
        )
    }

    fun resetCurrentAnimationStateAndAttachRecentsToAppWindow() {
        TileCardFirstGestureSideEffects.resetCurrentAnimationStateAndAttachRecentsToAppWindow(
            handler,
        )
    }

    fun ensureLauncherStateForNewTask() {
        TileCardFirstGestureSideEffects.ensureLauncherStateForNewTask(handler)
    }

    fun setHasTaskViewOpeningAnim(value: Boolean) {
        handler.hasTaskViewOpeningAnim = value
    }

    fun setGestureEndTargetNewTask() {
        gestureState.setEndTarget(GestureState.GestureEndTarget.NEW_TASK, false)
    }

    override fun performAbortSideEffects(
        reason: TileCardFirstAbortReason,
        preserveCardFirstAnim: Boolean,
    ) {
        // The whole abort, including whether the card-first animation is kept, is delegated to the
        // executor with this context's handler.
        TileCardFirstAbortExecutor.run(handler, reason, preserveCardFirstAnim)
    }

    // ── updateGestureLastStartedTaskId ────────────────────────────────────────

    fun updateGestureLastStartedTaskId(taskId: Int) {
        gestureState.updateLastStartedTaskId(taskId)
    }
}
