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

    companion object {
        /** Set by the swipe-to-recents touch controller when the next update follows the assistant screen. */
        @JvmStatic
        var needUpdateWithAssistant: Boolean = false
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
        fun onGoHome(updateStartBlur: Boolean, referrer: String?)
        fun updateWhenResetTaskVisuals()
    }

    init {
        mBooster = com.oplus.quickstep.utils.RecentsBooster(this)
        mRelayInteraction = com.oplus.quickstep.relay.RecentRelayInteraction(this)
        mRecentInterruptSpringCtrl = com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController(this)
    }

    /** Sets the dock shown under the cards, with the controller that animates it. */
    fun setDockView(dockView: com.oplus.quickstep.dock.DockView<*>?) {
        mDockView = dockView
        mDockViewController = dockView?.let { com.oplus.quickstep.dock.DockViewController(this, it) }
    }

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
        onApplyLoadPlanSuccess()
        mOnApplyLoadPlanListener?.onApplyLoadPlanExecuted(requestLoadId)
    }

    protected fun notifyCurrentScrollChanged() {
        mOnCurrentScrollChangeListener?.onScrollChange()
    }

    protected fun notifyQuickSwitchTaskAppeared() {
        mQuickSwitchToNextListener?.onTaskAppeared()
    }

    private val mStackDelegate: StackRecentsViewDelegate by lazy { StackRecentsViewDelegate(this) }
    private val mGridDelegate: GridRecentsViewDelegate by lazy { GridRecentsViewDelegate(this) }
    private val mTileDelegate: TileRecentsViewDelegate by lazy { TileRecentsViewDelegate(this) }

    /** The delegate of the layout chosen in the settings: stack, grid or tile. */
    override fun currentDelegate(): IRecentsViewDelegate = when (RecentsViewUtils.getCurrentLayoutType()) {
        LayoutType.STACK -> mStackDelegate
        LayoutType.GRID -> mGridDelegate
        LayoutType.TILE -> mTileDelegate
    }

    // The layout-dependent behaviour of the panel is the current delegate's.

    override fun addAppToRecentsTranslationXAnim(animatorSet: AnimatorSet, taskViewSimulators: Array<TaskViewSimulator>?, deltaTrans: Float) {
        currentDelegate().addAppToRecentsTranslationXAnim(animatorSet, taskViewSimulators, deltaTrans)
    }

    override fun calcFinalPageForSpringFling(initFinalX: Int, movedDelta: Int, isDeltaToUpperPage: Boolean, velocity: Int): Int = currentDelegate().calcFinalPageForSpringFling(initFinalX, movedDelta, isDeltaToUpperPage, velocity)

    override fun checkPanoramaTaskViewVisibility(start: Int, end: Int) {
        currentDelegate().checkPanoramaTaskViewVisibility(start, end)
    }

    override fun checkResetTaskViewsStableAlpha(parentContentAlpha: Float) {
        currentDelegate().checkResetTaskViewsStableAlpha(parentContentAlpha)
    }

    override fun computeMaxScroll(): Int = currentDelegate().computeMaxScroll()

    override fun computeMinScroll(): Int = currentDelegate().computeMinScroll()

    override fun computeStackStartTranslation(index: Int, delta: Int, taskViewPrimarySize: Int, pageSpacing: Int, isPortrait: Boolean ): Float = currentDelegate().computeStackStartTranslation(index, delta, taskViewPrimarySize, pageSpacing, isPortrait)

    override fun createAdjacentPageAnimForTaskLaunch(tv: TaskView, pa: PendingAnimation?): AnimatorSet = currentDelegate().createAdjacentPageAnimForTaskLaunch(tv, pa)

    override fun createAllTasksDismissAnimation(duration: Long): PendingAnimation = currentDelegate().createAllTasksDismissAnimation(duration)

    override fun createDragScaleAnimAsStack(taskView: TaskView?, enlarge: Boolean): MutableList<COUISpringAnimation> = currentDelegate().createDragScaleAnimAsStack(taskView, enlarge)

    override fun createTaskDismissAnimation(dismissedTaskView: TaskView, animateTaskView: Boolean, shouldRemoveTask: Boolean, duration: Long, dismissingForSplitSelection: Boolean): PendingAnimation = currentDelegate().createTaskDismissAnimation(dismissedTaskView, animateTaskView, shouldRemoveTask, duration, dismissingForSplitSelection)

    override fun createTaskDismissAnimationAsStack(taskView: TaskView?, duration: Long): PendingAnimation? = currentDelegate().createTaskDismissAnimationAsStack(taskView, duration)

    override fun createTaskLaunchAnimation(tv: TaskView?, duration: Long, interpolator: Interpolator): PendingAnimation = currentDelegate().createTaskLaunchAnimation(tv, duration, interpolator)

    override fun dismissAllTasks(view: View?) {
        currentDelegate().dismissAllTasks(view)
    }

    override fun extraPanoramaOffset(page: Int): Int = currentDelegate().extraPanoramaOffset(page)

    override fun extraPanoramaOffset(page: Int, pageCount: Int): Int = currentDelegate().extraPanoramaOffset(page, pageCount)

    override fun getBottomRowIdArray(): IntArray = currentDelegate().getBottomRowIdArray()

    override fun getBottomRowTaskCountForTablet(): Int = currentDelegate().getBottomRowTaskCountForTablet()

    override fun getCurrentPageOrExtra(): View? = currentDelegate().getCurrentPageOrExtra()

    override fun getDiffBetweenRunningAndNextPage(): Float = currentDelegate().getDiffBetweenRunningAndNextPage()

    override fun getExtraTransForPanoramaLayout(): Int = currentDelegate().getExtraTransForPanoramaLayout()

    override fun getFirstViewIndex(): Int = currentDelegate().getFirstViewIndex()

    override fun getFocusedTaskView(): TaskView? = currentDelegate().getFocusedTaskView()

    override fun getFreeScrollForPage(index: Int): Int = currentDelegate().getFreeScrollForPage(index)

    override fun getLastViewIndex(): Int = currentDelegate().getLastViewIndex()

    override fun getMidTaskViewForExit(): TaskView? = currentDelegate().getMidTaskViewForExit()

    override fun getMoreVisiblePageCount(): Int = currentDelegate().getMoreVisiblePageCount()

    override fun getNextPageScrollOffset(index: Int): Float = currentDelegate().getNextPageScrollOffset(index)

    override fun getNextTaskOnToggle(): TaskView? = currentDelegate().getNextTaskOnToggle()

    override fun getOffsetFromScrollPosition(scroll: Int, topRowTop: IntArray?, bottomRowTop: IntArray?): Int = currentDelegate().getOffsetFromScrollPosition(scroll, topRowTop, bottomRowTop)

    override fun getOffsetXForTSV(currentSwipeShiftVal: Float, noPendingApplyLoadPlan: Boolean, needUseFraction: Boolean ): Float = currentDelegate().getOffsetXForTSV(currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction)

    override fun getPageNearestToAnchorOfScreen(primaryContainerOffset: Int): Int = currentDelegate().getPageNearestToAnchorOfScreen(primaryContainerOffset)

    override fun getPageNearestToCenterOfScreen(primaryScroll: Int): Int = currentDelegate().getPageNearestToCenterOfScreen(primaryScroll)

    override fun getPageStartOffset(anchorPos: Point?): Int = currentDelegate().getPageStartOffset(anchorPos)

    override fun getPanoramaLayout(): OplusPanoramaLayout? = currentDelegate().getPanoramaLayout()

    override fun getPanoramaLayoutChildCount(): Int = currentDelegate().getPanoramaLayoutChildCount()

    override fun getScrollForPage(index: Int): Int = currentDelegate().getScrollForPage(index)

    override fun getScrollOffset(pageIndex: Int): Int = currentDelegate().getScrollOffset(pageIndex)

    override fun getTargetRunningTaskScale(): Float = currentDelegate().getTargetRunningTaskScale()

    override fun getTaskSize(outRect: Rect) {
        currentDelegate().getTaskSize(outRect)
    }

    override fun getTaskViewScaleForTSV(currentSwipeShiftVal: Float, runningTaskViewScale: Float): Float = currentDelegate().getTaskViewScaleForTSV(currentSwipeShiftVal, runningTaskViewScale)

    override fun getTaskViewScaleInGeneralLayout(focusTaskViewIndex: Int, specifyTaskView: TaskView): Float = currentDelegate().getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)

    override fun getToCenterPageOffsets(draggingTaskIndex: Int): FloatArray = currentDelegate().getToCenterPageOffsets(draggingTaskIndex)

    override fun getTouchedTaskViewIndex(primaryScroll: Int, touchX: Int, touchY: Int): Int = currentDelegate().getTouchedTaskViewIndex(primaryScroll, touchX, touchY)

    override fun handleDispatchTouchEvent(event: MotionEvent?) {
        currentDelegate().handleDispatchTouchEvent(event)
    }

    override fun handleGetPageOffsets(outOffsets: Array<StackChildLayoutParams>, layoutChildren: Boolean, includeViewLogic: StackPagedViewEx.ComputePageScrollsLogic) {
        currentDelegate().handleGetPageOffsets(outOffsets, layoutChildren, includeViewLogic)
    }

    override fun handleHomeTab(): Boolean = currentDelegate().handleHomeTab()

    override fun handleKeyEvent(event: KeyEvent): Boolean = currentDelegate().handleKeyEvent(event)

    override fun handleOnViewAdded(child: View) {
        currentDelegate().handleOnViewAdded(child)
    }

    override fun handleOnViewRemoved(child: View) {
        currentDelegate().handleOnViewRemoved(child)
    }

    override fun handlePageEndTransition() {
        currentDelegate().handlePageEndTransition()
    }

    override fun handleRequestLayout() {
        currentDelegate().handleRequestLayout()
    }

    override fun handleSetOverviewGridEnabled(showAsGrid: Boolean, wasShowAsGrid: Boolean) {
        currentDelegate().handleSetOverviewGridEnabled(showAsGrid, wasShowAsGrid)
    }

    override fun handleSetVisibility(visibility: Int) {
        currentDelegate().handleSetVisibility(visibility)
    }

    override fun interceptOffsetUpdate(x: Float, y: Float, oldX: Float, oldY: Float): Boolean = currentDelegate().interceptOffsetUpdate(x, y, oldX, oldY)

    override fun interceptOnLayout(taskView: TaskView): Boolean = currentDelegate().interceptOnLayout(taskView)

    override fun isDockViewHide(): Boolean = currentDelegate().isDockViewHide()

    override fun isGrid(): Boolean = currentDelegate().isGrid()

    override fun isInterceptPageViewTouchEvent(ev: MotionEvent): Boolean = currentDelegate().isInterceptPageViewTouchEvent(ev)

    override fun isPanoramaLayoutVisible(): Boolean = currentDelegate().isPanoramaLayoutVisible()

    override fun isStack(): Boolean = currentDelegate().isStack()

    override fun isStackTaskShouldBeHidden(index: Int): Boolean = currentDelegate().isStackTaskShouldBeHidden(index)

    override fun isTaskViewWithinBounds(tv: TaskView, screenStart: Int, screenEnd: Int): Boolean = currentDelegate().isTaskViewWithinBounds(tv, screenStart, screenEnd)

    override fun isTaskViewWithinVisibleRange(tv: TaskView): Boolean = currentDelegate().isTaskViewWithinVisibleRange(tv)

    override fun isTile(): Boolean = currentDelegate().isTile()

    override fun isTileInterrupt(): Boolean = currentDelegate().isTileInterrupt()

    override fun isTouchedTaskMenu(taskView: TaskView?, x: Int, y: Int): Boolean = currentDelegate().isTouchedTaskMenu(taskView, x, y)

    override fun linkPanoramaViewTrans(trans: Float, gridTrans: Float) {
        currentDelegate().linkPanoramaViewTrans(trans, gridTrans)
    }

    override fun needScrollToAnywhere(): Boolean = currentDelegate().needScrollToAnywhere()

    override fun needVibrateWhenScroll(): Boolean = currentDelegate().needVibrateWhenScroll()

    override fun notifyPageSwitchListener(prevPage: Int) {
        currentDelegate().notifyPageSwitchListener(prevPage)
    }

    override fun onClearAllAnimationFinished(exceptedTaskViews: Set<OplusTaskViewImpl?>?, exceptedTasks: List<Task>?, launchTaskView: OplusTaskViewImpl?) {
        currentDelegate().onClearAllAnimationFinished(exceptedTaskViews, exceptedTasks, launchTaskView)
    }

    override fun onGestureAnimationEnd(updateHandler: Boolean) {
        currentDelegate().onGestureAnimationEnd(updateHandler)
    }

    override fun onRecentsViewReset() {
        currentDelegate().onRecentsViewReset()
    }

    override fun performMenuButtonClick(touchedTaskView: TaskView) {
        currentDelegate().performMenuButtonClick(touchedTaskView)
    }

    override fun reloadVisibleTask() {
        currentDelegate().reloadVisibleTask()
    }

    override fun runOnPageScrollsInitialized(callback: Runnable) {
        currentDelegate().runOnPageScrollsInitialized(callback)
    }

    override fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable) {
        currentDelegate().runOnceOnNonPendingApplyLoadPlan(runnable)
    }

    override fun setContentAlphaForChild(index: Int, child: TaskView?) {
        currentDelegate().setContentAlphaForChild(index, child)
    }

    override fun setCurrentPageOnOrientationHandlerUpdated(forceRecreateDragLayerControllers: Boolean, rvIsDraggingBaseOnTaskViewRectAnim: Boolean ) {
        currentDelegate().setCurrentPageOnOrientationHandlerUpdated(forceRecreateDragLayerControllers, rvIsDraggingBaseOnTaskViewRectAnim)
    }

    override fun setEnableFreeScroll(freeScroll: Boolean) {
        currentDelegate().setEnableFreeScroll(freeScroll)
    }

    override fun setMenuBtnClickListener(taskView: TaskView) {
        currentDelegate().setMenuBtnClickListener(taskView)
    }

    override fun setTaskModalness(modalness: Float) {
        currentDelegate().setTaskModalness(modalness)
    }

    override fun showAsGrid(): Boolean = currentDelegate().showAsGrid()

    override fun snapToFocusedPage(whichPage: Int): Boolean = currentDelegate().snapToFocusedPage(whichPage)

    override fun snapToPageRelativeByKey(event: KeyEvent, pageDelta: Int, cycle: Boolean): Boolean = currentDelegate().snapToPageRelativeByKey(event, pageDelta, cycle)

    override fun snapToPageWithPanorama(whichPage: Int, duration: Int, immediate: Boolean): Boolean = currentDelegate().snapToPageWithPanorama(whichPage, duration, immediate)

    override fun snapToPageWithPanorama(whichPage: Int, pageCount: Int, duration: Int, immediate: Boolean): Boolean = currentDelegate().snapToPageWithPanorama(whichPage, pageCount, duration, immediate)

    override fun startHomeFromRecents() {
        currentDelegate().startHomeFromRecents()
    }

    override fun switchCurrentPage(toPage: Int) {
        currentDelegate().switchCurrentPage(toPage)
    }

    override fun updateCurrentPage(mapPageToRunningTask: Int) {
        currentDelegate().updateCurrentPage(mapPageToRunningTask)
    }

    override fun updateCurrentPageScroll() {
        currentDelegate().updateCurrentPageScroll()
    }

    override fun updateCurveProperties() {
        currentDelegate().updateCurveProperties()
    }

    override fun updateGridProperties(isTaskDismissal: Boolean, resultRunningTaskViewId: Int) {
        currentDelegate().updateGridProperties(isTaskDismissal, resultRunningTaskViewId)
    }

    override fun updateMenuBtnVisibility(taskView: TaskView) {
        currentDelegate().updateMenuBtnVisibility(taskView)
    }

    override fun updatePageOffsets() {
        currentDelegate().updatePageOffsets()
    }

    override fun updateSizeAndPadding() {
        currentDelegate().updateSizeAndPadding()
    }

    override fun updateStackLayoutNextPage() {
        currentDelegate().updateStackLayoutNextPage()
    }

    override fun updateTaskSize(isTaskDismissal: Boolean) {
        currentDelegate().updateTaskSize(isTaskDismissal)
    }
}
