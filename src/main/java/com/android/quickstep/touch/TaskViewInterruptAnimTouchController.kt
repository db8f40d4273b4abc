/*
 * Lets a tap during the running app-to-recents spring animation turn that animation around and
 * open a task, instead of waiting for recents to settle. On a down event,
 * tryReverseOpenOnActionDownInRecentEndTarget asks the delegate first and then
 * findTaskViewToReverseOpen for a TaskViewPendingAnimStartRunnable, which pairs the record's
 * animator set with a consumer that opens a menu, launches a split task, or reverses to a single
 * task or another task. When nothing qualifies, it finishes the to-recents animation. For
 * click-type runnables it installs a ClickDetector, and ProxyEventConsumer then feeds it the rest
 * of the gesture: a tap runs the runnable, a scroll finishes to recents, and a failed detection
 * replays the held events. The clickDetector field is shared by these paths and cleared on finish,
 * while the companion builds the reversed spring, redirects end targets and hit-tests task views.
 */
package com.android.quickstep.touch

import android.animation.Animator
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.SystemClock
import android.view.GestureDetector
import android.view.InputEvent
import android.view.MotionEvent

import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.TaskViewPropertyUtils
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.views.BaseDragLayer
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.AppToOverviewAnimationProvider
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.ITaskViewContainer
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.ClickUtils
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.panorama.PanoramaReverseToOpenAnimParams
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.addAdjacentPageAnimIfTaskInvisible
import com.oplus.quickstep.utils.convertLandscapePointToPortrait
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm

import java.util.LinkedList
import java.util.function.Consumer

import kotlin.jvm.internal.Ref

/**
 * Is itself a proxy touch consumer but forwards every event to proxyEventConsumer. The delegate is
 * handed this instance during construction and gets the first chance to produce the pending
 * runnable on a down event.
 */
class TaskViewInterruptAnimTouchController(
    val recentsView: LauncherRecentsView?,
    val delegate: IDelegateInterruptTouchController?
) : BaseDragLayer.ProxyTouchEventConsumer {

    /**
     * run() passes the runnable itself to the consumer, so the consumer can check isValid when it
     * actually runs. That can be well after it was created, because click-type runnables only run
     * once a tap is confirmed.
     */
    open class TaskViewPendingAnimStartRunnable(
        val multiAnimatorSet: MultiAnimatorSet?,
        val startRunnable: Consumer<TaskViewPendingAnimStartRunnable>?,
        val startType: Int = START_TYPE_NONE
    ) : Runnable {
        /**
         * True only while the set is running and has no pending end, a consumer exists, and the
         * rect spring is either absent or still running. A null rect spring therefore does not
         * make the runnable invalid on its own.
         */
        open val isValid: Boolean
            get() = isValidMultiAnimatorSet(multiAnimatorSet)
                    && startRunnable != null
                    && multiAnimatorSet?.rectFSpringAnim.let { it == null || !it.isNotRunning() }

        override fun run() {
            startRunnable?.accept(this)
        }

        /**
         * Returns false when the task view has no task; otherwise the answer comes from the
         * float-window check on that task.
         */
        fun isTouchFloatWindowTaskView(touchedTaskView: TaskView): Boolean {
            val currentTask = touchedTaskView.task
            return currentTask != null
                    && RapidReactionUtils.isInFloatWindowState(currentTask)
        }

        companion object {
            /**
             * Click-type runnables make tryReverseOpenOnActionDownInRecentEndTarget install a
             * ClickDetector and wait for a tap. Runnables of other types are returned to the
             * caller with no detector attached.
             */
            const val START_TYPE_CLICK: Int = 0
            const val START_TYPE_NONE: Int = 1

            /**
             * A set whose rect spring has a pending end counts as invalid even while it still
             * reports running. A missing spring is treated as having no pending end.
             */
            fun isValidMultiAnimatorSet(multiAnimatorSet: MultiAnimatorSet?): Boolean {
                return multiAnimatorSet != null && multiAnimatorSet.isRunning
                        && !(multiAnimatorSet.rectFSpringAnim?.animEndPending ?: false)
            }
        }
    }

    /**
     * Every method has an empty default. A delegate that overrides nothing leaves the controller
     * to its own lookup.
     */
    interface IDelegateInterruptTouchController {

        fun onInit(taskViewContainer: TaskViewInterruptAnimTouchController) {
        }

        /**
         * A non-null result is used as is, and the controller's own findTaskViewToReverseOpen is
         * then skipped.
         */
        fun tryReverseOpenOnActionDownInRecentEndTarget(
            ev: InputEvent?,
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            lastConsumer: InputConsumer?,
            isCreatedOverviewConsumer: Boolean,
            slideUpToEar: Boolean = false
        ): TaskViewPendingAnimStartRunnable? {
            return null
        }
    }

    /**
     * Decides once per gesture between a tap and a scroll. The state leaves DETECTING at the first
     * tap, the first scroll, or an UP/CANCEL that produced neither, and it stays there until
     * start() is called again.
     */
    class ClickDetector constructor(
        val context: Context, val doOnClick: Runnable? = null, val doOnScroll: Runnable? = null
    ) {

        var gestureDetector: GestureDetector? = null

        /**
         * Listeners are notified only on a real change and before the field is written, so a
         * listener that reads state during the callback still sees the old value.
         */
        var state = STATE_DETECTING
            set(value) {
                if (field != value) {
                    onStateChanged(value)
                }
                field = value
            }

        // A tap runs doOnClick, a scroll runs doOnScroll; both end the detection.
        val simpleGestureListener: GestureDetector.SimpleOnGestureListener =
            object : GestureDetector.SimpleOnGestureListener() {
                // The isDetecting check makes only the first outcome count, so a tap that follows
                // an earlier scroll report does not run doOnClick.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    if (isDetecting) {
                        state = STATE_SUCCESS
                        doOnClick?.run()
                    }
                    return true
                }

                // Returning false leaves the scroll unhandled by the detector, while the state
                // still moves to FAILED on the first report.
                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    if (isDetecting) {
                        state = STATE_FAILED
                        doOnScroll?.run()
                    }
                    return false
                }
            }

        /**
         * Adding the same listener twice is ignored, so each listener runs once per change.
         */
        private val mStateListeners = ArrayList<Consumer<Int>>()

        private fun onStateChanged(newState: Int) {
            for (mStateListener in mStateListeners) {
                mStateListener.accept(newState)
            }
        }

        fun addStateListener(stateListener: Consumer<Int>) {
            if (mStateListeners.contains(stateListener)) {
                return
            }
            mStateListeners.add(stateListener)
        }

        fun removeStateListener(stateListener: Consumer<Int>) {
            mStateListeners.remove(stateListener)
        }

        val isDetecting: Boolean
            get() = state == STATE_DETECTING

        val isFailed: Boolean
            get() = state == STATE_FAILED

        val isSuccess: Boolean
            get() = state == STATE_SUCCESS

        /**
         * Builds a fresh GestureDetector each time, so no tap or scroll tracking carries over from
         * an earlier gesture.
         */
        fun start() {
            state = STATE_DETECTING
            gestureDetector = GestureDetector(context, simpleGestureListener)
        }

        /**
         * GestureDetector sees the event first, so an UP that completes a tap has already set
         * SUCCESS before the check below. Only an UP or CANCEL that produced neither outcome falls
         * through to FAILED. Without start() there is no detector: handled is false, and UP or
         * CANCEL still flips the state to FAILED.
         */
        fun onTouchEvent(ev: MotionEvent): Boolean {
            val handled = gestureDetector != null && gestureDetector!!.onTouchEvent(ev)
            if (isDetecting && (ev.action == MotionEvent.ACTION_UP
                        || ev.action == MotionEvent.ACTION_CANCEL)
            ) {
                state = STATE_FAILED
            }
            return handled
        }

        override fun toString(): String {
            return "ClickDetector(state=$state)"
        }

        companion object {
            const val STATE_DETECTING = 0
            const val STATE_FAILED = 1
            const val STATE_SUCCESS = 2
        }
    }

    /**
     * Non-null from the moment a click-type reverse open is set up until its gesture ends.
     * ProxyEventConsumer reads it on every event, and both finishToRecentsAnimation paths clear
     * it.
     */
    private var clickDetector: ClickDetector? = null

    /**
     * Kotlin runs initializers in declaration order, so the delegate receives this controller
     * before proxyEventConsumer below has been assigned.
     */
    init {
        delegate?.onInit(this)
    }

    private val proxyEventConsumer = ProxyEventConsumer()

    /**
     * Decides for each proxied event whether the drag layer should swallow it. The whole gesture
     * is swallowed while a reverse-to-open spring is running. While detection runs, events go to
     * the detector. Otherwise the result is true only after a detected tap.
     */
    inner class ProxyEventConsumer : BaseDragLayer.ProxyTouchEventConsumer {
        // Latched at ACTION_DOWN and held until UP or CANCEL. A reverse open that starts in the
        // middle of a gesture therefore does not begin swallowing that gesture's remaining events.
        private var isInterceptingReverseToOpen = false
        // Holds copies of only the DOWN and UP events seen during detection, so they can be
        // replayed if no tap is found. MOVE events are never kept.
        private val pendingInjectEvents = LinkedList<MotionEvent>()

        override fun onProxyTouchEvent(
            ev: MotionEvent,
            allowViewDispatch: Boolean,
            needRecentViewProxy: Boolean,
            eventInjectInterface: BaseDragLayer<*>?
        ): Boolean {
            if (ev.action != MotionEvent.ACTION_MOVE && LogUtils.isLoggableInfo()) {
                LogUtils.i(LOG_TAG, "onProxyTouchEvent. clickDetector:$clickDetector, ev: $ev")
            }
            // A detector that is still detecting survives the new down, so it can receive this
            // event. A detector that already finished is dropped, and so are copies held from the
            // previous gesture.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                pendingInjectEvents.clear()
                if (clickDetector?.isDetecting != true) {
                    clickDetector = null
                }
                isInterceptingReverseToOpen = isToRecentsAnimReverseToOpen()
            }
            if (isInterceptingReverseToOpen) {
                if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                    isInterceptingReverseToOpen = false
                }
                LogUtils.i(
                    LOG_TAG,
                    "onProxyTouchEvent: intercept event during ReverseToOpen, action=" + ev.action
                )
                return true
            }
            // True whenever a detector exists, so events are swallowed for as long as detection
            // goes on.
            val handled = clickDetector != null
            if (ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_UP) {
                // A copy is kept because ev belongs to the caller and must outlive this call.
                pendingInjectEvents.add(ev.copy())
            }
            if (clickDetector?.isDetecting == true) {
                clickDetector?.onTouchEvent(ev)
                // While still detecting in the middle of a gesture, this returns handled and keeps
                // waiting. Otherwise detection ended on this very event, and the event is consumed
                // whether the outcome was a tap or not.
                return if (clickDetector?.isDetecting == true
                    && ev.action != MotionEvent.ACTION_UP && ev.action != MotionEvent.ACTION_CANCEL
                ) {
                    handled
                } else {
                    LogUtils.i(
                        LOG_TAG,
                        "onProxyTouchEvent finish gesture detecting, " + "clickDetector:" + clickDetector
                    )
                    // On failure the held copies are replayed later through the drag layer on the
                    // main thread, and each copy is recycled after it is dispatched. The list is
                    // copied first because pendingInjectEvents is cleared right below. Example:
                    // DOWN, then MOVEs until one is reported as a scroll, gives FAILED on that
                    // MOVE, so only the held DOWN is replayed.
                    if (clickDetector?.isSuccess != true) {
                        // No click detected: re-inject the held events, marked by edge flag 0x200
                        if (eventInjectInterface != null) {
                            val events: MutableList<MotionEvent> =
                                LinkedList<MotionEvent>(pendingInjectEvents)
                            Executors.MAIN_EXECUTOR.post(Runnable {
                                for (injectEvent in events) {
                                    injectEvent.edgeFlags =
                                        injectEvent.edgeFlags or 0x200
                                    eventInjectInterface.proxyTouchEvent(
                                        injectEvent,
                                        allowViewDispatch,
                                        needRecentViewProxy,
                                        true
                                    )
                                    injectEvent.recycle()
                                }
                            })
                        }
                        clickDetector = null
                    }
                    pendingInjectEvents.clear()
                    true
                }
            }
            // Reached only when no detector is detecting. The result is true only after a
            // successful tap, and UP or CANCEL then drops the detector for the next gesture.
            val handled2 = clickDetector?.isSuccess == true
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                clickDetector = null
            }
            // These copies will not be replayed, so they are recycled here.
            for (event in pendingInjectEvents) {
                event.recycle()
            }
            pendingInjectEvents.clear()
            return handled2
        }
    }

    /**
     * Handles an ordinary task click without any click detection. A task view other than the
     * running one is treated as a multi reverse open. For the running one, the swipe handler's
     * record first loses its detected interaction flags. The reverse-open runnable is built
     * through recentsView's own controller and runs at once. Returns true when the click was
     * consumed, either because a reverse open started or because a card-first animation blocks it.
     */
    fun interceptNormalClickProcessor(touchedTaskView: OplusTaskViewImpl): Boolean {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        } else {
            val isMultiReverseOpen = touchedTaskView != recentsView?.runningTaskView

            recentsView?.let { recentView ->
                if (!isMultiReverseOpen) {
                    recentView.oplusSwipeUpHandler?.toRecentsAnimRecord?.clearAllDetectedInteractionFlags()
                }
                val reverseOpenRun = recentView.taskViewInterruptAnimTouchController?.taskViewReverseAnimRunnable(
                    isMultiReverseOpen,
                    touchedTaskView,
                    recentView.oplusSwipeUpHandler?.toRecentsAnimRecord,
                    recentView.oplusSwipeUpHandler?.activityInterface,
                    recentView.oplusSwipeUpHandler
                )

                if (reverseOpenRun != null) {
                    reverseOpenRun.run()
                    return true
                }
            }

            if (SlideUpInterruptManager.getInterruptHelper().isCardFirstAnimInProgress(recentsView)) {
                LogUtils.i(LOG_TAG, "interceptNormalClick: blocked, tile card-first active")
                return true
            }

            return false
        }
    }

    /**
     * Reads the record through the created launcher activity. Returns false when there is no
     * launcher, no record, or the record is not an AnimationRecord.
     */
    private fun isToRecentsAnimReverseToOpen(): Boolean {
        val lastResumedLauncher = ACTIVITY_TRACKER.createdActivity as Launcher?
        val toRecentsAnimRecord =
            lastResumedLauncher?.appTransitionManager?.appTransitionHelper?.toRecentsAnimRecord
        return toRecentsAnimRecord is AnimationRecord && toRecentsAnimRecord.isRectFSpringAnimReverseToOpen
    }

    override fun onProxyTouchEvent(
        ev: MotionEvent,
        allowViewDispatch: Boolean,
        needRecentViewProxy: Boolean,
        eventInjectInterface: BaseDragLayer<*>?
    ): Boolean {
        return proxyEventConsumer.onProxyTouchEvent(
            ev,
            allowViewDispatch,
            needRecentViewProxy,
            eventInjectInterface
        )
    }

    /**
     * When a task animation manager exists, it asks for the to-recents animation to finish now and
     * launches the task only after that animation has really finished. Without a manager, the task
     * launches immediately.
     */
    fun launchSingleReverseOpenFallback(
        taskAnimationManager: TaskAnimationManager?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        touchedTaskView: TaskView
    ) {
        if (taskAnimationManager != null) {
            runOnceOnRecentsAnimRealFinish(
                taskAnimationManager,
                swipeUpHandler,
                true,
                Runnable { touchedTaskView.launchTaskAnimated() }
            )
        } else {
            touchedTaskView.launchTaskAnimated()
        }
    }

    /**
     * Returns a click-type runnable only when the touch lands on the touched view's menu area. The
     * menu itself opens through MenuClickConsumer once the tap is confirmed.
     */
    private fun tryCreateMenuClickRunnable(
        ev: MotionEvent?,
        touchedTaskView: TaskView,
        toRecentsAnimRecord: AnimationRecord,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        activityInterface: BaseActivityInterface<*, *>?
    ): TaskViewPendingAnimStartRunnable? {
        if (ev == null) {
            LogUtils.i(
                LOG_TAG,
                "tryCreateMenuClickRunnable: ev is null, should not create menu click runnable"
            )
            return null
        }
        if (recentsView?.isTouchedTaskMenu(touchedTaskView, ev.x.toInt(), ev.y.toInt()) == true) {
            return TaskViewPendingAnimStartRunnable(
                toRecentsAnimRecord.animatorSet,
                MenuClickConsumer(touchedTaskView, this),
                TaskViewPendingAnimStartRunnable.START_TYPE_CLICK
            )
        }
        LogUtils.i(
            LOG_TAG,
            "tryCreateMenuClickRunnable: ev is not on menu button, should not create menu click runnable"
        )
        return null
    }

    /**
     * Builds a runnable only for the three split mismatches below. Example: the running view is a
     * split holding tasks 12 and 15, and the touched view shows task 15 alone. Then
     * isTouchedInRunningSplit is true while the touched view is not a split, so
     * isNonSplitTouchedInRunningSplit holds.
     */
    private fun tryCreateSplitTaskLaunchRunnable(
        touchedTaskView: TaskView,
        toRecentsAnimRecord: AnimationRecord,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        activityInterface: BaseActivityInterface<*, *>?
    ): TaskViewPendingAnimStartRunnable? {
        if (SlideUpInterruptManager.getInterruptHelper().shouldBypassSplitTaskLaunchRunnable(recentsView)) {
            return null
        }
        val runningTaskView = recentsView?.runningTaskView
        // A task with no key gives -1 here, so that id is compared as -1 in the embedded-task
        // checks below.
        val touchedTaskId = touchedTaskView.task?.key?.id ?: -1
        val runningTaskId = runningTaskView?.task?.key?.id ?: -1

        val isTouchedInCurrentSplit = touchedTaskView.task?.hasEmbedded == true

        val isRunningInCurrentSplit = runningTaskView?.task?.hasEmbedded == true

        val isTouchedInRunningSplit = isRunningInCurrentSplit
                && runningTaskView?.task?.embeddedTasks?.any { embeddedTask ->
            embeddedTask?.key?.id == touchedTaskId } == true

        val isRunningInTouchedSplit = isTouchedInCurrentSplit
                && touchedTaskView.task?.embeddedTasks?.any { embeddedTask ->
            embeddedTask?.key?.id == runningTaskId } == true

        val isBothSplitDifferentView =  isTouchedInCurrentSplit && isRunningInCurrentSplit && touchedTaskView != runningTaskView

        val isNonSplitTouchedInRunningSplit =  !isTouchedInCurrentSplit && isTouchedInRunningSplit

        val isNonSplitRunningInTouchedSplit =  !isRunningInCurrentSplit && isRunningInTouchedSplit

        // In these cases the spring is not reversed. LaunchSplitTaskRunnable instead finishes the
        // to-recents animation and then launches the touched task normally.
        if (
            isBothSplitDifferentView
            || isNonSplitTouchedInRunningSplit
            || isNonSplitRunningInTouchedSplit
        ) {
            LogUtils.i(LOG_TAG,
                 "Split task scenario detected, finish recents anim "
                    + "then launch! isBothSplitDifferentView:$isBothSplitDifferentView, "
                    + "isNonSplitTouchedInRunningSplit:$isNonSplitTouchedInRunningSplit, "
                    + "isNonSplitRunningInTouchedSplit:$isNonSplitRunningInTouchedSplit")
            val launchSplitRunnable = LaunchSplitTaskRunnable(
                touchedTaskView,
                this,
                swipeUpHandler,
                activityInterface,
            )
            return TaskViewPendingAnimStartRunnable(
                    toRecentsAnimRecord.animatorSet,
                    launchSplitRunnable,
                    TaskViewPendingAnimStartRunnable.START_TYPE_CLICK
            )
        }
        return null
    }

    /**
     * Runs through a chain of guards in which each failure returns null: feature flag, record,
     * activity interface, view info id, running rect spring, swipe-up region, RECENTS end target,
     * and panorama-only targets. After the task view is resolved, a menu tap comes first, then a
     * split mismatch, and only then a single or multi reverse open.
     */
    fun findTaskViewToReverseOpen(
        ev: MotionEvent?,
        toRecentsAnimRecord: AnimationRecord?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        activityInterface: BaseActivityInterface<*, *>?,
        specifiedReverseTaskView: TaskView? = null
    ): TaskViewPendingAnimStartRunnable? {
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            return null
        }
        if (toRecentsAnimRecord == null) {
            LogUtils.i(LOG_TAG, "ToRecentsAnimRecord not found, should not reverse open!")
            return null
        }

        if (activityInterface == null) {
            LogUtils.i(LOG_TAG, "ActivityInterface not found, should not reverse open!")
            return null
        }

        // A view info id of -1 leaves nothing to compare the touched view against in the multi
        // check below.
        if (toRecentsAnimRecord.mViewInfo.mViewInfoId == -1) {
            LogUtils.i(LOG_TAG, "ViewInfoId is illegal , should not reverse open!")
            return null
        }

        if (!toRecentsAnimRecord.isRectFSpringAnimRunning) {
            LogUtils.i(LOG_TAG, "toRecents rectF anim has ended , should not reverse open!")
            return null
        }
        // A touch inside the swipe-up region never starts a reverse open.
        if (inSwipeUpTouchRegion(ev)) {
            return null
        }
        // 如果非回到最近任务动画结束点位，就不反向打开
        val endTarget = swipeUpHandler.endTarget
        if (endTarget != GestureState.GestureEndTarget.RECENTS) {
            LogUtils.i(
                LOG_TAG,
                "swipeUpHandler.endTarget not RECENTS, should not reverse open!"
            )
            return null
        }

        if (PanoramaUtil.isOnlyPanoramaTasks(toRecentsAnimRecord.targets)) {
            LogUtils.i(LOG_TAG, "OnlyPanoramaTasks animating, should not reverse open here!")
            return null
        }

        // A specified view takes precedence over hit-testing, so ev is needed only when no view is
        // given. With a specified view and a null ev, the menu check below logs and returns null,
        // and the flow moves on to the split check.
        var touchedTaskView = specifiedReverseTaskView
        if (touchedTaskView == null) {
            if (ev == null) {
                LogUtils.w(
                    LOG_TAG,
                    "Cannot find touchedTaskView: both specifiedReverseTaskView and ev are null"
                )
                return null
            }
            touchedTaskView = findTaskView(recentsView, ev, toRecentsAnimRecord)
        }
        if (touchedTaskView == null) {
            LogUtils.i(LOG_TAG, "TouchedTaskView not found, should not reverse open! ev:$ev")
            return null
        }
        val menuClickRun = tryCreateMenuClickRunnable(
            ev, touchedTaskView, toRecentsAnimRecord, swipeUpHandler, activityInterface
        )
        if (menuClickRun != null) {
            return menuClickRun
        }
        val splitTouchController = tryCreateSplitTaskLaunchRunnable(
            touchedTaskView, toRecentsAnimRecord, swipeUpHandler, activityInterface
        )
        if (splitTouchController != null) {
            return splitTouchController
        }

        // Multi means the touched view is not the view the record animates from. Example: a record
        // id of 7 and a touched view id of 7 give a single reverse open to the last task, while
        // any other id gives the multi path.
        val isMultiReverseOpen =
            toRecentsAnimRecord.mViewInfo.mViewInfoId !=
                    IconSurfaceManager.INSTANCE.get().getViewIdFromView(touchedTaskView)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG, "findTaskViewToReverseOpen.," + " isMultiReverseOpen:" + isMultiReverseOpen
                        + ", reverseSpecifyTaskView null?:" + (specifiedReverseTaskView == null)
                        + " tv:" + touchedTaskView
            )
        }

        return taskViewReverseAnimRunnable(
            isMultiReverseOpen,
            touchedTaskView,
            toRecentsAnimRecord,
            activityInterface,
            swipeUpHandler
        )
    }

    /**
     * Entry point on a down event, and it always starts by dropping the previous detector. Order:
     * feature flag; a hit on clear-all finishes the animation; outside gesture navigation, touches
     * in the nav bar are rejected; then the delegate; then the controller's own lookup; then
     * detector setup for click types. When no runnable results, the animation is finished. The
     * runnable is returned to the caller either way.
     */
    fun tryReverseOpenOnActionDownInRecentEndTarget(
        ev: InputEvent?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastConsumer: InputConsumer?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean = false,
        specifiedReverseTaskView: TaskView? = null
    ): TaskViewPendingAnimStartRunnable? {
        clickDetector = null
        val enableNewAnim = AppFeatureUtils.enableRecentsViewSpringRectAnim()
        // The temporary disable does not apply while the panorama layout is visible. It blocks
        // only the controller's own lookup, not the delegate.
        val disableNewAnim =
            AppFeatureUtils.disableRecentsViewSpringRectAnimTemporary()
                    && (recentsView?.isPanoramaLayoutVisible() != true)
        val activityInterface = swipeUpHandler.activityInterface
        val toRecentsAnimRecord =
            activityInterface?.appTransitionManager?.appTransitionHelper?.toRecentsAnimRecord
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG,
                "tryReverseOpenOnActionDownInRecentEndTarget. featureEnable:" + enableNewAnim
                        + ", disableRecentsViewSpringRectAnimTemporary:" + disableNewAnim
                        + "from:" + Debug.getCallers(10),
            )
        }
        if (!enableNewAnim) {
            return null
        }

        // The safe cast yields null for anything but a launcher activity, and that skips the
        // nav-bar check below.
        val lastResumedLauncher =
            swipeUpHandler.activityInterface?.createdActivity as? Launcher
        if (ev is MotionEvent) {
            val clearAllButtonGlobalRect = Rect()
            recentsView?.clearAllButton?.getClearAllBtnBoundsOnScreen(
                clearAllButtonGlobalRect
            )
            // A touch on the clear-all button finishes the to-recents animation at once and starts
            // no reverse open.
            if (clearAllButtonGlobalRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                finishToRecentsAnimation(swipeUpHandler, activityInterface)
                return null
            }

            // Outside gesture navigation, ignore touches that land in the navigation bar
            if (!swipeUpHandler.devicesState.isGesturalNavMode && lastResumedLauncher != null) {
                // inset trims both the top and the bottom by the nav bar height. Example: bounds
                // of 0,0–1080,2400 with a 126 px bar leave rows 126 to 2274, so a touch whose
                // converted y is 2300 is rejected. A simulated event is never rejected, and an
                // invalid bounds rect skips the check.
                val navBarHeight =
                    ScreenInfo.getNavBarHeightByWindowInsets(lastResumedLauncher)
                val validatedBounds = Rect(ScreenInfo.getWindowBounds())
                validatedBounds.inset(0, navBarHeight)
                val point = convertLandscapePointToPortrait(
                    ev.rawX, ev.rawY
                )
                if (validatedBounds.isValid && !validatedBounds.contains(
                        point.first.toInt(),
                        point.second.toInt()
                    ) && !OplusSimulateEventUtil.isSimulateEvent(
                        ev
                    )
                ) {
                    LogUtils.w(
                        LOG_TAG,
                        "tryReverseOpenOnActionDownInRecentEndTarget failed, TP in navBar rect!, validatedBounds=" + validatedBounds
                            .toShortString() + ", x=" + ev.rawX + ", y=" + ev.rawY
                    )
                    return null
                }
            }
        }

        // DetectorClickRunnable keeps this holder, not its value, so a tap runs whatever element
        // holds at that moment.
        val runnableRef = Ref.ObjectRef<TaskViewPendingAnimStartRunnable?>()
        runnableRef.element = delegate?.tryReverseOpenOnActionDownInRecentEndTarget(
            ev,
            swipeUpHandler,
            lastConsumer,
            isCreatedOverviewConsumer,
            slideUpToEar
        )

        if (runnableRef.element == null && toRecentsAnimRecord != null && activityInterface != null && !disableNewAnim) {
            runnableRef.element = findTaskViewToReverseOpen(
                if (ev is MotionEvent) ev else null,
                toRecentsAnimRecord,
                swipeUpHandler,
                activityInterface,
                specifiedReverseTaskView
            )
        }

        val shouldInterceptEv: Boolean = runnableRef.element != null
        // Only click-type runnables with an event wait for a tap. The last-launch timestamp is set
        // now and reset if detection fails, so a scroll or an untapped release undoes it.
        if (shouldInterceptEv && runnableRef.element?.startType == TaskViewPendingAnimStartRunnable.START_TYPE_CLICK && ev != null) {
            LogUtils.i(
                LOG_TAG,
                "tryReverseOpenOnActionDownInRecentEndTarget. Ready to listen proxy touch event..."
            )
            val detectClickRun = DetectorClickRunnable(runnableRef)
            val detectScrollRun = DetectorScrollRunnable(
                toRecentsAnimRecord, this,
                swipeUpHandler, activityInterface
            )
            val detector = ClickDetector(
                LauncherApplication.getAppContext(),
                detectClickRun,
                detectScrollRun
            )
            detector.start()
            AnimSeqTimeStamp.updateLastLaunchTaskTime()
            detector.addStateListener { state ->
                if (state == ClickDetector.STATE_FAILED) {
                    AnimSeqTimeStamp.resetLastLaunchTaskTime()
                }
            }
            clickDetector = detector
        }

        // With nothing to reverse-open, the interrupt-spring flag picks the finish path. The
        // private overload can wait for a screenshot and align the running task view first, while
        // the public one finishes directly.
        if (!shouldInterceptEv) {
            LogUtils.i(LOG_TAG,
                "tryReverseOpenOnActionDownInRecentEndTarget failed, finish to recents anim!")
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                finishToRecentsAnimation(
                    swipeUpHandler,
                    toRecentsAnimRecord,
                    activityInterface
                )
            } else {
                finishToRecentsAnimation(swipeUpHandler, activityInterface)
            }
        }
        return runnableRef.element
    }

    /**
     * Returns null when any input is missing, or when a known task animation manager reports that
     * the recents animation is not running. A null manager does not block. The multi path defers
     * all work to MultiReverseOpenConsumer. The single path reverses the record's own spring now
     * and, once that finishes, redirects every end target to LAST_TASK. The record is set as the
     * recent anim record before the runnable is returned.
     */
    fun taskViewReverseAnimRunnable(
        isMultiReverseOpen: Boolean,
        touchedTaskView: TaskView?,
        toRecentsAnimRecord: AnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
    ): TaskViewPendingAnimStartRunnable? {
        if (touchedTaskView == null) {
            LogUtils.i(LOG_TAG, "touchedTaskView not found, return null")
            return null
        }
        if (toRecentsAnimRecord == null) {
            LogUtils.i(LOG_TAG, "toRecentsAnimRecord not found, return null")
            return null
        }
        if (activityInterface == null) {
            LogUtils.i(LOG_TAG, "ActivityInterface not found, return null")
            return null
        }
        if (swipeUpHandler == null) {
            LogUtils.i(LOG_TAG, "SwipeUpHandler not found, return null")
            return null
        }
        val service = OplusBaseTouchInteractionService.getInstance()
        val taskAnimationManager = service?.mTaskAnimationManager
        if (taskAnimationManager != null
            && !taskAnimationManager.isRecentsAnimationRunning()
        ) {
            LogUtils.i(
                LOG_TAG,
                "recent anim not running, return null"
            )
            return null
        }
        var startRunnable: Consumer<TaskViewPendingAnimStartRunnable>? = null
        if (AppFeatureUtils.enableRecentsViewMultiSpringRectAnim()
            && isMultiReverseOpen
        ) {
            startRunnable = MultiReverseOpenConsumer(
                touchedTaskView,
                this,
                taskAnimationManager,
                toRecentsAnimRecord,
                activityInterface,
                swipeUpHandler
            )
        } else {
            val baseActivity = activityInterface.createdActivity
            // The launcher state is not redirected here, because redirectLauncherState keeps its
            // false default.
            val animRecord = createToRecentsReverseOpenAnimRecord(
                toRecentsAnimRecord,
                baseActivity?.deviceProfile,
                doAfterReverseOpen = Runnable {
                    AnimSeqTimeStamp.resetLastLaunchTaskTime()
                    redirectAllRecentsEndTargetTo(
                        recentsView,
                        GestureState.GestureEndTarget.LAST_TASK,
                        swipeUpHandler
                    )
                })
            val multiAnimatorSet = animRecord?.first
            val reverseOpenEndRunnable = animRecord?.second
            // Either part can be missing: createToRecentsReverseOpenAnimRecord returns null on any
            // failed guard, and then no reverse open is offered.
            if (multiAnimatorSet == null || reverseOpenEndRunnable == null) {
                LogUtils.w(
                    LOG_TAG,
                    "Failed to create reverse open anim to LAST_TASK, for tv:" + touchedTaskView
                            + ", toRecentsAnim:" + toRecentsAnimRecord
                )
                return null
            }
            // The prepare step is given the swipe handler's record, or lastToRecentsAnimRecord
            // from the transition manager when the handler has none.
            val oplusSwipeUpHandler = recentsView?.oplusSwipeUpHandler
            val runningToRecentsAnimRecord = oplusSwipeUpHandler?.toRecentsAnimRecord
                ?: oplusSwipeUpHandler?.activityInterface?.appTransitionManager?.lastToRecentsAnimRecord
            SlideUpInterruptManager.getInterruptHelper()
                .onRunningTaskSingleReverseOpenPrepare(recentsView, runningToRecentsAnimRecord)
            // The end listener only logs; the redirect to LAST_TASK comes from doAfterReverseOpen
            // above.
            multiAnimatorSet.addListener(ReverseOpenEndListener())
            startRunnable = SingleReverseOpenConsumer(
                touchedTaskView,
                swipeUpHandler,
                this,
                multiAnimatorSet,
                toRecentsAnimRecord,
                reverseOpenEndRunnable,
                taskAnimationManager
            )
        }
        activityInterface.appTransitionManager?.setRecentAnimRecord(toRecentsAnimRecord)
        return TaskViewPendingAnimStartRunnable(
            toRecentsAnimRecord.animatorSet,
            startRunnable,
            TaskViewPendingAnimStartRunnable.START_TYPE_CLICK
        )
    }

    /**
     * Only when requestFinishImmediately is set and a handler exists is the finish requested
     * first. finishRunnable may be null, because the wrapper checks it when the recents animation
     * really finishes.
     */
    fun runOnceOnRecentsAnimRealFinish(
        taskAnimationManager: TaskAnimationManager,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        requestFinishImmediately: Boolean = false,
        finishRunnable: Runnable?
    ) {
        if (requestFinishImmediately && swipeUpHandler != null) {
            finishToRecentsAnimation(swipeUpHandler, swipeUpHandler.activityInterface)
        }
        taskAnimationManager.runOnceOnRecentsAnimRealFinish(
            Runnable { finishRunnable?.run() }
        )
    }

    /**
     * Shows the task menu only when a launcher activity exists and the pending runnable is still
     * valid; otherwise it logs and does nothing.
     */
    internal class MenuClickConsumer(private val touchedTaskView: TaskView, private val controller: TaskViewInterruptAnimTouchController) : Consumer<TaskViewPendingAnimStartRunnable> {
        override fun accept(t: TaskViewPendingAnimStartRunnable) {
            if (ACTIVITY_TRACKER.createdActivity == null) {
                LogUtils.i(LOG_TAG, "Open menu but launcher is null")
                return
            }

            if (!t.isValid) {
                LogUtils.i(
                    LOG_TAG,
                    "Open menu but event:$t is invalid"
                )
                return
            }

            controller.recentsView?.let { recentsView ->
                val overflowMenu = recentsView.getTaskMenu(touchedTaskView)
                overflowMenu?.show(touchedTaskView)
            }
        }
    }

    /**
     * Reads the holder's element at click time, so it runs whatever
     * tryReverseOpenOnActionDownInRecentEndTarget stored there.
     */
    class DetectorClickRunnable(private val toRecentsAnimRecordRef: Ref.ObjectRef<TaskViewPendingAnimStartRunnable?>) :
        Runnable {
        override fun run() {
            LogUtils.i(LOG_TAG, "clickDetector onClick, start runnable!")
            toRecentsAnimRecordRef.element?.run()
        }
    }

    /**
     * A scroll means the touch was not a tap. It finishes through the private overload with its
     * default interaction flag, which can wait for the screenshot and align the running task view
     * first.
     */
    class DetectorScrollRunnable(
        private val toRecentsAnimRecord: ToRecentsAnimationRecord?,
        private val service: TaskViewInterruptAnimTouchController,
        private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        private val activityInterface: BaseActivityInterface<*, *>?
    ) : Runnable {
        override fun run() {
            LogUtils.i(
                LOG_TAG,
                "clickDetector onScroll finish everything! $this")
            service.finishToRecentsAnimation(
                swipeUpHandler,
                toRecentsAnimRecord,
                activityInterface
            )
        }
    }

    private class ReverseOpenEndListener : NullableAnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            LogUtils.i(LOG_TAG, "Single reverse open anim end")
        }
    }

    /**
     * If the animator set is no longer valid when the tap is confirmed, the task launches through
     * the fallback path instead. Otherwise it runs the runnable that reverseToOpen returned, and
     * then drives the recents view side through animateTaskViewToLastTask.
     */
    private class SingleReverseOpenConsumer(
        private val touchedTaskView: TaskView,
        private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        private val controller: TaskViewInterruptAnimTouchController,
        private val multiAnimatorSet: MultiAnimatorSet,
        private val toRecentsAnimRecord: AnimationRecord,
        private val reverseOpenEndRunnable: Runnable,
        private val taskAnimationManager: TaskAnimationManager?
    ) : Consumer<TaskViewPendingAnimStartRunnable> {
        override fun accept(t: TaskViewPendingAnimStartRunnable) {
            LogUtils.i(LOG_TAG, "Ready to start single reverse open to last task! t:$t")
            if (!t.isValid) {
                controller.launchSingleReverseOpenFallback(
                    taskAnimationManager,
                    swipeUpHandler,
                    touchedTaskView
                )
                return
            }
            reverseOpenEndRunnable.run()
            controller.animateTaskViewToLastTask(
                touchedTaskView,
                multiAnimatorSet,
                toRecentsAnimRecord
            )
        }
    }

    /**
     * Does nothing once the runnable is invalid. Otherwise it asks for the finish itself, which is
     * why runOnceOnRecentsAnimRealFinish below is passed false. The task then launches after the
     * animation has really finished, or at once when there is no manager.
     */
    private class LaunchSplitTaskRunnable constructor(
        private val touchedTaskView: TaskView,
        private val controller: TaskViewInterruptAnimTouchController,
        private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        private val activityInterface: BaseActivityInterface<*, *>?
    ) : Consumer<TaskViewPendingAnimStartRunnable> {

        override fun accept(t: TaskViewPendingAnimStartRunnable) {
            if (!t.isValid) {
                return
            }
            controller.finishToRecentsAnimation(swipeUpHandler, activityInterface)

            val taskAnimationManager =
                OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager
            if (taskAnimationManager != null) {
                controller.runOnceOnRecentsAnimRealFinish(
                    taskAnimationManager,
                    swipeUpHandler,
                    false,
                    Runnable {
                        touchedTaskView.launchTaskAnimated()
                    }
                )
            } else {
                touchedTaskView.launchTaskAnimated()
            }
        }
    }

    /**
     * Marks the touched view as launching before either branch. It does not check isValid. Without
     * a launcher activity it launches first and then finishes. With one, it goes through the
     * fallback path, which finishes first and launches afterwards.
     */
    private class MultiReverseOpenConsumer(
        private val touchedTaskView: TaskView,
        private val controller: TaskViewInterruptAnimTouchController,
        private val taskAnimationManager: TaskAnimationManager?,
        private val toRecentsAnimRecord: AnimationRecord,
        private val activityInterface: BaseActivityInterface<*, *>,
        private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    ) : Consumer<TaskViewPendingAnimStartRunnable> {
        override fun accept(t: TaskViewPendingAnimStartRunnable) {
            (touchedTaskView as? OplusTaskViewImpl)?.let {
                controller.recentsView?.setLaunchingTaskViewId(it.taskViewId)
            }

            if (ACTIVITY_TRACKER.createdActivity == null) {
                touchedTaskView.launchTaskAnimated()
                controller.finishToRecentsAnimation(swipeUpHandler, activityInterface)
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        LOG_TAG,
                        "Ready to start multi reverse open to TaskView! t:$t, toRecentsAnim:$toRecentsAnimRecord"
                    )
                }
                controller.launchSingleReverseOpenFallback(
                    taskAnimationManager,
                    swipeUpHandler,
                    touchedTaskView
                )
            }
        }
    }

    // 结束回到最近任务动画
    fun finishToRecentsAnimation(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        activityInterface: BaseActivityInterface<*, *>?
    ) {
        // Clears the detector and drops the last record when its targets are missing or released.
        // A kept record gets the end reason. When the end target is RECENTS, no screenshot exists
        // and targets are not hidden, each launch task view has a property set to 0. The launcher
        // transition controller ends, then targets are hidden if a screenshot exists. Otherwise
        // the handler switches to a screenshot, with a tile recents view first marked to
        // intercept.
        val endTargetToRecents =
            swipeUpHandler.gestureState.endTarget == GestureState.GestureEndTarget.RECENTS
        val hasScreenshotCaptured =
            swipeUpHandler.stateCallback.hasAnyState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
        var lastToRecentsAnimRec =
            activityInterface?.appTransitionManager?.lastToRecentsAnimRecord
        LogUtils.i(
            LOG_TAG,
            "finishToRecentsAnimation.... clickDetector null?:" + (this.clickDetector == null)
                    + ". endTargetToRecents:" + endTargetToRecents + ", hasScreenshotCaptured:"
                    + hasScreenshotCaptured + ", lastToRecentsAnimationRecord:"
                    + lastToRecentsAnimRec
        )
        clickDetector = null
        val targets = lastToRecentsAnimRec?.targets
        if (targets == null || targets.isReleased) {
            lastToRecentsAnimRec = null
        }
        if (lastToRecentsAnimRec != null) {
            lastToRecentsAnimRec.animEndReason =
                SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM
            if (endTargetToRecents && !hasScreenshotCaptured && !lastToRecentsAnimRec.hasHideAllTargets) {
                lastToRecentsAnimRec.launchTaskViews?.allViews?.forEach {
                    TaskViewPropertyUtils.setPropertyValue(it, 5, 0f)
                }
            }
        }
        swipeUpHandler.endLauncherTransitionController()
        if (hasScreenshotCaptured) {
            swipeUpHandler.handleHideToRecentsTargets()
        } else {
            if (swipeUpHandler.recentsView?.isTile() == true) {
                swipeUpHandler.setInterceptToRecentAnimByFinish(true)
            }
            swipeUpHandler.switchToScreenshot()
        }
    }

    /**
     * Sets the pending flag when card-first is enabled or no screenshot has completed. A new
     * screenshot is requested, and the work deferred until the captured state, when that state is
     * absent and either card-first is on or no capture completed. Otherwise the work runs now.
     * Both paths add the state flag to the record, start the running task view's alignment spring,
     * call the public finish, and clear the pending flag in finally.
     */
    private fun finishToRecentsAnimation(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        state: Int = 64
    ) {
        val showRunningTaskActWithSequenceGuarded =
            recentsView?.showRunningTaskActWithSequenceGuarded

        val enableLightInterruptCardFirst =
            AppFeatureUtils.enableLightInterruptCardFirstLaunch()

        swipeUpHandler.setPendingFinishToRecentsWaitingScreenshot(
            enableLightInterruptCardFirst || !swipeUpHandler.isScreenshotCapturedCompleted)

        SlideUpInterruptManager.getInterruptHelper().prepareFinishToRecentsAnimation(recentsView, toRecentsAnimRecord)
        if (!swipeUpHandler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
            && (!swipeUpHandler.isScreenshotCapturedCompleted || enableLightInterruptCardFirst)
        ) {
            swipeUpHandler.screenshotForInterrupt(enableLightInterruptCardFirst)
            // Finish once the screenshot has been captured
            swipeUpHandler.stateCallback.runOnceAtState(
                AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED,
                Runnable {
                    try {
                        if (toRecentsAnimRecord != null) {
                            toRecentsAnimRecord.addDetectedInteractionFlag(state)
                            recentsView?.recentInterruptSpringCtrl?.let {
                                it.alignRunningTaskViewWithAnimation(toRecentsAnimRecord)?.let { springAnim ->
                                    springAnim.start()
                                    showRunningTaskActWithSequenceGuarded?.run()
                                }
                            }
                        }
                        finishToRecentsAnimation(swipeUpHandler, activityInterface)
                    } finally {
                        swipeUpHandler.setPendingFinishToRecentsWaitingScreenshot(false)
                    }
                }
            )
        } else {
            try {
                if (toRecentsAnimRecord != null) {
                    toRecentsAnimRecord.addDetectedInteractionFlag(state)
                    recentsView?.recentInterruptSpringCtrl?.let {
                        // 先把SRC Task对齐
                        it.alignRunningTaskViewWithAnimation(toRecentsAnimRecord)?.let { springAnim ->
                            springAnim.start()
                            showRunningTaskActWithSequenceGuarded?.run()
                        }
                    }
                }
                finishToRecentsAnimation(swipeUpHandler, activityInterface)
            } finally {
                swipeUpHandler.setPendingFinishToRecentsWaitingScreenshot(false)
            }
        }
    }

    /**
     * Drives the recents view side of a single reverse open. It leaves early on a fast click while
     * a click-launch window animation runs, inside the launch time gap, without the feature, with
     * no set, for a task view other than the expected implementation, or when the adjacent-page
     * helper handles things. Otherwise it restarts the rect spring if targets are hidden, snaps to
     * the touched page, and starts a reverse-to-open interrupt set.
     */
    fun animateTaskViewToLastTask(
        touchedTaskView: TaskView,
        multiAnimatorSet: MultiAnimatorSet?,
        toRecentsAnimRecord: AnimationRecord?
    ) {
        val touchedTaskViewTitle = touchedTaskView.task?.title
        LogUtils.i(
            LOG_TAG, "animateTaskViewToLastTask" +
                    " touchedTaskViewTitle = $touchedTaskViewTitle"
        )

        // A fast click is rejected only while a click-launch window animation is still running;
        // otherwise it goes on to the time-gap check.
        if (ClickUtils.isFastClick()) {
            val recentsView = touchedTaskView.recentsView as? OplusRecentsViewImpl<*, *>
            if (recentsView?.isClickTaskLaunchWindowAnimationRunning == true) {
                LogUtils.i(
                    LOG_TAG,
                    "animateTaskViewToLastTask task=$touchedTaskView, isFastClick return"
                )
                return
            }
        }

        if (!RecentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return
        }
        // The check comes before this write, so the next call inside the gap is rejected, and this
        // call's own time never blocks itself.
        RecentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())

        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()
            || multiAnimatorSet == null
            || touchedTaskView !is OplusTaskViewImpl
        ) {
            return
        }
        (toRecentsAnimRecord as? ToRecentsAnimationRecord?)?.run {
            // Clears the flags left by earlier interactions and stops the simulator from updating
            // the end target during this launch.
            this.clearAllDetectedInteractionFlags()
            this.updateEndTargetWithSimulator = false
        }
        if (addAdjacentPageAnimIfTaskInvisible(
                recentsView,
                touchedTaskView,
                multiAnimatorSet,
                toRecentsAnimRecord as? ToRecentsAnimationRecord
            )
        ) {
            return
        }
        // From here the controller's recentsView is used, not the touched view's, and nothing more
        // happens when it is null.
        val recentsViewImpl = recentsView ?: return

        recentsViewImpl.setLaunchingTaskViewId(touchedTaskView.taskViewId)
        val oldRectSpringAnim = multiAnimatorSet.rectFSpringAnim

        val rectWithPanInfo = (toRecentsAnimRecord as? ToRecentsAnimationRecord?)?.hasHideAllTargets
        val thumbnail = touchedTaskView.thumbnail
        if (rectWithPanInfo == true && thumbnail != null) {
            // Restart the rect spring from the thumbnail bounds mapped into window rotation
            val splitBoundsConfig = recentsViewImpl.swipeUpHandler?.get()
                ?.remoteTargetHandles?.firstOrNull()?.taskViewSimulator
            // Without a simulator on the first remote target, the spring keeps its current rect.
            if (splitBoundsConfig != null) {
                val windowToHomeRotationTransform = Matrix()
                splitBoundsConfig.applyWindowToHomeRotation(windowToHomeRotationTransform)

                val bounds = RectF()
                thumbnail.getAreaOnScreen(bounds)
                val rotatedBounds = RectF(bounds)
                windowToHomeRotationTransform.mapRect(rotatedBounds)
                oldRectSpringAnim?.restartFromNewRect(rotatedBounds)
            }
        }

        multiAnimatorSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                TaskViewUtils.taskLaunchStart(recentsViewImpl)
            }

            // When the set ends, targets are shown again if the feature is still on. If the old
            // spring was a reverse-to-open, the launching id is reset to -1, and the stack-to-tile
            // spring is ended unless the view is in app-to-recents dragging.
            override fun onAnimationEnd(animation: Animator) {
                if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                    (toRecentsAnimRecord as? ToRecentsAnimationRecord?)?.showAllTargets(true, recentsViewImpl)
                }

                TaskViewUtils.taskLaunchEnd(recentsViewImpl)
                if (oldRectSpringAnim?.isReverseToOpen() == true) {
                    recentsViewImpl.setLaunchingTaskViewId(-1)

                    if (!recentsViewImpl.isInAppToRecentsDraggingState()) {
                        val rapidReactionTaskViewController =
                            recentsViewImpl.recentInterruptSpringCtrl.stackToTileSpringAnim
                        rapidReactionTaskViewController?.end()
                    }
                }
            }
        })
        // The scroll uses the recents launch duration, so the page snap and the open animation run
        // over the same time span.
        recentsViewImpl.mScroller.setInterpolator(Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR)
        recentsViewImpl.snapToPage(
            recentsViewImpl.indexOfChild(touchedTaskView),
            AppToOverviewAnimationProvider.getRecentsLaunchDuration().toInt(),
            recentsViewImpl.mScroller
        )

        val animatorSet = recentsViewImpl.interruptAnimatorSetController
            .createInterruptAnimatorSet(CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN)

        val helper = SlideUpInterruptManager.getInterruptHelper()
        // The helper may take over the page scroll. Otherwise a tile layout plays an adjacent-page
        // offset spring, while a stack layout plays the stack-to-tile spring toward the touched
        // page.
        if (helper.shouldHandleReverseOpenPageScroll(recentsView)) {
            helper.configureReverseOpenPageScroll(recentsView, touchedTaskView.taskViewIndex)
        } else {
            if (!CommonSettingsValueProxy.isStackLayout()) {
                val animRecordCfg =
                    RecentInterruptAnimConfig.InterruptSceneSet.get(false).launchTask
                animatorSet.play(
                    recentsViewImpl.recentInterruptSpringCtrl
                        .getAdjacentPageOffsetSpringAnim(animRecordCfg, 0f, 1f)
                )
            } else {
                // The next page is set before the stack-to-tile spring is built, which targets the
                // touched view's index.
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
                recentsViewImpl.mInterruptAnimNextPage =
                    recentsViewImpl.indexOfChild(touchedTaskView)
                val stackToTileSpringAnim = recentsViewImpl.recentInterruptSpringCtrl
                    .getInitializedStackToTileSpringAnim(false)
                stackToTileSpringAnim?.let { animatorSet.play(it) }
            }
        }

        // The header is hidden without animation before the scale spring joins the set, and
        // nothing starts until animatorSet.start().
        touchedTaskView.makeTaskHeaderHideWithoutAnimation()
        animatorSet.play(
            recentsViewImpl.recentInterruptSpringCtrl.getRecentsViewScaleSpringAnim(
                RecentInterruptAnimConfig.InterruptSceneSet.get(false).launchTask, 1f, 0f
            )
        )
        animatorSet.start()
    }

    companion object {
        private const val LOG_TAG = "TaskViewInterruptAnimTouchController"

        /**
         * Clears pendingTileReverseToAnim and lastToRecentsAnimRecord on the created launcher's
         * transition helper, and does nothing when no launcher exists.
         */
        fun onRecentsTransitionFinish() {
            val lastResumedLauncher = ACTIVITY_TRACKER.createdActivity as Launcher?
            lastResumedLauncher?.run {
                val transitionHelper = appTransitionManager?.appTransitionHelper
                transitionHelper?.let {
                    it.pendingTileReverseToAnim = null
                    it.lastToRecentsAnimRecord = null
                }
            }
        }

        /**
         * Returns the record's own animator set rather than a new one, paired with the start
         * runnable from reverseToOpen. Returns null when the record, device profile or rect spring
         * is missing, when no endRect is given and there are no task targets, or when
         * reverseToOpen returns null.
         */
        @JvmOverloads
        internal fun createToRecentsReverseOpenAnimRecord(
            toRecentsAnimRecord: AnimationRecord?, deviceProfile: DeviceProfile?,
            endRect: Rect? = null,
            doAfterReverseOpen: Runnable? = null,
            panoramaReverseToOpenAnimParams: PanoramaReverseToOpenAnimParams? = null
        ): Pair<MultiAnimatorSet, Runnable>? {
            if (toRecentsAnimRecord == null) {
                return null
            }
            if (deviceProfile == null) {
                LogUtils.e(
                    LOG_TAG,
                    "createReverseOpenToLastTaskAnimRecord failed, createdActivity is NULL!"
                )
                return null
            }
            if (toRecentsAnimRecord.animatorSet.rectFSpringAnim == null) {
                LogUtils.e(
                    LOG_TAG,
                    "createReverseOpenToLastTaskAnimRecord failed, RectFSpringAnim is NULL!"
                )
                return null
            }

            // A given endRect is copied; otherwise the bounds of the window target at index 0 are
            // used. The rect is then converted to landscape when needed.
            val endVisibleRect: Rect =
                endRect?.let { Rect(it) } ?: run {
                    val appTargets = toRecentsAnimRecord.animTaskTargets
                    if (appTargets == null || appTargets.isEmpty()) {
                        LogUtils.e(
                            LOG_TAG,
                            "createReverseOpenToLastTaskAnimRecord failed, animTargets is empty!"
                        )
                        return null
                    }
                    QuickstepTransitionManager.getWindowTargetBounds(
                        appTargets, 0, deviceProfile
                    )
                }
            val targetRectF = RectF(endVisibleRect)
            convertPortraitRectToLandscapeIfNeed(targetRectF)
            // The start corner radius comes from the created activity's window corner.
            val startCornerRadius = LauncherRemoteAnimUtil.getWindowCorner(
                ACTIVITY_TRACKER.createdActivity, true
            )

            val startAnimRunnable = toRecentsAnimRecord.animatorSet.rectFSpringAnim?.reverseToOpen(
                targetRectF,
                startCornerRadius,
                Runnable { doAfterReverseOpen?.run() },
                false,
                Runnable { LogUtils.i(LOG_TAG, "createToRecentsReverseOpenAnimRecord: reverse open anim started") },
                null,
                false,
                panoramaReverseToOpenAnimParams
            ) ?: return null
            return Pair(toRecentsAnimRecord.animatorSet, startAnimRunnable)
        }

        /**
         * Returns false when the controller or its swipe handler is missing. The handler is
         * resolved through recentsView, not passed in.
         */
        fun finishToRecentsAnimation(
            touchTaskCtrl: TaskViewInterruptAnimTouchController?,
            activityInterface: BaseActivityInterface<*, *>?
        ): Boolean {
            if (touchTaskCtrl == null) {
                return false
            }
            val swipeUpHandler = touchTaskCtrl.recentsView
                ?.swipeUpHandler?.get() as OplusBaseSwipeUpHandler<*, *, *>?
            if (swipeUpHandler == null) {
                LogUtils.w(
                    LOG_TAG,
                    "finishToRecentsAnimation but swipeUpHandler is NULL!"
                )
                return false
            }

            touchTaskCtrl.finishToRecentsAnimation(swipeUpHandler, activityInterface)
            return true
        }

        /**
         * Only motion events can match. A missing service or rotation helper gives false.
         */
        internal fun inSwipeUpTouchRegion(ev: InputEvent?): Boolean {
            if (ev is MotionEvent) {
                val rotationTouchHelper =
                    OplusBaseTouchInteractionService.getInstance()?.mDeviceState?.rotationTouchHelper
                if (rotationTouchHelper?.isInSwipeUpNonNullTouchRegion(ev) == true) {
                    return true
                }
            }
            return false
        }

        /**
         * Example: LAST_TASK with redirectLauncherState set maps to NORMAL, and RECENTS maps to
         * OVERVIEW; other targets ask the activity interface and fall back to NORMAL. Without the
         * flag, the state stays null and the animation factory's state is left alone. The end
         * target is written to the handler, the gesture state and the recents view, and
         * setWillFinishToHome follows isLauncher.
         */
        internal fun redirectAllRecentsEndTargetTo(
            rv: LauncherRecentsView?,
            newEndTarget: GestureState.GestureEndTarget,
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            redirectLauncherState: Boolean = false
        ) {
            val targetState = if (!redirectLauncherState) {
                 null
            } else {
                when(newEndTarget) {
                    GestureState.GestureEndTarget.HOME -> LauncherState.NORMAL
                    GestureState.GestureEndTarget.LAST_TASK -> LauncherState.NORMAL
                    GestureState.GestureEndTarget.RECENTS -> LauncherState.OVERVIEW
                    else -> swipeUpHandler.activityInterface?.stateFromGestureEndTarget(newEndTarget) ?: LauncherState.NORMAL
                }
            }

            LogUtils.i(
                LOG_TAG,
                "redirectAllRecentsEndTargetTo:${newEndTarget}" + ", redirectLauncherState:$redirectLauncherState" +
                 " -> $targetState"
            )

            swipeUpHandler.endTarget = newEndTarget
            swipeUpHandler.gestureState.setEndTarget(newEndTarget, false)
            if (targetState != null) {
                swipeUpHandler.animationFactory?.setTargetState(targetState)
            }
            swipeUpHandler.recentsAnimationController?.setWillFinishToHome(newEndTarget.isLauncher)

            rv?.mCurrentGestureEndTarget = newEndTarget
            (swipeUpHandler.gestureState as? OplusGestureState)?.setMaybeReverseGestureAnimation(true)
        }

        // 遍历recentsView查找TaskView
        internal fun findTaskView(
            taskViewContainer: ITaskViewContainer?, ev: MotionEvent,
            toRecentsAnimRecord: AnimationRecord?
        ): TaskView? {
            // Works in two passes. If the touch lies inside the running spring's current rect and
            // the running view exists, that view wins when there are no panorama targets;
            // otherwise panorama task views are hit-tested in order. If nothing is found, every
            // task view is hit-tested with the point converted to portrait, first on its hit rect
            // and then on its dock icon bounds.
            var touchedTaskView: TaskView? = null
            if (taskViewContainer == null) {
                return null
            }
            val runningAnimationRect = toRecentsAnimRecord?.animatorSet?.rectFSpringAnim?.currentRectF
            // Example: panorama task ids 31, 40 and 35 are checked in the order 40, 35, 31, and
            // the first hit wins. A null record gives an empty array.
            val sortedPanoTaskIds = toRecentsAnimRecord?.animPanoramaTaskTargets
                ?.mapNotNull { it?.taskInfo }
                ?.sortedByDescending { it.taskId }
                ?.map { it.taskId }
                ?.toIntArray() ?: intArrayOf()

            val viewInfoId = toRecentsAnimRecord?.mViewInfo?.mViewInfoId ?: -1
            val runningTaskView = taskViewContainer.getTaskViewByTaskId(viewInfoId)

            // When the clicked point is within the TaskView displayed on the screen
            if (runningTaskView != null && runningAnimationRect?.contains(
                    ev.x,
                    ev.y
                ) == true
            ) {
                // This pass compares the raw ev.x and ev.y, while the fallback pass below converts
                // the point to portrait first.
                if (sortedPanoTaskIds.isEmpty()) {
                    return runningTaskView
                }
                // find touchedTaskView from pano tasks
                val tvHitRect = Rect()
                for (taskId in sortedPanoTaskIds) {
                    val tv = taskViewContainer.getTaskViewByTaskId(taskId)
                    if (tv != null) {
                        tv.getHitRect(tvHitRect)
                        if (tvHitRect.contains(ev.x.toInt(), ev.y.toInt())) {
                            LogUtils.i(
                                LOG_TAG,
                                "findTaskView: Found clicked taskView " + "at runningAnimationRect:" + runningAnimationRect
                                        + ", ev.pos=[x=" + ev.x + ", y=" + ev.y + "], tvHitRect=" + tvHitRect
                                        + " sortedTaskIds=" + sortedPanoTaskIds.contentToString() + ", tv:" + tv
                            )
                            return tv
                        }
                    }
                }
            }
            // find touchedTaskView from recent tasks
            val tvHitRect = Rect()
            // Views are tried from the highest z down, so overlapping views resolve to the
            // front-most one.
            for (tv in taskViewContainer.getAllTaskViews().orEmpty().sortedByDescending { it.z }) {
                tv.getHitRect(tvHitRect)
                val land2Port = convertLandscapePointToPortrait(ev.x, ev.y)
                if (tvHitRect.contains(land2Port.first.toInt(), land2Port.second.toInt())) {
                    touchedTaskView = tv
                    LogUtils.i(
                        LOG_TAG,
                        "findTaskView: Found clicked task view at taskViewContainer:"
                                + taskViewContainer + ".\n tv:" + tv
                    )
                    break
                }

                val oplusTask = tv as? OplusTaskViewImpl
                // The dock icon is checked only for the task view implementation that has one; any
                // other view moves on to the next candidate.
                val dockIconView = oplusTask?.dockIconView ?: continue
                dockIconView.getBoundsOnScreen(tvHitRect)
                if (tvHitRect.contains(land2Port.first.toInt(), land2Port.second.toInt())) {
                    touchedTaskView = tv
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            LOG_TAG,
                            "Found clicked task view at taskViewContainer:" + taskViewContainer + "." +
                                    " tv:" + tv + ", dockIcon:" + dockIconView
                        )
                    }
                    break
                }
            }
            return touchedTaskView
        }
    }
}
