/*
 * Gives every overview layout a default behaviour so a concrete layout only overrides what
 * differs. The delegate holds the recents view it serves and reads and writes that view's fields
 * directly: the task size comes from the view's size strategy and is cached on the view, the
 * padding is derived from that size and the screen, and the scroll bounds come from the view's
 * page scrolls. Dismiss animations are built by RecentsViewAnimUtil and run by the view. Because
 * the class is also an AnimatorListener with empty callbacks, a subclass can listen to animations
 * and override only the callbacks it uses.
 */
package com.oplus.quickstep.delegates

import android.animation.Animator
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
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate

/**
 * The base of the layout delegates of the overview panel. A layout overrides what it changes;
 * dismissing runs the shared dismiss and clear-all animations; the task size, the padding around
 * it and the scroll range follow the size strategy and the pages' scrolls; everything else does
 * nothing and answers with the neutral value (no offset, not handled).
 */
abstract class OplusRecentsViewDelegate(
    @JvmField val mRecentsView: OplusRecentsViewImpl<*, *>
) : IRecentsViewDelegate, Animator.AnimatorListener {

    /**
     * The field is a JvmField, so Java gets no generated getter; this method supplies one that
     * returns the same view.
     */
    fun getMRecentsView(): OplusRecentsViewImpl<*, *> = mRecentsView

    /**
     * All four listener callbacks are empty, leaving each for a subclass to override.
     */
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun addAppToRecentsTranslationXAnim(animatorSet: AnimatorSet, taskViewSimulators: Array<TaskViewSimulator>?, deltaTrans: Float) {
    }

    /**
     * Answers page 0 whatever the fling.
     */
    override fun calcFinalPageForSpringFling(initFinalX: Int, movedDelta: Int, isDeltaToUpperPage: Boolean, velocity: Int): Int = 0

    override fun checkPanoramaTaskViewVisibility(start: Int, end: Int) {
    }

    override fun checkResetTaskViewsStableAlpha(parentContentAlpha: Float) {
    }

    /** The scroll of the first page (the last in RTL): pages lie at falling scrolls. */
    override fun computeMaxScroll(): Int = mRecentsView.childCount.let { count ->
        if (count > 0) mRecentsView.getScrollForPage(if (mRecentsView.mIsRtl) count - 1 else 0) else 0
    }

    /** The scroll of the last page (the first in RTL). */
    override fun computeMinScroll(): Int = mRecentsView.childCount.let { count ->
        if (count > 0) mRecentsView.getScrollForPage(if (mRecentsView.mIsRtl) 0 else count - 1) else 0
    }

    /**
     * No start translation: every index gets 0.
     */
    override fun computeStackStartTranslation(index: Int, delta: Int, taskViewPrimarySize: Int, pageSpacing: Int, isPortrait: Boolean): Float = 0f

    /**
     * Returns a new empty set on each call, so starting it animates nothing, and pa is left as it
     * is.
     */
    override fun createAdjacentPageAnimForTaskLaunch(tv: TaskView, pa: PendingAnimation?): AnimatorSet = AnimatorSet()

    /**
     * Only builds the clear-all animation; dismissAllTasks is what runs one.
     */
    override fun createAllTasksDismissAnimation(duration: Long): PendingAnimation =
        com.oplus.quickstep.utils.RecentsViewAnimUtil.createAllTasksDismissAnimation(mRecentsView, duration)

    /**
     * Returns a new empty list on each call, so there are no spring animations to start.
     */
    override fun createDragScaleAnimAsStack(taskView: TaskView?, enlarge: Boolean): List<COUISpringAnimation> = mutableListOf()

    /**
     * Builds the single-task dismiss through the shared utility, passing the recents view first
     * and the other arguments in the same order.
     */
    override fun createTaskDismissAnimation(dismissedTaskView: TaskView, animateTaskView: Boolean, shouldRemoveTask: Boolean, duration: Long, dismissingForSplitSelection: Boolean): PendingAnimation =
        com.oplus.quickstep.utils.RecentsViewAnimUtil.createTaskDismissAnimation(
            mRecentsView, dismissedTaskView, animateTaskView, shouldRemoveTask, duration)

    /**
     * Null means no stack dismiss animation exists, so callers must check before running it.
     */
    override fun createTaskDismissAnimationAsStack(taskView: TaskView?, duration: Long): PendingAnimation? = null

    /**
     * An empty PendingAnimation that only carries the duration; nothing moves while it plays.
     */
    override fun createTaskLaunchAnimation(tv: TaskView?, duration: Long, interpolator: Interpolator): PendingAnimation = PendingAnimation(duration)

    override fun dismissAllTasks(view: View?) {
        // The recents view both creates the animation with the standard dismiss duration and runs
        // it, so both steps stay on the view.
        mRecentsView.runDismissAnimation(
            mRecentsView.createAllTasksDismissAnimation(com.android.quickstep.views.RecentsView.DISMISS_TASK_DURATION))
    }

    /**
     * Both overloads add no panorama offset.
     */
    override fun extraPanoramaOffset(page: Int): Int = 0

    override fun extraPanoramaOffset(page: Int, pageCount: Int): Int = 0

    /**
     * This is the launcher's IntArray, which the import puts in place of Kotlin's; an empty one
     * means no bottom-row ids.
     */
    override fun getBottomRowIdArray(): IntArray = IntArray()

    override fun getBottomRowTaskCountForTablet(): Int = 0

    /**
     * The view's current page; this base has no extra page to return instead.
     */
    override fun getCurrentPageOrExtra(): View? = mRecentsView.getPageAt(mRecentsView.currentPage)

    override fun getDiffBetweenRunningAndNextPage(): Float = 0f

    override fun getExtraTransForPanoramaLayout(): Int = 0

    /**
     * First and last view index both answer 0.
     */
    override fun getFirstViewIndex(): Int = 0

    override fun getFocusedTaskView(): TaskView? = null

    override fun getFreeScrollForPage(index: Int): Int = 0

    override fun getLastViewIndex(): Int = 0

    override fun getMidTaskViewForExit(): TaskView? = null

    override fun getMoreVisiblePageCount(): Int = 0

    override fun getNextPageScrollOffset(index: Int): Float = 0f

    override fun getNextTaskOnToggle(): TaskView? = null

    override fun getOffsetFromScrollPosition(scroll: Int, topRowTop: IntArray?, bottomRowTop: IntArray?): Int = 0

    override fun getOffsetXForTSV(currentSwipeShiftVal: Float, noPendingApplyLoadPlan: Boolean, needUseFraction: Boolean): Float = 0f

    override fun getPageNearestToAnchorOfScreen(primaryContainerOffset: Int): Int = 0

    override fun getPageNearestToCenterOfScreen(primaryScroll: Int): Int = 0

    override fun getPageStartOffset(anchorPos: Point?): Int = 0

    override fun getPanoramaLayout(): OplusPanoramaLayout? = null

    override fun getPanoramaLayoutChildCount(): Int = 0

    /**
     * computeMaxScroll and computeMinScroll ask the recents view for page scrolls rather than this
     * method, which answers 0.
     */
    override fun getScrollForPage(index: Int): Int = 0

    override fun getScrollOffset(pageIndex: Int): Int = 0

    override fun getTargetRunningTaskScale(): Float = 0f

    override fun getTaskSize(outRect: Rect) {
        // The size strategy writes the rect for this activity and device profile into outRect.
        mRecentsView.mSizeStrategy.calculateTaskSize(mRecentsView.mActivity, mRecentsView.mActivity.deviceProfile, outRect)
        // Rect.set copies the values, so the cached size on the view stays unchanged if the caller
        // later edits outRect.
        mRecentsView.mLastComputedTaskSize.set(outRect)
    }

    override fun getTaskViewScaleForTSV(currentSwipeShiftVal: Float, runningTaskViewScale: Float): Float = 0f

    override fun getTaskViewScaleInGeneralLayout(focusTaskViewIndex: Int, specifyTaskView: TaskView): Float = 0f

    /**
     * An empty array: no page offsets toward the centre.
     */
    override fun getToCenterPageOffsets(draggingTaskIndex: Int): FloatArray = FloatArray(0)

    override fun getTouchedTaskViewIndex(primaryScroll: Int, touchX: Int, touchY: Int): Int = 0

    override fun handleDispatchTouchEvent(event: MotionEvent?) {
    }

    override fun handleGetPageOffsets(outOffsets: Array<StackChildLayoutParams>, layoutChildren: Boolean, includeViewLogic: StackPagedViewEx.ComputePageScrollsLogic) {
    }

    /**
     * False reports the Home press as not handled; handleKeyEvent does the same for keys.
     */
    override fun handleHomeTab(): Boolean = false

    override fun handleKeyEvent(event: KeyEvent): Boolean = false

    override fun handleOnViewAdded(child: View) {
    }

    override fun handleOnViewRemoved(child: View) {
    }

    override fun handlePageEndTransition() {
    }

    override fun handleRequestLayout() {
    }

    override fun handleSetOverviewGridEnabled(showAsGrid: Boolean, wasShowAsGrid: Boolean) {
    }

    override fun handleSetVisibility(visibility: Int) {
    }

    /**
     * Never intercepts an offset update or a task view's layout.
     */
    override fun interceptOffsetUpdate(x: Float, y: Float, oldX: Float, oldY: Float): Boolean = false

    override fun interceptOnLayout(taskView: TaskView): Boolean = false

    override fun isDockViewHide(): Boolean = false

    /**
     * The base claims none of the layout kinds: isGrid, isStack and isTile are all false, and
     * showAsGrid is false too.
     */
    override fun isGrid(): Boolean = false

    override fun isInterceptPageViewTouchEvent(ev: MotionEvent): Boolean = false

    override fun isPanoramaLayoutVisible(): Boolean = false

    override fun isStack(): Boolean = false

    override fun isStackTaskShouldBeHidden(index: Int): Boolean = false

    override fun isTaskViewWithinBounds(tv: TaskView, screenStart: Int, screenEnd: Int): Boolean = false

    override fun isTaskViewWithinVisibleRange(tv: TaskView): Boolean = false

    override fun isTile(): Boolean = false

    override fun isTileInterrupt(): Boolean = false

    override fun isTouchedTaskMenu(taskView: TaskView?, x: Int, y: Int): Boolean = false

    override fun linkPanoramaViewTrans(trans: Float, gridTrans: Float) {
    }

    override fun needScrollToAnywhere(): Boolean = false

    override fun needVibrateWhenScroll(): Boolean = false

    override fun notifyPageSwitchListener(prevPage: Int) {
    }

    override fun onClearAllAnimationFinished(exceptedTaskViews: Set<OplusTaskViewImpl?>?, exceptedTasks: List<Task>?, launchTaskView: OplusTaskViewImpl?) {
    }

    override fun onGestureAnimationEnd(updateHandler: Boolean) {
    }

    override fun onRecentsViewReset() {
    }

    override fun performMenuButtonClick(touchedTaskView: TaskView) {
    }

    override fun reloadVisibleTask() {
    }

    /** Runs [callback] once the pages have their offsets: now, or after the next layout. */
    override fun runOnPageScrollsInitialized(callback: Runnable) {
        // The callback is queued before the check, so it sits in the same list whether it runs now
        // or later.
        mRecentsView.mOnPageScrollsInitializedCallbacks.add(callback)
        if (mRecentsView.pageScrollsInitialized()) {
            // The scrolls are already known, so the view's initialized hook is called at once.
            mRecentsView.onPageOffsetsInitialized()
        } else {
            // Otherwise a layout is requested, and the callback stays queued until the scrolls
            // exist.
            mRecentsView.requestLayout()
        }
    }

    override fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable) {
        // The runnable runs before this method returns, with no wait.
        runnable.run()
    }

    /** A card takes the panel's content alpha; the running task's stays hidden while its window stands in. */
    override fun setContentAlphaForChild(index: Int, child: TaskView?) {
        // A null child is skipped, and the running task's card keeps its alpha while its tile is
        // hidden. Example: a content alpha of 0.4 gives every other card a stable alpha of 0.4.
        if (child != null && !(mRecentsView.isRunningTaskTileHidden && child == mRecentsView.runningTaskView)) {
            child.setStableAlpha(mRecentsView.mContentAlpha)
        }
    }

    /**
     * From here to the end, only startHomeFromRecents, updateSizeAndPadding and updateTaskSize
     * act; the other members do nothing or answer false.
     */
    override fun setCurrentPageOnOrientationHandlerUpdated(forceRecreateDragLayerControllers: Boolean, rvIsDraggingBaseOnTaskViewRectAnim: Boolean) {
    }

    override fun setEnableFreeScroll(freeScroll: Boolean) {
    }

    override fun setMenuBtnClickListener(taskView: TaskView) {
    }

    override fun setTaskModalness(modalness: Float) {
    }

    override fun showAsGrid(): Boolean = false

    override fun snapToFocusedPage(whichPage: Int): Boolean = false

    override fun snapToPageRelativeByKey(event: KeyEvent, pageDelta: Int, cycle: Boolean): Boolean = false

    override fun snapToPageWithPanorama(whichPage: Int, duration: Int, immediate: Boolean): Boolean = false

    override fun snapToPageWithPanorama(whichPage: Int, pageCount: Int, duration: Int, immediate: Boolean): Boolean = false

    override fun startHomeFromRecents() {
        mRecentsView.startHome()
    }

    override fun switchCurrentPage(toPage: Int) {
    }

    override fun updateCurrentPage(mapPageToRunningTask: Int) {
    }

    override fun updateCurrentPageScroll() {
    }

    override fun updateCurveProperties() {
    }

    override fun updateGridProperties(isTaskDismissal: Boolean, resultRunningTaskViewId: Int) {
    }

    override fun updateMenuBtnVisibility(taskView: TaskView) {
    }

    override fun updatePageOffsets() {
    }

    /** The padding leaves the task rect (with the header above its thumbnail) to the pages. */
    override fun updateSizeAndPadding() {
        val rv = mRecentsView
        val dp = rv.mActivity.deviceProfile
        // Fills the view's scratch rect with the task size, going through the view rather than
        // through this delegate's getTaskSize.
        rv.getTaskSize(rv.mTempRect)
        // The width and height are taken before the top moves up, so the header margin does not
        // count toward the task height.
        rv.mTaskWidth = rv.mTempRect.width()
        rv.mTaskHeight = rv.mTempRect.height()
        // Raising the top by the thumbnail top margin makes the padding leave room for the header.
        rv.mTempRect.top -= dp.overview().overviewTaskThumbnailTopMarginPx
        // Each side's padding is the gap from the screen edge, less the inset, to the rect.
        // Example: a screen width of 1080, no side insets and a rect from 100 to 980 give 100 on
        // both sides; a top of 300, less a margin of 40 and an inset of 80, gives 180.
        rv.setPadding(rv.mTempRect.left - rv.mInsets.left, rv.mTempRect.top - rv.mInsets.top,
            dp.config().widthPx - rv.mInsets.right - rv.mTempRect.right,
            dp.config().heightPx - rv.mInsets.bottom - rv.mTempRect.bottom)
        // The view's own updateTaskSize runs last, once the padding and the stored width and
        // height are in place.
        rv.updateTaskSize()
    }

    override fun updateStackLayoutNextPage() {
    }

    override fun updateTaskSize(isTaskDismissal: Boolean) {
        // Goes over the indices below taskViewCount; an index with no task view yields null, which
        // the safe call skips.
        for (i in 0 until mRecentsView.taskViewCount) {
            mRecentsView.getTaskViewAt(i)?.updateTaskSize()
        }
    }
}
