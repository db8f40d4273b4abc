/*
 * Drives swipe-to-dismiss on the task views of a grid recents view, together with the follow-up
 * animations in which later task views fill the gap and the page scrolls. On ACTION_DOWN the
 * touched task view is hit-tested and given a SlideController, which then receives every event of
 * the gesture. Once that controller confirms a drag, an empty PendingAnimation is registered as
 * the user-controlled animation so that external end and cancel signals reach this object. Slide,
 * fill and scroll controllers report back through listener callbacks that add or remove their
 * identifiers in the sliding and filling sets. Every callback ends in finalHandleAfterAllAnimEnd,
 * which tears state down only when no slide, fill or scroll is still running: it removes dismissed
 * views, rebuilds the top-row ids, resets all controllers and may send the user home.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent

import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.testing.TestProtocol
import com.android.launcher3.util.IntSet
import com.android.launcher3.util.TouchController
import com.android.quickstep.RecentsActivity
import com.android.quickstep.uioverrides.touchcontrollers.controller.FillController
import com.android.quickstep.uioverrides.touchcontrollers.controller.FillControllerListener
import com.android.quickstep.uioverrides.touchcontrollers.controller.ScrollController
import com.android.quickstep.uioverrides.touchcontrollers.controller.ScrollControllerListener
import com.android.quickstep.uioverrides.touchcontrollers.controller.SlideController
import com.android.quickstep.uioverrides.touchcontrollers.controller.SlideControllerListener
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsView
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsLayoutManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

import kotlin.jvm.JvmField

/**
 * Acts as the listener of the pending animation it creates and as a Consumer<Boolean> for an
 * external end signal, besides receiving the slide, fill and scroll controller callbacks.
 */
class OplusGridTaskViewTouchController<T : BaseDraggingActivity>(private val activity: T) :
    AnimatorListenerAdapter(),
    TouchController,
    SlideControllerListener,
    FillControllerListener,
    ScrollControllerListener,
    Consumer<Boolean> {
    /**
     * Read once from the activity's display at construction and never refreshed afterwards.
     */
    val rotation: Int
    /**
     * Set when a teardown pass has already called startHome, so the later needStartHome branch
     * does not call it a second time. It is cleared only after a full teardown, so an early return
     * keeps it set across calls.
     */
    private var mAlreadyStartHome = false

    /**
     * Resolved on first use; every method works on this one view.
     */
    private val recentView: OplusGridRecentsView<*, *> by lazy {
        activity.getOverviewPanel<OplusGridRecentsView<*, *>>()
    }

    private val scrollController: ScrollController by lazy {
        ScrollController(this@OplusGridTaskViewTouchController)
    }

    /**
     * Keyed by each controller's uniquelyIdentifies. The task view stores the same key in
     * mixedHandler.slideControllerIdentifies, and getSlideController looks it up through that
     * field.
     */
    private val slideControllerMap: ConcurrentHashMap<String, SlideController> by lazy {
        ConcurrentHashMap<String, SlideController>()
    }

    /**
     * Same keying scheme as the slide map, using mixedHandler.fillControllerIdentifies on the task
     * view.
     */
    private val fillControllerMap: ConcurrentHashMap<String, FillController> by lazy {
        ConcurrentHashMap<String, FillController>()
    }

    /**
     * Identifiers of fill controllers that are currently filling. onStartNewFill adds them and
     * onFillEnd removes them, and while the set is non-empty teardown is postponed.
     */
    private val fillingControllerSet: HashSet<String> by lazy {
        HashSet<String>()
    }

    /**
     * Identifiers of slides in progress. onSlidePrepared adds them and onSlideEnd removes them. A
     * non-empty set postpones both the early go-home check and the teardown.
     */
    private val slidingControllerSet: HashSet<String> by lazy {
        HashSet<String>()
    }

    /**
     * Dismiss actions deferred while the touched task view is being dragged. They run in order and
     * are drained on ACTION_UP or ACTION_CANCEL.
     */
    private val dismissQueueList: ArrayList<Runnable> = ArrayList<Runnable>()
    /**
     * Task ids whose dismissal was requested through dismissTask. getTouchedTaskView refuses to
     * pick a view whose task id is listed here, and onSlideEnd removes the id once the dismissed
     * slide finishes.
     */
    private val dismissQueueTaskList: CopyOnWriteArrayList<Int?> =
        CopyOnWriteArrayList<Int?>()
    /**
     * Number of views dismissed since the last teardown. It is compared with the child count to
     * decide on going home, and zero means the teardown has no views to remove.
     */
    private var dismissedTaskViewCount = 0
    /**
     * Chosen on every ACTION_DOWN and used to find the slide controller for all later events of
     * that gesture.
     */
    var touchingTaskView: OplusTaskViewImpl? = null

    /**
     * Decided on ACTION_DOWN. While false, onControllerInterceptTouchEvent returns false for the
     * rest of the gesture.
     */
    private var needInterceptTouchEvent = false
    /**
     * When true, finalHandleAfterAllAnimEnd returns before its teardown.
     */
    private var disableHandleDuringAccept = false
    /**
     * Grows by SLID_TASK_VIEW_TRANSLATION_Z_DELTA per prepared slide, so a later slide draws above
     * earlier ones. For example, the third slide in one session gets 0.3f. It is reset to 0 in
     * teardown.
     */
    private var incrementalTranslationZ = 0f

    init {
        rotation = activity.getDisplay().getRotation()
    }

    /**
     * External request to stop everything: it force-ends the scroll, every slide and every fill,
     * then attempts teardown. It does nothing unless a grid task view touch is being handled.
     */
    override fun accept(aBoolean: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "external end anim:" + aBoolean + "-" + isHandlingGridTaskViewTouch + " " + slideControllerMap.size + "-" + fillControllerMap.size
            )
        }

        if (!isHandlingGridTaskViewTouch) {
            return
        }
        scrollController.endScroll(recentView)
        for (controller in slideControllerMap.values) {
            controller.endSlide()
        }
        for (controller in fillControllerMap.values) {
            controller.endFill()
        }
        finalHandleAfterAllAnimEnd()
    }

    /**
     * Cancellation of the pending animation takes the same forced-end path as accept.
     */
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        LogUtils.i(
            TAG,
            "onAnimationCancel external end anim: cancel-" + isHandlingGridTaskViewTouch + " " + slideControllerMap.size + "-" + fillControllerMap.size
        )

        if (!isHandlingGridTaskViewTouch) {
            return
        }
        scrollController.endScroll(recentView)
        for (controller in slideControllerMap.values) {
            controller.endSlide()
        }
        for (controller in fillControllerMap.values) {
            controller.endFill()
        }
        finalHandleAfterAllAnimEnd()
    }

    /**
     * Normal end of the pending animation reports success to the slide controllers only; fill
     * controllers are left to finish on their own.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        LogUtils.d(TAG, "onAnimationEnd()")
        if (!slideControllerMap.isEmpty()) {
            for (controller in slideControllerMap.values) {
                controller.endSlideSuccess()
            }
        }

        finalHandleAfterAllAnimEnd()
    }

    /**
     * Counterpart of onAnimationEnd for fills: it reports success to every fill controller and
     * then attempts teardown.
     */
    fun finishCurrentAnimation() {
        LogUtils.i(TAG, "finishCurrentAnimation()")
        if (!fillControllerMap.isEmpty()) {
            for (controller in fillControllerMap.values) {
                controller.endFillSuccess()
            }
        }

        finalHandleAfterAllAnimEnd()
    }

    /**
     * Called from every end path, so it must tolerate being called while work is still running.
     * The first block may go home as soon as no slide is running, even if fills or the scroll have
     * not finished. The rest of the method runs only when nothing is running at all.
     */
    private fun finalHandleAfterAllAnimEnd() {
        if (slidingControllerSet.isEmpty() && !mAlreadyStartHome) {
            // if have dismiss task then start home
            if (dismissedTaskViewCount != 0) {
                // Example: with 3 children and dismissedTaskViewCount 3, home is started here.
                // Dismissed views are still children at this point, because removal happens
                // further down.
                if (dismissedTaskViewCount == recentView.childCount) {
                    mAlreadyStartHome = true
                    FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                        3,
                        "quitRecentsFlag",
                        5
                    )
                    recentView.startHome()
                } else if (dismissedTaskViewCount == recentView.childCount - 1) {
                    // With all but one child dismissed, home is also started when the task at
                    // index 0 is the quick search box package. getTouchedTaskView never picks that
                    // package, so it cannot be swiped away.
                    if (OplusSpecialListHelper.getInstance()
                            .isQuickSearchBoxPkg(recentView.getTaskViewAt(0)?.task)
                    ) {
                        mAlreadyStartHome = true
                        FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                            3,
                            "quitRecentsFlag",
                            5
                        )
                        recentView.startHome()
                    }
                }
            }
        }

        // Teardown waits for the last running slide, fill or scroll. Each of those ends through a
        // callback that calls this method again.
        if (!slidingControllerSet.isEmpty() || !fillingControllerSet.isEmpty() || scrollController.isScrolling() || disableHandleDuringAccept) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "finalHandleAfterAllAnimEnd: return " + !slidingControllerSet.isEmpty() + "-" + !fillingControllerSet.isEmpty() + "-" + scrollController.isScrolling() + "-" + disableHandleDuringAccept + "-" + mAlreadyStartHome
                )
            }
            return
        }


        // if have dismiss task then update the taskView,remove taskView from taskViewGroup
        var needStartHome = false
        if (dismissedTaskViewCount != 0) {
            // The top-row id set is rebuilt only from views that survive, so removed views cannot
            // remain in it.
            val topRowTaskViewIdSet = IntSet()
            // dismissed taskViews that will be removed
            val taskViewList: MutableList<TaskView> = ArrayList<TaskView>()
            val taskViewCount: Int = recentView.getTaskViewCount()
            for (index in 0 until taskViewCount) {
                val taskView = recentView.getTaskViewAt(index) as? OplusTaskViewImpl
                if (taskView == null) {
                    continue
                }
                // Dismissed views are collected first and removed after the loop, because removing
                // them while iterating by index would shift the later indexes.
                if (taskView.mixedHandler.isDismissed) {
                    taskViewList.add(taskView)
                } else {
                    if (taskView.mixedHandler
                            .isTopRowTaskViewCurrent(taskView, recentView)
                    ) {
                        topRowTaskViewIdSet.add(taskView.getTaskViewId())
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "finalHandleAfterAllAnimEnd start," + dismissedTaskViewCount + "-" + topRowTaskViewIdSet.size() + "-" + taskViewList.size + "-" + taskViewCount
                )
            }


            // remove dismissed taskView from topRow taskViews and mTaskViews in recentView
            recentView.mTopRowIdSet.clear()
            // Replaces the recents view's top-row ids with the rebuilt set.
            recentView.mTopRowIdSet.addAll(topRowTaskViewIdSet)
            // When every task view was dismissed, they are removed in one range call and going
            // home is deferred to the end of this method. Example: 4 task views with 4 dismissed
            // gives removeViews(0, 4) and needStartHome = true.
            if (taskViewList.size == taskViewCount) {
                recentView.removeViews(0, taskViewList.size)
                needStartHome = true
            } else {
                for (view in taskViewList) {
                    recentView.removeView(view)
                }
                // A true result from the offset update makes the recents view recompute its
                // current page on the next update.
                if (recentView.updatePageLayoutOffsets()) {
                    recentView.setForceUpdateCurrentPage(true)
                }
            }
            for (view in taskViewList) {
                // Bounds of the removed views are zeroed so they keep no stale layout.
                view.setLeftTopRightBottom(0, 0, 0, 0)
            }
            // With the removals done, task visuals and grid properties are recomputed for the
            // remaining views.
            recentView.resetTaskVisuals()
            recentView.updateGridProperties(false, Int.MAX_VALUE)
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "finalHandleAfterAllAnimEnd start")
            }
        }

        // set translationZ
        val clearAllButton = recentView.getClearAllButton()
        // Restores the clear-all panel's translation Z once no slide needs to draw above it.
        if (clearAllButton != null) {
            clearAllButton.setClearAllPanelViewTranslationZ(true, "finalHandleAfterAllAnimEnd")
        }
        // Session counters return to their starting values so the next gesture begins from zero.
        incrementalTranslationZ = 0f
        dismissedTaskViewCount = 0


        // reset
        for (controller in fillControllerMap.values) {
            // Each handler is reset while its controller can still be reached through the map;
            // after clear() this class holds no other reference to it.
            controller.taskView.mixedHandler.reset()
        }
        fillControllerMap.clear()
        for (controller in slideControllerMap.values) {
            controller.taskView.mixedHandler.reset()
        }
        slideControllerMap.clear()
        // Scroll data, the draw-area offset, the pending animation and the static handling flag
        // are all reset. After that the recents view may decide to scroll again.
        scrollController.resetData(recentView)
        recentView.setTaskViewAllowDrawAreaOffsetValue(0)
        recentView.setPendingAnimation(null)
        isHandlingGridTaskViewTouch = false
        recentView.setDisallowDetermineToStartScroll(false)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "finalHandleAfterAllAnimEnd end")
        }

        // start home
        if (needStartHome) {
            // if mAlreadyStartHome == true, startHome() is already be called
            if (!mAlreadyStartHome) {
                // This covers the range-removal case above, and is skipped when the early block
                // has already started home during this pass.
                recentView.startHome()
            }
        }
        // Cleared last so the next session can start home again.
        mAlreadyStartHome = false
    }

    /**
     * Returns null for a view that is not an OplusTaskViewImpl, for an empty identifier, or for an
     * identifier with no map entry, as happens after teardown has cleared the map.
     */
    private fun getFillController(taskView: TaskView?): FillController? {
        val oplusTaskView = taskView as? OplusTaskViewImpl ?: return null

        val uniquelyIdentifies =
            oplusTaskView.mixedHandler.fillControllerIdentifies.takeIf { it.isNotEmpty() }
                ?: return null

        return fillControllerMap.get(uniquelyIdentifies)
    }

    /**
     * Same lookup as getFillController, using the slide identifier and the slide map.
     */
    private fun getSlideController(taskView: TaskView?): SlideController? {
        val oplusTaskView = taskView as? OplusTaskViewImpl ?: return null

        val uniquelyIdentifies = oplusTaskView.mixedHandler.slideControllerIdentifies.takeIf {
            it.isNotEmpty()
        } ?: return null

        return slideControllerMap.get(uniquelyIdentifies)
    }

    /**
     * Walks all task views in index order and skips dismissed ones. It hit-tests only visible
     * views plus the two indexes just past the end of the visible run, keeps the top-most hit, and
     * finally drops the result if its task is queued for dismissal.
     */
    private fun getTouchedTaskView(ev: MotionEvent): TaskView? {
        // Starts as two nulls, so contains(index) is false for every index until the array is
        // refilled.
        var indexArray: Array<Int?> = arrayOfNulls<Int>(2)
        var isSkipChack = false
        var touchedTaskView: OplusTaskViewImpl? = null

        val taskViewCount = recentView.getTaskViewCount()
        for (index in 0 until taskViewCount) {
            val childTaskView = recentView.getTaskViewAt(index) as? OplusTaskViewImpl
            if (childTaskView == null || childTaskView.mixedHandler.isDismissed) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, ("getTouchedTaskView, continue"
                                + " index=" + index
                                + ", childTaskView=" + (if (childTaskView == null)
                            "null"
                        else
                            childTaskView.task?.let { OplusTaskViewImpl.simpleDesc(it) })
                                + ", isDismissed=" + (if (childTaskView == null)
                            null
                        else
                            childTaskView.mixedHandler.isDismissed))
                    )
                }
                continue
            }
            val isQuickSearchBox =
                OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(childTaskView.task)
            val isChildTaskViewVisible = recentView.isTaskViewWithinVisibleRange(childTaskView)
            // Example: views 0..5 are visible and view 6 is not. At index 6 the array becomes [6,
            // 7]. At index 7 isSkipChack is already false, so the array stays [6, 7], and both 6
            // and 7 are hit-tested even though they are off screen.
            if (isSkipChack && !isChildTaskViewVisible) {
                // the previous taskView was visible but this one is not: also check the following indexes
                val tmp = ArrayList<Int?>(indexArray.size)
                for (offset in indexArray.indices) {
                    tmp.add(index + offset)
                }
                indexArray = tmp.toTypedArray()
            }
            val childVisible = isChildTaskViewVisible
            if (childVisible
                || indexArray.contains(index)
            ) {
                // While the enter-state animation runs, hit-testing uses the layout manager with
                // the view's index; otherwise the drag layer's own view bounds test is used.
                val isEventOverView =
                    if (RecentsViewAnimUtil.isEnterStateAnimRunning)
                        RecentsLayoutManager.isEventInTaskView(
                            childTaskView,
                            this.activity.getDragLayer(),
                            ev,
                            index
                        )
                    else
                        this.activity.getDragLayer()
                            .isEventOverView(
                                childTaskView,
                                ev
                            )
                // Quick search box tasks are never returned as touched, even when the event lands
                // on them.
                if (isEventOverView
                    && !isQuickSearchBox
                ) {
                    // keep the taskView on top: higher translationZ, or the later child on equal translationZ
                    if (touchedTaskView == null
                        || recentView.indexOfChild(touchedTaskView) != index
                        && (if (touchedTaskView.translationZ == childTaskView.translationZ) recentView.indexOfChild(
                            touchedTaskView
                        ) <= index else touchedTaskView.translationZ <= childTaskView.translationZ)
                    ) {
                        touchedTaskView = childTaskView
                    }
                    // Remembers whether this view was visible, for the out-of-range check on the
                    // next index.
                    isSkipChack = childVisible
                    continue
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, ("getTouchedTaskView, continue because isSkipChack==true"
                            + ", childIndex=" + index
                            + ", childTaskView=" + childTaskView.task?.let { OplusTaskViewImpl.simpleDesc(it) }
                            + ", isChildTaskViewVisible=" + childVisible
                            + ", indexArray=" + indexArray.contentToString()
                            + ", isEnterStateAnimRunning=" + RecentsViewAnimUtil.isEnterStateAnimRunning
                            + ", isEventInTaskView=" + RecentsLayoutManager.isEventInTaskView(
                        childTaskView, this.activity.getDragLayer(), ev, index
                    )
                            + ", isEventOverView=" + this.activity.getDragLayer()
                        .isEventOverView(
                            childTaskView,
                            ev
                        )
                            + ", isQuickSearchBox=" + isQuickSearchBox)
                )
            }
            isSkipChack = childVisible
        }

        val taskId = touchedTaskView?.task?.getId()
        // A view whose task is already queued for dismissal cannot start a new gesture.
        if (taskId != null
            && dismissQueueTaskList.contains(touchedTaskView!!.task!!.getId())
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, ("getTouchedTaskView, set touchedTaskView null"
                            + ", touchedTaskView=" + touchedTaskView?.task?.let { OplusTaskViewImpl.simpleDesc(it) }
                            + ", dismissQueueTaskList=" + Arrays.toString(dismissQueueTaskList.toArray()))
                )
            }
            touchedTaskView = null
        }
        if (touchedTaskView != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "getTouchedTaskView, touchedTaskView="
                            + touchedTaskView.task?.let { OplusTaskViewImpl.simpleDesc(it) }
                )
            }
        }

        return touchedTaskView
    }

    /**
     * Runs for every event of a gesture. ACTION_DOWN picks the touched view and its slide
     * controller, and every event, including DOWN, is passed to that controller. The return value
     * is the controller's answer, which decides whether the gesture is intercepted.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerInterceptTouchEvent fail, event is null")
            }
            return false
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            var touchedTaskView: OplusTaskViewImpl? = null

            // When the preconditions in needInterceptTouchEvent fail, no hit test is done and the
            // gesture is not intercepted.
            val event: MotionEvent? = if (needInterceptTouchEvent(ev)) ev else null
            if (event != null) {
                touchedTaskView = getTouchedTaskView(event) as? OplusTaskViewImpl
            }

            // only intercept when the down event falls in a taskView
            if (touchedTaskView != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onControllerInterceptTouchEvent, need intercept TouchEvent")
                }
                this.needInterceptTouchEvent = true
                this.touchingTaskView = touchedTaskView
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onControllerInterceptTouchEvent, no need intercept TouchEvent")
                }
                this.needInterceptTouchEvent = false
                this.touchingTaskView = null
            }

            // stop a running page scroll before the taskView handles the touch
            if (touchedTaskView != null) {
                val recentView = recentView
                // A page scroll still in flight that was not started by the scroll controller is
                // stopped, and a pending next page is moved to the scroller's destination page, so
                // the task view does not move under the finger.
                if (recentView.isPageInTransition && !scrollController.isScrolling()) {
                    recentView.endScrollerAnimation()
                    if (recentView.mNextPage != -1) {
                        recentView.mNextPage = recentView.getDestinationPage()
                        LogUtils.d(TAG, "onControllerInterceptTouchEvent, mNextPage=" + recentView.mNextPage)
                    }
                }
            }

            if (touchedTaskView != null) {
                // create a slideController for it
                if (getSlideController(touchedTaskView) == null) {
                    // An existing controller is reused, for example when the view is touched again
                    // while its earlier slide is still animating.
                    val controller = SlideController(touchedTaskView, this)
                    touchedTaskView.mixedHandler.slideControllerIdentifies = controller.uniquelyIdentifies
                    slideControllerMap.put(controller.uniquelyIdentifies, controller)

                    // add SlideController as fillListener of FillController
                    val fillController = getFillController(touchedTaskView)
                    if (fillController != null) {
                        fillController.addFillControllerListener(controller)
                    }
                }
            }
        }

        if (!this.needInterceptTouchEvent) {
            return false
        }

        // Every later event finds its controller through touchingTaskView; a missing controller
        // leaves the event unintercepted.
        val controller = getSlideController(touchingTaskView)
        if (controller == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerInterceptTouchEvent, slideController is null")
            }
            return false
        }
        val handleTouch: Boolean = controller.handleTouchEvent(ev)

        // drag confirmed: take over the touch with a user controlled animation
        if (controller.isConfirmDrag()) {
            // The flag is a companion field, so other code can read it as a static. The recents
            // view is also stopped from starting its own scroll.
            isHandlingGridTaskViewTouch = true
            recentView.setDisallowDetermineToStartScroll(true)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerInterceptTouchEvent, star handle grid taskView touch")
            }
            // A zero-duration animation whose listener is this object. Its end or cancel reaches
            // onAnimationEnd or onAnimationCancel.
            val anim = PendingAnimation(0)
            anim.addListener(this)
            recentView.setPendingAnimation(anim)
            val pendingPlayback: AnimatorPlaybackController =
                anim.createPlaybackController()
            // The playback is registered with the state manager only for a StatefulActivity; other
            // activities only get dispatchOnStart.
            if (this.activity is StatefulActivity<*>) {
                val statefulActivity = this.activity
                val stateManager = statefulActivity.getStateManager()
                stateManager?.setCurrentUserControlledAnimation(pendingPlayback)
            }
            pendingPlayback.dispatchOnStart()
        }

        return handleTouch
    }

    /**
     * Passes each event to the touched view's slide controller. At the end of the gesture it
     * flushes deferred dismissals and attempts teardown.
     */
    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerTouchEvent fail, event is null")
            }
            return false
        }

        val controller = getSlideController(touchingTaskView)
        if (controller == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerTouchEvent, slideController is null")
            }
            return false
        }

        val isHandled = controller.handleTouchEvent(ev)
        // Deferred dismissals run only after the finger is lifted or the gesture is cancelled, so
        // they never start mid-drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerTouchEvent, ACTION_UP or ACTION_CANCEL")
            }
            // run the queued dismiss tasks
            val iterator = dismissQueueList.iterator()
            while (iterator.hasNext()) {
                iterator.next().run()
                iterator.remove()
            }

            finalHandleAfterAllAnimEnd()
        }
        return isHandled
    }

    /**
     * Marks the slide as running and lifts its view above earlier slid views using the growing Z
     * value.
     */
    override fun onSlidePrepared(anim: SlideValueAnim, controller: SlideController) {
        slidingControllerSet.add(controller.uniquelyIdentifies)
        incrementalTranslationZ += SLID_TASK_VIEW_TRANSLATION_Z_DELTA
        controller.taskView.setTranslationZ(incrementalTranslationZ)
    }

    // com.android.quickstep.uioverrides.touchcontrollers.controller.SlideControllerListener.onSlideEnd
    override fun onSlideEnd(
        anim: SlideValueAnim,
        controller: SlideController
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onSlideEnd taskId=" + controller.taskView
                    .task?.getId() + " isDismissed=" + controller.taskView
                    .mixedHandler.isDismissed
            )
        }
        // the slid taskView is dismissed: let the following taskViews fill its place
        if (controller.taskView.mixedHandler.isDismissed) {
            // The task may be touched again once its dismissed slide has ended.
            dismissQueueTaskList.remove(controller.taskView.task?.getId())
            // The scroll controller is initialised only for the first dismissal of a session;
            // later dismissals reuse that data.
            if (dismissedTaskViewCount == 0) {
                scrollController.initData(recentView)
            }
            if (controller.shouldRemoveTask) {
                recentView.removeTask(controller.taskView)
            }
            // Each dismissed slide counts once toward the go-home and removal checks in
            // finalHandleAfterAllAnimEnd.
            dismissedTaskViewCount++

            var maxFillIndex = -1
            // Every task view after the dismissed one starts a fill. Its controller is created
            // once, with this object and any slide controller of that view as listeners, and is
            // reused by later dismissals, which restart the fill on the same controller.
            for (index in recentView.indexOfChild(controller.taskView) + 1 until recentView.getTaskViewCount()) {
                val taskView = recentView.getTaskViewAt(index) as? OplusTaskViewImpl
                if (taskView == null) {
                    continue
                }
                var fillController = getFillController(taskView)
                if (fillController == null) {
                    fillController = FillController(recentView, taskView)
                    taskView.mixedHandler.fillControllerIdentifies = fillController.uniquelyIdentifies
                    fillControllerMap.put(fillController.uniquelyIdentifies, fillController)

                    // add these controllers as fillListener of FillController
                    fillController.addFillControllerListener(this)
                    val slideController = getSlideController(taskView)
                    if (slideController != null) {
                        fillController.addFillControllerListener(
                            slideController
                        )
                    }
                }
                fillController.startFill()

                // Tracks the highest filled index whose view is drawing; -1 means no drawn view
                // was filled.
                if (taskView.dispatchDrawVisible
                    && index > maxFillIndex
                ) {
                    maxFillIndex = index
                }
            }
            // amend the allowed draw area offset by the fill distance of a taskView after the last visible filled one
            val lastOutScreenTV = getTaskViewByIndex(recentView, maxFillIndex + 4) as? OplusTaskViewImpl
            // getTaskViewByIndex walks down from maxFillIndex + 4 to the nearest non-null task
            // view. When maxFillIndex is -1 the lookup still runs, but its result is ignored.
            if (maxFillIndex != -1 && lastOutScreenTV != null) {
                val toLeftOffset = FillController.getFillHorizontalMoveTarget(
                    recentView, lastOutScreenTV
                )
                // The offset is negative by the view's total fill distance. Example: fillCount 2
                // with a move target of 300 gives -600.
                recentView.setTaskViewAllowDrawAreaOffsetValue(-(lastOutScreenTV.mixedHandler.fillCount * toLeftOffset))
                recentView.loadVisibleTaskData(3)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "amend start offset value by task=" + lastOutScreenTV.task?.key?.id + "-index=\$" + maxFillIndex
                    )
                }
            }
            // The scroll decision uses the running dismissal count and the view that was just
            // dismissed.
            scrollController.tryScroll(recentView, dismissedTaskViewCount, controller.taskView)
        }
        // Runs for both dismissed and returned slides: the slide stops counting as running, the
        // view's Z is lowered back to 0, and teardown is attempted.
        slidingControllerSet.remove(controller.uniquelyIdentifies)
        controller.taskView.setTranslationZ(0f)

        finalHandleAfterAllAnimEnd()
    }

    // com.android.quickstep.uioverrides.touchcontrollers.controller.FillControllerListener.onFillEnd
    override fun onFillEnd(controller: FillController) {
        // The fill stops counting as running, and teardown proceeds if it was the last running
        // fill.
        fillingControllerSet.remove(controller.uniquelyIdentifies)
        finalHandleAfterAllAnimEnd()
    }

    // com.android.quickstep.uioverrides.touchcontrollers.controller.FillControllerListener.onStartNewFill
    override fun onStartNewFill(controller: FillController) {
        // Registered here so that teardown waits for this fill.
        fillingControllerSet.add(controller.uniquelyIdentifies)
    }

    // com.android.quickstep.uioverrides.touchcontrollers.controller.ScrollControllerListener.onScrollEnd
    override fun onScrollEnd() {
        finalHandleAfterAllAnimEnd()
    }

    /**
     * Dismisses a task without a swipe. It builds or reuses a SlideController for the view,
     * created with a third argument of false, and calls its dismissTask. While the touched view is
     * being dragged, this work is queued until the finger lifts.
     */
    fun dismissTask(taskId: Int) {
        val taskView = recentView.getTaskViewByTaskId(taskId) as? OplusTaskViewImpl ?: return
        val dismissTaskViewRunnable: Runnable =
            Runnable {
                if (getSlideController(taskView) == null) {
                    val controller = SlideController(taskView, this@OplusGridTaskViewTouchController, false)
                    taskView.mixedHandler.slideControllerIdentifies = controller.uniquelyIdentifies
                    slideControllerMap.put(
                        controller.uniquelyIdentifies,
                        controller
                    )

                    // add SlideController as fillListener of FillController
                    val fillController = getFillController(taskView)
                    if (fillController != null) {
                        fillController.addFillControllerListener(controller)
                    }
                }

                val controller = getSlideController(taskView)
                controller?.dismissTask()
            }
        // when click scale big or small, skip the dismiss animation
        if (OplusTaskUtils.isClickScaleBigOrSmall()) {
            LogUtils.d(TAG, "Click SCALE_BIG_OR_SMALL skip dismissTask anim")
            OplusTaskUtils.setClickScaleBigOrSmall(false)
            // Marks the view dismissed without any animation and counts it, so teardown removes it
            // once nothing else is running. This path returns before the id is queued and before
            // the running task id is checked.
            taskView.mixedHandler.isDismissed = true
            dismissedTaskViewCount++
            finalHandleAfterAllAnimEnd()
            return
        }

        // Queued work runs from onControllerTouchEvent on ACTION_UP or ACTION_CANCEL.
        if (touchingTaskView != null && touchingTaskView!!.isTaskViewDragging) {
            dismissQueueList.add(dismissTaskViewRunnable)
        } else {
            dismissTaskViewRunnable.run()
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "dismissTask taskId=" + taskId)
        }
        recentView.checkAndResetRunningTaskIdIfNecessary(taskId)
        // From this point getTouchedTaskView ignores this task until its dismissed slide ends.
        dismissQueueTaskList.add(taskId)
    }

    /**
     * Decides whether recents can take touches from the hosting activity's state.
     */
    private fun isRecentInteractive(): Boolean {
        if (activity is RecentsActivity) {
            val recentsActivity = activity
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, ("isRecentInteractive, hasWindowFocus=" + recentsActivity.hasWindowFocus()
                            + " ENABLE_QUICKSTEP_LIVE_TILE=" + FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get()
                            + " state=" + TestProtocol.stateOrdinalToString(
                        recentsActivity.getStateManager()?.getState()?.ordinal ?: -1
                    )
                            + " hasLiveTile=" + recentsActivity.getStateManager()?.getState()?.hasLiveTile())
                )
            }
            // A recents activity qualifies when it has window focus, or when live tile is enabled
            // and its current state has a live tile.
            return recentsActivity.hasWindowFocus()
                    || (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE
                .get() && recentsActivity.getStateManager()
                .getState().hasLiveTile())
        } else if (activity is Launcher) {
            val launcherActivity = activity
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "isRecentInteractive, state=" + TestProtocol.stateOrdinalToString(
                        launcherActivity.getStateManager()?.getState()?.ordinal ?: -1
                    )
                )
            }
            // Inside the launcher, only the overview and modal-task states qualify.
            return launcherActivity.isInState(LauncherState.OVERVIEW) || launcherActivity.isInState(
                LauncherState.OVERVIEW_MODAL_TASK
            )
        }
        // Any other activity type never intercepts.
        return false
    }

    /**
     * The checks run in order and the first failing one returns false. The conditions are: the
     * rotation animation has ended, the event did not start at the nav bar edge, recents is
     * interactive, and no floating view is open over the recent container.
     */
    private fun needInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!recentView.isRotateAnimationEnd()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "needInterceptTouchEvent, return false because isRotateAnimationEnd"
                )
            }
            return false
        } else if ((ev.getEdgeFlags() and 0x100) != 0) {
            // the event started at the navigation bar edge
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needInterceptTouchEvent, return false because EDGE_NAV_BAR")
            }
            return false
        } else if (!isRecentInteractive()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needInterceptTouchEvent, return false because isRecentInteractive")
            }
            return false
        } else if ((activity as? Launcher)?.getRecentContainer() != null
            && AbstractFloatingView.getTopView(
                (activity as? Launcher)?.getRecentContainer()
            ) != null
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "needInterceptTouchEvent, return false because topView=" + AbstractFloatingView.getTopView(
                        (activity as? Launcher)?.getRecentContainer()
                    )
                )
            }
            return false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "needInterceptTouchEvent, return true ")
        }
        return true
    }

    companion object {
        /**
         * The hash is taken from the class-name string, so every instance uses the same tag.
         */
        private val TAG: String =
            OplusGridTaskViewTouchController::class.simpleName?.let {
                it + "@" + Integer.toHexString(System.identityHashCode(it))
            } ?: "OplusGridTaskViewTouchController"

        @JvmField
        var isHandlingGridTaskViewTouch: Boolean = false

        /**
         * Step added to the Z value for each new slide.
         */
        private const val SLID_TASK_VIEW_TRANSLATION_Z_DELTA: Float = 0.1f

        private const val IGNORE_VISIBLE_TASK_VIEW_QUANTITY = 2

        /**
         * Returns the first non-null task view at or below index, or null when index is negative
         * or none is found.
         */
        private fun getTaskViewByIndex(
            recentView: OplusGridRecentsView<*, *>,
            index: Int
        ): TaskView? {
            for (i in index downTo 0) {
                val taskView = recentView.getTaskViewAt(i)
                if (taskView != null) {
                    return taskView
                }
            }
            return null
        }
    }
}
