/*
 * Extends the recents panel with a stack, grid or tile layout delegate chosen on each call, a
 * record of the swipe into recents, and a tilt test that decides between recents and another task.
 * It also adds the many small controls the swipe-up handler drives. computeScroll and dispatchDraw
 * run their listener lists after the base work, so listeners see the new scroll and the drawn
 * children. The receivers and the live task callback are registered on attach and released on
 * detach. setSwipeShiftVal fills the values that getFractionForTSV and swipeUpScrollX read, so it
 * has to run first for each swipe.
 */
package com.android.quickstep.views

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.BaseActivityInterface
import android.animation.AnimatorSet
import android.graphics.Point
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.util.IntArray
import com.android.quickstep.util.TaskViewSimulator
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.delegates.GridRecentsViewDelegate
import com.oplus.quickstep.delegates.LayoutType
import com.oplus.quickstep.delegates.RecentsViewUtils
import com.oplus.quickstep.delegates.StackRecentsViewDelegate
import com.oplus.quickstep.delegates.TileRecentsViewDelegate
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx
import com.oplus.quickstep.utils.v2

/**
 * The overview panel with the phone maker's behaviour on top of [RecentsView]: stack, grid and
 * tile layouts through a layout delegate, quick switch, the swipe-to-recents animation and the
 * listeners the gesture handlers hook into.
 */
abstract class OplusRecentsViewImpl<T : StatefulActivity<STATE_TYPE>, STATE_TYPE : BaseState<STATE_TYPE>>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    sizeStrategy: BaseActivityInterface<STATE_TYPE, T>
) : RecentsView<T, STATE_TYPE>(context, attrs, defStyleAttr, sizeStrategy) {

    /**
     * Companion members are shared by every instance, so needUpdateWithAssistant set for one panel
     * is seen by all of them.
     */
    companion object {
        /** Set by the swipe-to-recents touch controller when the next update follows the assistant screen. */
        @JvmStatic
        var needUpdateWithAssistant: Boolean = false

        /** Largest deviation from vertical, in degrees, of a swipe that still goes to recents. */
        private const val TILT_ANGLE_THRESHOLD = 30.0
        /**
         * Example: a swipe 40° off vertical goes to recents only under the loose threshold, 25°
         * passes both, and exactly 30° still passes the strict one.
         */
        private const val LOOSE_TILT_ANGLE_THRESHOLD = 45.0
        /**
         * Duration in milliseconds of the control fades in animateControlView.
         */
        private const val CONTROL_VIEW_FADE_DURATION = 200L
    }

    /**
     * Where the swipe shift of the running task ends: the gap from the running task to the next
     * page at the running task's target scale.
     */
    var swipeShiftEndVal = 0f
        private set

    fun updateSwipeShiftEndVal(diffBetweenRunningAndNextPage: Float, targetRunningTaskScale: Float) {
        // Example: a gap of 600 at a target scale of 0.8 ends the shift at 480.
        swipeShiftEndVal = diffBetweenRunningAndNextPage * targetRunningTaskScale
    }

    /** The task headers set their shortcut (window mode) icons again. */
    fun reloadShortcutIcon() {
        for (i in 0 until getTaskViewCount()) {
            // Views of any other type are skipped through as? instead of failing the cast.
            val taskView = getTaskViewAt(i) as? OplusTaskViewImpl ?: continue
            taskView.getHeaderView().setShortCutIcon(taskView.task, taskView)
        }
    }

    /** Dismiss animations waiting for the running fill-in animation of the grid to end. */
    private val pendingDismissTaskAnims = ArrayDeque<Runnable>()

    fun enqueueDismissTaskAnim(dismiss: Runnable) {
        // Dismissals run in the order they were queued.
        pendingDismissTaskAnims.addLast(dismiss)
    }

    /** The fill-in animation ended: the next waiting dismissal runs. */
    fun dequeueDismissTaskAnim() {
        // Runs only the oldest waiting dismissal, so each fill-in end releases exactly one; on an
        // empty queue it does nothing.
        pendingDismissTaskAnims.removeFirstOrNull()?.run()
    }

    /** Whether recents is animating out to home now (its exit state animation runs). */
    val isGoHomeAnimation: Boolean
        get() = com.oplus.quickstep.utils.RecentsViewAnimUtil.isExitStateAnimRunning

    /** The package of the zoom window shown now, or null when none is shown. */
    val mZoomWindowName: String?
        get() = com.oplus.zoomwindow.OplusZoomWindowManager.getInstance().currentZoomWindowState
            ?.takeIf { it.windowShown }?.zoomPkg

    /** Told after every draw of this view, once its children are drawn. */
    val onDrawListenerList: MutableList<android.view.ViewTreeObserver.OnDrawListener> =
        java.util.concurrent.CopyOnWriteArrayList()

    /** Run after every computeScroll, so they see the scroll of the coming frame. */
    val computeScrollEndListenerList: MutableList<Runnable> =
        java.util.concurrent.CopyOnWriteArrayList()

    /** The fill-in springs of the grid after a dismissal while they run; null otherwise. */
    private var mSpiritAnimationList: List<androidx.dynamicanimation.animation.SpringAnimation>? = null

    fun setSpiritAnimationList(list: List<androidx.dynamicanimation.animation.SpringAnimation>?) {
        mSpiritAnimationList = list
    }

    fun getSpiritAnimationList(): List<androidx.dynamicanimation.animation.SpringAnimation>? =
        mSpiritAnimationList

    /** Stops the page scroll where it is and ends the page transition. */
    open fun endScrollerAnimation() {
        mScroller.abortAnimation()
        pageEndTransition()
    }

    /** A touch without its down (the rest of a gesture the recents input consumer caught). */
    fun onNonDownMotionEvent(ev: MotionEvent) {
        // Goes through the normal dispatch path, so the panel's own touch handling treats the
        // event as if the window had delivered it.
        dispatchTouchEvent(ev)
    }

    /**
     * Finishes the recents animation to home; while the gesture's handler runs its rect spring,
     * the running task view is first aligned with it and shown.
     */
    fun scheduleFinishRecentsAfterInterruptSpringAlign(taskAnimationManager: com.android.quickstep.TaskAnimationManager) {
        val handler = oplusSwipeUpHandler
        if (handler == null) {
            // With no swipe handler there is no spring to wait for, so the animation finishes
            // straight away, toward home.
            taskAnimationManager.finishRunningRecentsAnimation(true)
            return
        }
        // Posted instead of run now, so it starts on a later pass of the view's message queue,
        // carrying the handler, the manager, this panel and the unhide step.
        post(FinishRecentsAfterSpringAlignRunnable(handler, taskAnimationManager, this,
            Runnable { setRunningTaskHidden(false) }))
    }

    /**
     * While a task menu shows, the panel under it is hidden from accessibility; it comes back
     * when the menu closes.
     */
    fun showMenuAndSetOtherAccessibility(closing: Boolean) {
        // NO_HIDE_DESCENDANTS hides the whole subtree from accessibility services, not just this
        // view; AUTO restores the default when the menu closes.
        importantForAccessibility = if (closing) {
            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
    }

    /** The menu of a card; [TaskMenu.show] opens it over the card. */
    fun getTaskMenu(taskView: TaskView): TaskMenu = TaskMenu()

    /** Opens a card's menu the way the card shows it (the stack or the normal menu). */
    class TaskMenu {
        // The card's icon view is passed as the anchor, and the result is whatever showTaskMenu
        // returns.
        fun show(taskView: TaskView): Boolean = taskView.showTaskMenu(taskView.mIconView)
    }

    /** Drops the focus moves still waiting to run. */
    fun cancelPendingFocusRequest() {
        // A null token removes every pending callback and message of that handler, not only the
        // focus requests.
        mFocusRequestDelayHandler.removeCallbacksAndMessages(null)
    }

    /** Whether the task launched by the last click shows split (or embedded) windows. */
    var isLaunchingSplitTask: Boolean = false
        private set

    /** Records, on a click that launches a task, whether that task is a split one. */
    fun setSplitObserverWhenClickIfNeeded(isSplit: Boolean) {
        // The value stays until the next call; nothing here clears it when the launch ends.
        isLaunchingSplitTask = isSplit
    }

    /** The id of the task pinned to the screen (screen pinning), -1 when none is. */
    val pinnedTaskId: Int
        get() = com.android.quickstep.SystemUiProxy.INSTANCE.get(context).pinnedTaskId

    /** The state of the tile-card-first launch of this panel (see TileCardFirstLaunchGate). */
    val tileCardFirstLaunchSession: com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession =
        com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession()

    /** Marks every card's thumbnail as no longer aligned with the running window. */
    fun resetThumbnailViewInAlignment() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? OplusTaskViewImpl)?.isThumbnailViewInAlignment = false
        }
    }

    /** Clears the start and end shift of the swipe into recents. */
    fun resetSwipeShiftVal() {
        mStartSwipeShiftVal = 0f
        mEndSwipeShiftVal = 0f
    }

    override fun computeScroll() {
        super.computeScroll()
        // Runs after the base computeScroll has advanced the scroller, so listeners read this
        // frame's scroll. The copy-on-write list lets a listener remove itself while the loop is
        // running.
        computeScrollEndListenerList.forEach { it.run() }
    }

    override fun dispatchDraw(canvas: android.graphics.Canvas) {
        super.dispatchDraw(canvas)
        // By the time super.dispatchDraw returns the children are drawn, so the listeners run at
        // the end of each frame of this view.
        onDrawListenerList.forEach { it.onDraw() }
    }

    /** Told when a requested load plan of task data has been applied. */
    interface OnApplyLoadPlanListener {
        fun onApplyLoadPlanExecuted(requestLoadId: Int)
    }

    /** Told when the current scroll of the panel changes. */
    interface OnCurrentScrollChangeListener {
        fun onScrollChange()
    }

    /** Told when the next task of a quick switch has appeared. */
    interface QuickSwitchToNextListener {
        fun onTaskAppeared()
    }

    /** Runs the animations of a swipe from the workspace into recents. */
    interface SwipeToRecentAnimationController {
        fun cancelAnimationIfNeed()
        fun endAllAnimationIfNeed()
        fun cancelAllAnimationIfNeed()
        /**
         * The default arguments apply to Kotlin callers; Java callers pass both.
         */
        fun onGoHome(updateStartBlur: Boolean = true, referrer: String? = null)
        fun updateWhenResetTaskVisuals()
    }

    init {
        // Kotlin runs initializers in declaration order. These helpers get this panel while
        // members declared further down, such as the layout delegates and the receivers, are still
        // unset, so their constructors must not reach those members.
        mBooster = com.oplus.quickstep.utils.RecentsBooster(this)
        mRelayInteraction = com.oplus.quickstep.relay.RecentRelayInteraction(this)
        mRecentInterruptSpringCtrl = com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController(this)
    }

    /** Sets the dock shown under the cards, with the controller that animates it. */
    fun setDockView(dockView: com.oplus.quickstep.dock.DockView<*>?) {
        mDockView = dockView
        // The controller exists only when there is a dock, and passing null clears both. The
        // controller is built before the dock is handed it.
        mDockViewController = dockView?.let { com.oplus.quickstep.dock.DockViewController(this, it) }
        dockView?.setRecentsView(this)
        dockView?.setupDockViewController(mDockViewController)
    }

    /**
     * Raised when a gesture scrolls the panel to the running task of the trigger panel; the
     * scroller then tracks exact positions until the gesture animation ends.
     */
    var scrolledToRunningTaskOfTriggerPanelView = false

    override fun onGestureAnimationEnd(updateHandler: Boolean) {
        // Lowered before super runs, so anything the base gesture end reads already sees the flag
        // cleared.
        scrolledToRunningTaskOfTriggerPanelView = false
        super.onGestureAnimationEnd(updateHandler)
    }

    /** The state of the gesture the touch service is handling now, if any. */
    fun getCurrentGestureState(): com.android.quickstep.GestureState? =
        com.android.quickstep.OplusBaseTouchInteractionService.getInstance()?.mGestureState

    /** Raised while a quick search box task first in the list is to be taken out when the panel settles. */
    private var mNeedChangeFirstIndex = false

    fun setNeedChangeFirstIndex(need: Boolean) {
        mNeedChangeFirstIndex = need
    }

    fun isNeedChangeFirstIndex(): Boolean = mNeedChangeFirstIndex

    /**
     * Removes the other instances (clones) of excepted apps that a clear-all leaves running:
     * killing by package spares them, so each of their tasks is removed by id.
     */
    fun onClearMultiInstanceTasks(tasks: List<Task>) {
        for (task in tasks) {
            // Tasks without a key are skipped, and each remaining task is removed by its id with
            // one call.
            val key = task.key ?: continue
            com.android.systemui.shared.system.ActivityManagerWrapper.getInstance().removeTask(key.id)
        }
    }

    /**
     * After the clear-all animation: goes home, removes the cards after a while (as the grid's
     * clear-all end does), clears every task but [exceptedTasks], then the leftover instances of
     * excepted apps ([multiTasks]).
     */
    fun handleAllTaskDismissed(exceptedTasks: List<com.oplus.systemui.shared.system.OplusBaseTask?>, multiTasks: List<Task>) {
        // The order is home first, then the delayed card removal, then clearing every task except
        // the excepted ones, then the leftover instances.
        startHomeFromRecents()
        postRemoveAllViewTask(1000L)
        com.oplus.quickstep.memory.KillAppWrapper.clearAllTasksExcept(
            context, null, *exceptedTasks.filterIsInstance<Task>().toTypedArray())
        onClearMultiInstanceTasks(multiTasks)
    }

    // The swipe handler itself is kept by RecentsView (getSwipeUpHandler/setSwipeUpHandler).

    /** True while the swipe handler set last is still alive. */
    val isSwipeUpHandlerValid: Boolean
        get() = getSwipeUpHandler()?.get() != null

    /** Ends the recents animation into recents and then runs [onEnd] once. */
    fun finishRecentsAnimationAndRunOnceOnEnd(onEnd: Runnable) {
        finishRecentsAnimation(true, onEnd)
    }

    /**
     * Forwards the panel's events to the dispatcher of the live (flexible) task window; null on
     * devices without that window.
     */
    val dynamicTaskCallback: com.oplus.quickstep.dynamictask.DynamicTaskCallback? by lazy {
        // Built on first access only. When support() is false the null is kept, so later reads
        // never check again.
        val dispatcher = com.oplus.quickstep.dynamictask.flexible.FlexibleTaskDispatcher()
        if (dispatcher.support()) com.oplus.quickstep.dynamictask.DynamicTaskInteraction(dispatcher) else null
    }

    /** Takes the voice assistant's recents, home and clean actions while the panel is attached. */
    private val googleActionVoiceReceiver = GoogleActionVoiceReceiverProvider()

    /** Closes the task menus when a task's window is dragged out (or dropped) while the panel is attached. */
    private val dragModeReceiver = com.oplus.quickstep.receiver.DragModeReceiver()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each registration here is released in onDetachedFromWindow, so repeated attach and
        // detach cycles do not stack receivers.
        dynamicTaskCallback?.onAttachedToWindow(this)
        googleActionVoiceReceiver.register(this)
        dragModeReceiver.register(mActivity, context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dynamicTaskCallback?.onDetachedFromWindow(this)
        googleActionVoiceReceiver.unregister(mActivity)
        dragModeReceiver.unregister(context)
    }

    /** The panel's extra vertical offset while a task is dragged or the panel enters; moves the panel. */
    val recentsViewTransY: com.android.quickstep.AnimatedFloat =
        com.android.quickstep.AnimatedFloat { translationY = recentsViewTransY.value }

    /** Maps a drag progress onto [recentsViewTransY]. */
    @get:JvmName("transYPropertyValue")
    val transYProperty: com.oplus.quickstep.utils.TranslationYProperty<com.android.quickstep.AnimatedFloat> =
        com.oplus.quickstep.utils.TranslationYProperty("recentsViewTransY")

    fun getTransYProperty(): com.oplus.quickstep.utils.TranslationYProperty<com.android.quickstep.AnimatedFloat> =
        transYProperty

    /** Whether a swipe on the panel should still take the user home from the task view. */
    private var mNeedGoHomeFromTaskView = false

    fun setNeedGoHomeFromTaskView(need: Boolean) {
        mNeedGoHomeFromTaskView = need
    }

    fun isNeedGoHomeFromTaskView(): Boolean = mNeedGoHomeFromTaskView

    private var mOnApplyLoadPlanListener: OnApplyLoadPlanListener? = null
    private var mOnCurrentScrollChangeListener: OnCurrentScrollChangeListener? = null
    private var mQuickSwitchToNextListener: QuickSwitchToNextListener? = null

    open fun setOnApplyLoadPlanListener(listener: OnApplyLoadPlanListener?) {
        mOnApplyLoadPlanListener = listener
    }

    open fun setOnCurrentScrollChangeListener(listener: OnCurrentScrollChangeListener?) {
        mOnCurrentScrollChangeListener = listener
    }

    open fun setQuickSwitchToNextListener(listener: QuickSwitchToNextListener?) {
        mQuickSwitchToNextListener = listener
    }

    /** Tells the load-plan listener that the plan with [requestLoadId] was applied. */
    protected fun notifyApplyLoadPlanExecuted(requestLoadId: Int) {
        // The base success step runs before the listener hears about it; with no listener, only
        // that step runs.
        onApplyLoadPlanSuccess()
        mOnApplyLoadPlanListener?.onApplyLoadPlanExecuted(requestLoadId)
    }

    protected fun notifyCurrentScrollChanged() {
        // Each of these listeners is a single slot: setting one replaces the previous listener,
        // and null silences it.
        mOnCurrentScrollChangeListener?.onScrollChange()
    }

    protected fun notifyQuickSwitchTaskAppeared() {
        mQuickSwitchToNextListener?.onTaskAppeared()
    }

    /** Whether a swipe-up gesture into this view has started and not yet ended or cancelled. */
    private var mGestureStart = false
    /** The package of the app the current gesture closes. */
    private var mClosingPkg: String? = null

    /** Set while the gesture's activity init applies the layout rotation. */
    var isSetRotationByActivityInit = false

    fun setGestureStart(started: Boolean) {
        mGestureStart = started
    }

    fun isGestureStart(): Boolean = mGestureStart

    fun setClosingPkg(pkg: String?) {
        mClosingPkg = pkg
    }

    fun getClosingPkg(): String? = mClosingPkg

    /** Drops the listener told of scroll changes. */
    fun removeCurrentScrollChangeListener() {
        mOnCurrentScrollChangeListener = null
    }

    /** The scroll state for logs: scroll, current page and the page scrolled to. */
    fun logCurrentScroll(): String =
        "scrollX=$scrollX, currentPage=$currentPage, nextPage=$nextPage"

    /**
     * Each delegate is created on first use and then kept, so switching layouts away and back
     * reuses the same delegate with its state.
     */
    private val mStackDelegate: StackRecentsViewDelegate by lazy { StackRecentsViewDelegate(this) }
    private val mGridDelegate: GridRecentsViewDelegate by lazy { GridRecentsViewDelegate(this) }
    private val mTileDelegate: TileRecentsViewDelegate by lazy { TileRecentsViewDelegate(this) }

    /** The delegate of the layout chosen in the settings: stack, grid or tile. */
    override fun currentDelegate(): IRecentsViewDelegate = when (RecentsViewUtils.getCurrentLayoutType()) {
        // The layout type is read on every call, so a changed setting applies from the next call.
        // The when has no else branch, so it must cover every LayoutType value.
        LayoutType.STACK -> mStackDelegate
        LayoutType.GRID -> mGridDelegate
        LayoutType.TILE -> mTileDelegate
    }

    /** Shows a task menu once the fling that was running when it was asked for has settled. */
    private var mShowTaskMenuRunner: Runnable? = null

    fun setShowTaskMenuRunner(runner: Runnable?) {
        mShowTaskMenuRunner = runner
    }

    override fun onPageEndTransition() {
        super.onPageEndTransition()
        // Runs after the base end of transition, so a waiting task menu opens only once the pager
        // has settled.
        showTaskMenuIfNeed()
    }

    /** Shows the task menu that waits for a scroll to settle, if one does (the dock's scroll too). */
    fun showTaskMenuIfNeed() {
        val runner = mShowTaskMenuRunner
        // Cleared before running, so the runner runs only once, and a runner that sets a new
        // runner keeps it.
        mShowTaskMenuRunner = null
        runner?.run()
    }

    /** The task size as RecentsView works it out. */
    fun superGetTaskSize(outRect: Rect) {
        // Reaches RecentsView's own computation even when a subclass overrides getTaskSize.
        super.getTaskSize(outRect)
    }

    /** The dock scrolled to ([x], [y]): recents follows at [scale] times the dock's scroll. */
    fun onDockScrollTo(x: Float, y: Float, scale: Float) {
        // Example: a dock scroll of (150, 0) at scale 2 scrolls recents to (300, 0); toInt
        // truncates, so 100.7 becomes 100.
        scrollTo((x * scale).toInt(), (y * scale).toInt())
    }

    /** Makes the page nearest to the screen centre the current page. */
    fun updateCurrentPageAsPageNearestToCenter() {
        setCurrentPage(pageNearestToCenterOfScreen)
    }


    /**
     * Tilt of the swipe line in degrees from vertical (0 straight up), as the gesture's motion
     * handler measures it; null before any measure. Setting it tells the change listener.
     */
    @set:JvmName("setApproximateLineTiltAngleProp")
    var approximateLineTiltAngle: Double? = null
        set(value) {
            field = value
            // Runs on every assignment, even when the value is unchanged, and after the field is
            // set, so the listener reads the new angle.
            approximateLineTiltAngleChangeListener?.run()
        }

    fun setApproximateLineTiltAngle(angle: Double?) {
        approximateLineTiltAngle = angle
    }

    /**
     * Renamed on the JVM because the property setter and the function below would otherwise share
     * one signature; the same applies to the tilt check below.
     */
    @set:JvmName("setApproximateLineTiltAngleChangeListenerProp")
    var approximateLineTiltAngleChangeListener: Runnable? = null

    fun setApproximateLineTiltAngleChangeListener(listener: Runnable?) {
        approximateLineTiltAngleChangeListener = listener
    }

    private var mUseLooseTiltAngleThreshold = false

    /** A loose threshold lets a more slanted swipe still go to recents. */
    fun setUseLooseTiltAngleThreshold(loose: Boolean) {
        mUseLooseTiltAngleThreshold = loose
    }

    @get:JvmName("isAllowGoingToRecentByTiltAngleProp")
    val isAllowGoingToRecentByTiltAngle: Boolean
        get() = isAllowGoingToRecentByTiltAngle()

    /** True while no tilt is known or the swipe stays within the threshold of vertical. */
    fun isAllowGoingToRecentByTiltAngle(): Boolean {
        // While no tilt has been measured, recents is allowed, and a negative angle counts by its
        // size. Example: −35° fails at 30 and passes at 45.
        val angle = approximateLineTiltAngle ?: return true
        val threshold = if (mUseLooseTiltAngleThreshold) LOOSE_TILT_ANGLE_THRESHOLD else TILT_ANGLE_THRESHOLD
        return Math.abs(angle) <= threshold
    }

    /** True once the swipe is known to be slanted beyond the threshold, towards another task. */
    fun isAllowGoingToNewTaskByTiltAngle(): Boolean =
        approximateLineTiltAngle != null && !isAllowGoingToRecentByTiltAngle()


    /** Plays the clear-all panel's enter (or exit) animation for [toState]. */
    fun playClearAllEnterAnimation(
        toState: com.android.launcher3.LauncherState,
        isTransitionCheck: Boolean,
        config: com.android.launcher3.states.StateAnimationConfig?
    ) {
        // When the view is off-window, display is null and rotation 0 is passed; with no clear-all
        // button, nothing plays.
        mClearAllButton?.playEnterAnimation(toState, isTransitionCheck, display?.rotation ?: 0, config)
    }

    /** The status bar is hidden while recents is shown and comes back when recents is left. */
    fun toggleHideStatusBar(
        toState: com.android.launcher3.LauncherState,
        fromState: com.android.launcher3.LauncherState?
    ) {
        // Does nothing when the context is not an Activity.
        val window = (context as? android.app.Activity)?.window ?: return
        // Only transitions into or out of OVERVIEW touch the bar, and going to OVERVIEW takes
        // precedence even when coming from it. Other transitions leave the bar as it is.
        if (toState == com.android.launcher3.LauncherState.OVERVIEW) {
            com.oplus.quickstep.utils.SystemBarHelper.hideStatusBar(window)
        } else if (fromState == com.android.launcher3.LauncherState.OVERVIEW) {
            com.oplus.quickstep.utils.SystemBarHelper.showStatusBar(window)
        }
    }

    /**
     * The scroll distance from the page at [focusTaskViewIndex] to [specifyTaskView]; null when
     * either is not a page of this panel.
     */
    fun getFocusSpecifyCenterDifference(focusTaskViewIndex: Int, specifyTaskView: TaskView): Float? {
        val specifyIndex = indexOfChild(specifyTaskView)
        // A negative child index means the view is not a child here, and the focus index must also
        // be a valid child index.
        if (specifyIndex < 0 || focusTaskViewIndex < 0 || focusTaskViewIndex >= childCount) {
            return null
        }
        // Example: if the focus page scrolls to 1200 and the given page to 2400, the result is
        // 1200; it is negative when the given page comes first.
        return (getScrollForPage(specifyIndex) - getScrollForPage(focusTaskViewIndex)).toFloat()
    }

    /** Key focus leaving the panorama layout lands on the current task of this panel. */
    fun focusTransferFromPanoramaLayout(keyEvent: KeyEvent, row: Int): Boolean {
        // Falls back to the first task view when the current page holds none, and returns false
        // when there are no task views. Otherwise the result is whether focus was taken.
        val target = getTaskViewAt(currentPage) ?: getTaskViewAt(0) ?: return false
        return target.requestFocus()
    }

    /** Moves the key focus highlight onto the clear-all button. */
    fun setBgForClearBtn() {
        isClearBtnFocused = true
        mClearAllButton?.requestFocus()
    }

    /** Takes the key focus highlight off the clear-all button. */
    fun clearBgForClearBtn() {
        isClearBtnFocused = false
        mClearAllButton?.clearFocus()
    }


    /** Hides (or shows again) the running task's card while a gesture from the app runs. */
    fun setTaskViewHiddenIfNeeded(hidden: Boolean) {
        if (getRunningTaskView() != null) {
            setRunningTaskHidden(hidden)
        }
    }


    // ---- what the swipe-up handler drives on the panel during a gesture ----

    /** Fades in the controls of [group]: 1 the clear-all button, 2 the dock. */
    fun setControlViewVisibleWithAnimation(group: Int) = animateControlView(group, true)

    /** Fades out the controls of [group]: 1 the clear-all button, 2 the dock. */
    fun setControlViewInvisibleWithAnimation(group: Int) = animateControlView(group, false)

    private fun animateControlView(group: Int, visible: Boolean) {
        // Group 1 is the clear-all button and any other value is the dock; if that view is
        // missing, the call simply returns.
        val view: View = (if (group == 1) mClearAllButton else mDockView) ?: return
        // Cancelling drops the end action of an earlier fade-out, which ViewPropertyAnimator runs
        // only on a normal end, so it cannot hide the view after this fade-in.
        view.animate().cancel()
        if (visible) {
            // Made visible before the fade so it can be seen at all; the fade starts from the
            // current alpha, not from 0.
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(CONTROL_VIEW_FADE_DURATION).start()
        } else {
            view.animate().alpha(0f).setDuration(CONTROL_VIEW_FADE_DURATION)
                .withEndAction { view.visibility = View.INVISIBLE }.start()
        }
    }

    private var mLastQuickSwitchWithMenuTaskId = -1

    /** The task the last quick switch by the menu key went to (-1 for none). */
    fun setLastQuickSwitchWithMenuTaskId(taskId: Int) {
        mLastQuickSwitchWithMenuTaskId = taskId
    }

    /**
     * How far the trigger panel is shifted: the panel's scroll away from the running task's page
     * ([fromRunningTask]) or from the current page, negated.
     */
    fun getScrollOffsetForTrigger(fromRunningTask: Boolean): Int {
        val runningIndex = getRunningTaskIndex()
        // Uses the running task's page only when asked to and when a running task exists;
        // otherwise it uses the current page.
        val page = if (fromRunningTask && runningIndex >= 0) runningIndex else mCurrentPage
        return -getScrollOffset(page)
    }

    /** Switches the translation-Y curve to the way into recents, or back to following the finger. */
    fun adjustTransYPropertyState(goingToRecents: Boolean) {
        if (goingToRecents) {
            transYProperty.goingToRecents = true
        } else {
            transYProperty.reset()
        }
    }

    /** The window of a launched task appeared: its card no longer needs to stay hidden. */
    fun notifyTaskAppeared() {
        setRunningTaskHidden(false)
    }

    private var mSwipeStartScale = 1f
    private var mSwipeEndScale = 1f

    /**
     * Records where a swipe starts and ends (simulated scroll, running-task scale and shift) in
     * the panel's swipe values, so that the panel can follow the window when the swipe is
     * replayed from them.
     */
    fun setSwipeShiftVal(
        startScroll: Float, scrollDiff: Float, startScale: Float, endScale: Float,
        startShift: Float, endShift: Float
    ) {
        mTSVStartVal = startScroll
        // The end scroll is stored as an absolute value. Example: start 1000 and diff −400 give
        // 600, which swipeUpScrollX returns rounded.
        mTSVEndVal = startScroll + scrollDiff
        mSwipeStartScale = startScale
        mSwipeEndScale = endScale
        mStartSwipeShiftVal = startShift
        mEndSwipeShiftVal = endShift
    }

    /** How far [shift] has gone from the recorded start to the recorded end shift, 0 to 1. */
    fun getFractionForTSV(shift: Float): Float {
        // Equal start and end would divide by zero, so the swipe counts as complete.
        if (mEndSwipeShiftVal == mStartSwipeShiftVal) {
            return 1f
        }
        // Example: start 0, end 200 and shift 50 give 0.25, while a shift of 250 clamps to 1. A
        // decreasing range such as 200 to 0 works the same way.
        return ((shift - mStartSwipeShiftVal) / (mEndSwipeShiftVal - mStartSwipeShiftVal)).coerceIn(0f, 1f)
    }

    /** The simulated scroll x the recorded swipe ends at. */
    override val swipeUpScrollX: Int
        get() = Math.round(mTSVEndVal)

    /** Whether the panel is still scrolling on its own to the page after the running task. */
    fun isAutoFocusToNextPageScrolling(): Boolean = mNextPage != -1 && !mScroller.isFinished

    /** The running animation from overview back to the normal state, if one runs. */
    var overiewToNormalAnim: android.animation.Animator? = null

    /** Jumps the overview-to-normal animation, if one runs, to its end. */
    fun endOveriewToNormalAnim() {
        overiewToNormalAnim?.end()
    }

    /** The spring that moves the panel sideways (offset x), while one runs. */
    var recentsViewOffsetXSpring: com.android.quickstep.util.animation.SpringAnimation? = null

    /** The animation of the grid background into overview, if one runs. */
    var gridAnimOfBackgroundToOverview: android.animation.Animator? = null

    /** Jumps the grid background animation into overview to its end. */
    fun endGridAnimOfBackgroundToOverview() {
        // Nulled after end(), so a second call does nothing.
        gridAnimOfBackgroundToOverview?.end()
        gridAnimOfBackgroundToOverview = null
    }

    /** The progress past which dragging the panel meets resistance. */
    fun updateDraggingMaxProgress(maxProgress: Float) {
        transYProperty.maxProgress = maxProgress
    }

    /** Whether the panel keeps its translation Y while dragged (a gesture from the menu key). */
    fun setIgnoreTranslate(ignore: Boolean) {
        transYProperty.ignoreTranslate = ignore
    }

    /** Watches split-screen mode for the panel while a gesture may end in split screen. */
    var splitScreenObserver: androidx.lifecycle.Observer<Boolean>? = null

    fun removeSplitScreenObserver() {
        // Removes the observer only if one is registered, then clears the slot, so repeated calls
        // do no harm.
        splitScreenObserver?.let {
            com.oplus.quickstep.multiwindow.MultiWindowManager.getSplitScreenManager().removeSplitScreenObserver(it)
        }
        splitScreenObserver = null
    }

    /** Hides (or shows) the running task's card when it is not so yet; whether it changed. */
    fun setRunningTaskHiddenWhenNeed(hidden: Boolean): Boolean {
        // Example: asking to hide a card that is already hidden returns false and changes nothing;
        // with no running task view the result is also false.
        if (getRunningTaskView() == null || isRunningTaskTileHidden() == hidden) {
            return false
        }
        setRunningTaskHidden(hidden)
        return true
    }

    /** The zoom window observer of the launcher, once registered. */
    var zoomWindowChangeObserver: com.oplus.quickstep.common.observers.ZoomWindowChangeObserver? = null

    /** Whether a task has just left its zoom window, so this swipe started from it. */
    val isJustTaskExitingZoom: Boolean
        get() = zoomWindowChangeObserver?.isJustTaskExitingZoom() == true

    /** A gesture from an app starts: the panel is active and shows a card for the running task. */
    fun onGestureStarted(runningTasks: Array<out Task>?, wasLauncherAlreadyVisible: Boolean) {
        // The panel is marked active on every start. The running task's card is shown only when
        // there are running tasks and wasLauncherAlreadyVisible is false.
        setGestureActive(true)
        if (runningTasks != null && !wasLauncherAlreadyVisible) {
            showCurrentTask(runningTasks, true, true)
        }
    }

    /** Moves the panel to the primary scroll [scroll]. */
    fun setScroll(scroll: Int) {
        // Scrolls along the orientation handler's primary axis, so the same scroll value moves x
        // or y depending on how the panel is laid out.
        mOrientationHandler.setPrimary(this, com.android.launcher3.touch.PagedOrientationHandler.VIEW_SCROLL_TO, scroll)
    }

    /**
     * Sets the simulated windows of the gesture: full-screen progress, the running card's scale
     * and the panel scroll they follow, and draws them.
     */
    fun updateFullScreenParams(fullScreenProgress: Float, scaleProgress: Float, scroll: Float) {
        // With no remote handles there is nothing to simulate, so nothing is drawn; null handles
        // and null simulators are skipped.
        val handles = getRemoteTargetHandles() ?: return
        for (handle in handles) {
            val tvs = handle?.taskViewSimulator ?: continue
            tvs.fullScreenProgress.value = fullScreenProgress
            tvs.runningTaskViewScale.value = scaleProgress
            tvs.setScroll(scroll)
            // apply runs after all three values are set, so each window is updated once per call
            // with a consistent set of values.
            tvs.apply(handle.transformParams)
        }
    }

    /**
     * Whether the after-effects of the transition animations may apply now: not while recents
     * animates out to home, unless [ignoreGoHome].
     */
    fun allAnimAfterEffect(ignoreGoHome: Boolean): Boolean = ignoreGoHome || !isGoHomeAnimation

    /** The activity of this view when it is the launcher, else null. */
    fun getLauncher(): com.android.launcher3.Launcher? = mActivity as? com.android.launcher3.Launcher

    /** The layout algorithm of the current layout: [TaskStackLayoutAlgorithm] in stack layout. */
    val layoutAlgorithm: Any?
        get() = if (com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy.isStackLayout()) {
            // The object itself is returned, typed as Any?, so callers must cast it; every other
            // layout gets null.
            com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
        } else {
            null
        }

    /** A dismissed [task] leaves the embedded tasks of the tasks shown here that include it. */
    fun updateTaskInfoInclude(task: com.oplus.systemui.shared.system.OplusBaseTask) {
        for (i in 0 until getTaskViewCount()) {
            val owner = getTaskViewAt(i)?.task ?: continue
            // The comparisons use identity, so only this exact instance is removed from other
            // tasks' embedded lists, and its own list is left untouched.
            if (owner !== task) {
                owner.embeddedTasks.removeIf { it === task }
            }
        }
    }

    /** The rotation of the display this view is on, or null while it is on none. */
    fun getDisplayRotation(): Int? = display?.rotation

    /** The recents configuration last seen per display rotation. */
    private val configLruCache = android.util.LruCache<Int, com.oplus.quickstep.utils.ConfigurationV2>(4)

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keyed by rotation, so a later configuration with the same rotation replaces the earlier
        // one. The cache holds four entries, as many as there are display rotations, and drops the
        // least recently used.
        newConfig.v2 {}.let { configLruCache.put(it.rotation(), it) }
    }

    /**
     * The configuration last seen at [rotation], or null; [newConfig] is kept as the one of its
     * own rotation.
     */
    fun findConfigFromLruCache(
        rotation: Int,
        newConfig: android.content.res.Configuration
    ): com.oplus.quickstep.utils.ConfigurationV2? {
        // Read before the new configuration is stored, so asking for newConfig's own rotation
        // returns the earlier entry, not newConfig.
        val cached = configLruCache.get(rotation)
        newConfig.v2 {}.let { configLruCache.put(it.rotation(), it) }
        return cached
    }

    /** In stack layout the pager lays its pages out again for [config]. */
    fun reInitStackViewPagerIfNeed(config: com.oplus.quickstep.utils.ConfigurationV2) {
        if (!com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy.isStackLayout()) {
            return
        }
        // Lays out again only when the display's current rotation matches config; off-window the
        // rotation is null and never matches.
        if (getDisplayRotation() == config.rotation()) {
            requestLayout()
        }
    }

    /** After a task launched from here, gives the launcher its user orientation back when allowed. */
    fun requestOrientationIfNeed() {
        com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper.INSTANCE.get()
            .requestOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER)
    }

    /** Recomputes the end of the scroll range after a swipe, when the stack layout places the pages. */
    fun updateMaxScroll(isStackLayout: Boolean) {
        if (isStackLayout) {
            // Other layouts keep their current end of scroll.
            setMaxScroll(computeMaxScroll())
        }
    }

    /**
     * The recents part of the enter animation of overview over a closing app: the page goes to
     * the app's task view ([focusTaskId], -1 for none) and the task views fade in with the window
     * animation. Null while no task view is shown.
     */
    fun getEnterAnimator(focusTaskId: Int): android.animation.Animator? {
        // With no task views there is nothing to fade in.
        if (getTaskViewCount() == 0) {
            return null
        }
        // An id with no task view, such as -1, leaves the current page unchanged.
        getTaskViewByTaskId(focusTaskId)?.let { setCurrentPage(indexOfChild(it)) }
        // Fades CONTENT_ALPHA from 0 to 1; the animator is not started here, so the caller has to
        // play it.
        return android.animation.ObjectAnimator.ofFloat<RecentsView<*, *>>(this, RecentsView.CONTENT_ALPHA, 0f, 1f)
    }
}
