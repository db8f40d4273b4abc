/*
 * Declares every layout-dependent call the overview panel makes, so the panel's behaviour depends
 * on the implementation it holds. Most members are queries that return a value, checks that answer
 * with a boolean, or void hooks the panel calls at points such as layout, touch, view add and
 * remove, and page transitions. OplusRecentsViewDelegate gives each member a neutral default.
 */
package com.oplus.quickstep.delegates.interfaces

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
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx

/**
 * What the overview panel asks of its layout (stack, grid or tile): scrolling, paging, task
 * sizes and the animations that depend on the layout.
 */
interface IRecentsViewDelegate {

    /**
     * Implementations add their animators to the given set, and the simulator array may be null.
     */
    fun addAppToRecentsTranslationXAnim(animatorSet: AnimatorSet, taskViewSimulators: Array<TaskViewSimulator>?, deltaTrans: Float)

    fun calcFinalPageForSpringFling(initFinalX: Int, movedDelta: Int, isDeltaToUpperPage: Boolean, velocity: Int): Int

    fun checkPanoramaTaskViewVisibility(start: Int, end: Int)

    fun checkResetTaskViewsStableAlpha(parentContentAlpha: Float)

    /**
     * Scroll bounds of the panel; the base answers 0 for both when there are no pages.
     */
    fun computeMaxScroll(): Int

    fun computeMinScroll(): Int

    fun computeStackStartTranslation(index: Int, delta: Int, taskViewPrimarySize: Int, pageSpacing: Int, isPortrait: Boolean): Float

    /**
     * Must return a set even when there is nothing to animate, and the pending animation may be
     * null.
     */
    fun createAdjacentPageAnimForTaskLaunch(tv: TaskView, pa: PendingAnimation?): AnimatorSet

    /**
     * Both dismiss builders return an animation for the caller to run and do not start it
     * themselves.
     */
    fun createAllTasksDismissAnimation(duration: Long): PendingAnimation

    fun createDragScaleAnimAsStack(taskView: TaskView?, enlarge: Boolean): List<COUISpringAnimation>

    fun createTaskDismissAnimation(dismissedTaskView: TaskView, animateTaskView: Boolean, shouldRemoveTask: Boolean, duration: Long, dismissingForSplitSelection: Boolean): PendingAnimation

    /**
     * The only animation builder allowed to return null, which means there is no stack dismiss.
     */
    fun createTaskDismissAnimationAsStack(taskView: TaskView?, duration: Long): PendingAnimation?

    fun createTaskLaunchAnimation(tv: TaskView?, duration: Long, interpolator: Interpolator): PendingAnimation

    fun dismissAllTasks(view: View?)

    /**
     * Two overloads, the second also given the page count.
     */
    fun extraPanoramaOffset(page: Int): Int

    fun extraPanoramaOffset(page: Int, pageCount: Int): Int

    /**
     * IntArray here is the imported launcher class, not Kotlin's primitive array; FloatArray below
     * is still Kotlin's.
     */
    fun getBottomRowIdArray(): IntArray

    fun getBottomRowTaskCountForTablet(): Int

    fun getCurrentPageOrExtra(): View?

    fun getDiffBetweenRunningAndNextPage(): Float

    fun getExtraTransForPanoramaLayout(): Int

    fun getFirstViewIndex(): Int

    fun getFocusedTaskView(): TaskView?

    fun getFreeScrollForPage(index: Int): Int

    fun getLastViewIndex(): Int

    fun getMidTaskViewForExit(): TaskView?

    fun getMoreVisiblePageCount(): Int

    fun getNextPageScrollOffset(index: Int): Float

    fun getNextTaskOnToggle(): TaskView?

    fun getOffsetFromScrollPosition(scroll: Int, topRowTop: IntArray?, bottomRowTop: IntArray?): Int

    fun getOffsetXForTSV(currentSwipeShiftVal: Float, noPendingApplyLoadPlan: Boolean, needUseFraction: Boolean): Float

    fun getPageNearestToAnchorOfScreen(primaryContainerOffset: Int): Int

    fun getPageNearestToCenterOfScreen(primaryScroll: Int): Int

    fun getPageStartOffset(anchorPos: Point?): Int

    fun getPanoramaLayout(): OplusPanoramaLayout?

    fun getPanoramaLayoutChildCount(): Int

    fun getScrollForPage(index: Int): Int

    fun getScrollOffset(pageIndex: Int): Int

    fun getTargetRunningTaskScale(): Float

    /**
     * Writes the result into outRect instead of returning a new rect.
     */
    fun getTaskSize(outRect: Rect)

    fun getTaskViewScaleForTSV(currentSwipeShiftVal: Float, runningTaskViewScale: Float): Float

    fun getTaskViewScaleInGeneralLayout(focusTaskViewIndex: Int, specifyTaskView: TaskView): Float

    fun getToCenterPageOffsets(draggingTaskIndex: Int): FloatArray

    fun getTouchedTaskViewIndex(primaryScroll: Int, touchX: Int, touchY: Int): Int

    fun handleDispatchTouchEvent(event: MotionEvent?)

    fun handleGetPageOffsets(outOffsets: Array<StackChildLayoutParams>, layoutChildren: Boolean, includeViewLogic: StackPagedViewEx.ComputePageScrollsLogic)

    /**
     * The boolean says whether the Home press, or the key below, was handled.
     */
    fun handleHomeTab(): Boolean

    fun handleKeyEvent(event: KeyEvent): Boolean

    fun handleOnViewAdded(child: View)

    fun handleOnViewRemoved(child: View)

    fun handlePageEndTransition()

    fun handleRequestLayout()

    fun handleSetOverviewGridEnabled(showAsGrid: Boolean, wasShowAsGrid: Boolean)

    fun handleSetVisibility(visibility: Int)

    fun interceptOffsetUpdate(x: Float, y: Float, oldX: Float, oldY: Float): Boolean

    fun interceptOnLayout(taskView: TaskView): Boolean

    fun isDockViewHide(): Boolean

    /**
     * The base answers false to all three kind checks.
     */
    fun isGrid(): Boolean

    fun isInterceptPageViewTouchEvent(ev: MotionEvent): Boolean

    fun isPanoramaLayoutVisible(): Boolean

    fun isStack(): Boolean

    fun isStackTaskShouldBeHidden(index: Int): Boolean

    fun isTaskViewWithinBounds(tv: TaskView, screenStart: Int, screenEnd: Int): Boolean

    fun isTaskViewWithinVisibleRange(tv: TaskView): Boolean

    fun isTile(): Boolean

    fun isTileInterrupt(): Boolean

    fun isTouchedTaskMenu(taskView: TaskView?, x: Int, y: Int): Boolean

    fun linkPanoramaViewTrans(trans: Float, gridTrans: Float)

    fun needScrollToAnywhere(): Boolean

    fun needVibrateWhenScroll(): Boolean

    fun notifyPageSwitchListener(prevPage: Int)

    fun onClearAllAnimationFinished(exceptedTaskViews: Set<OplusTaskViewImpl?>?, exceptedTasks: List<Task>?, launchTaskView: OplusTaskViewImpl?)

    fun onGestureAnimationEnd(updateHandler: Boolean)

    fun onRecentsViewReset()

    fun performMenuButtonClick(touchedTaskView: TaskView)

    fun reloadVisibleTask()

    /**
     * Same signature as IRecentsViewCompat's method.
     */
    fun runOnPageScrollsInitialized(callback: Runnable)

    /**
     * The base runs the runnable at once.
     */
    fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable)

    /**
     * The child may be null, and the base skips it.
     */
    fun setContentAlphaForChild(index: Int, child: TaskView?)

    fun setCurrentPageOnOrientationHandlerUpdated(forceRecreateDragLayerControllers: Boolean, rvIsDraggingBaseOnTaskViewRectAnim: Boolean)

    fun setEnableFreeScroll(freeScroll: Boolean)

    fun setMenuBtnClickListener(taskView: TaskView)

    fun setTaskModalness(modalness: Float)

    fun showAsGrid(): Boolean

    fun snapToFocusedPage(whichPage: Int): Boolean

    fun snapToPageRelativeByKey(event: KeyEvent, pageDelta: Int, cycle: Boolean): Boolean

    /**
     * Two overloads, the second also given the page count.
     */
    fun snapToPageWithPanorama(whichPage: Int, duration: Int, immediate: Boolean): Boolean

    fun snapToPageWithPanorama(whichPage: Int, pageCount: Int, duration: Int, immediate: Boolean): Boolean

    fun startHomeFromRecents()

    fun switchCurrentPage(toPage: Int)

    fun updateCurrentPage(mapPageToRunningTask: Int)

    fun updateCurrentPageScroll()

    fun updateCurveProperties()

    fun updateGridProperties(isTaskDismissal: Boolean, resultRunningTaskViewId: Int)

    fun updateMenuBtnVisibility(taskView: TaskView)

    fun updatePageOffsets()

    /**
     * In the base, this recomputes the task size and padding and ends with the view's
     * updateTaskSize, while updateTaskSize below resizes each task view.
     */
    fun updateSizeAndPadding()

    fun updateStackLayoutNextPage()

    fun updateTaskSize(isTaskDismissal: Boolean)
}
