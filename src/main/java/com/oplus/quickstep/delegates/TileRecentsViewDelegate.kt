/*
 * Specializes the recents delegate for the tile layout, where each card header carries its own
 * menu button. Most overrides defer to the parent unless a swipe-up gesture interrupts a task-open
 * animation, which is detected through the swipe-up handler's record and the interrupt helper.
 * Layout passes wire the header button's listener, then set its visibility and, on phones, the
 * card's scale pivot.
 */
package com.oplus.quickstep.delegates

import android.graphics.Rect
import android.view.View
import android.widget.ImageButton
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.updateTileInterruptFocusPageIfNeeded
import com.oplus.quickstep.views.StackPagedViewEx

class TileRecentsViewDelegate(recentsView: OplusRecentsViewImpl<*, *>) :
    OplusRecentsViewDelegate(recentsView) {
    companion object {
        private const val TAG = "TileRecentsViewDelegate"

        //切换page的滑动动画时长
        private const val SWITCH_CURRENT_PAGE_SCROLL_DURATION = 300
    }

    override fun isTile(): Boolean = true

    override fun isTileInterrupt(): Boolean {
        // Interrupt applies only when the spring-animation feature is on and the last recorded
        // animation opened a task view; a null swipe-up handler counts as false.
        return mRecentsView.run {
            AppFeatureUtils.enableTaskViewInterruptSpringAnim() && oplusSwipeUpHandler?.isLastAnimRecordTaskViewOpen == true
        }
    }

    override fun isTouchedTaskMenu(taskView: TaskView?, x: Int, y: Int): Boolean {
        val taskMenuBtn: ImageButton? =
            taskView?.mHeader?.menuBtn
        // With no header button the rect stays empty, so no point lies inside it and the result is
        // false.
        val btnLocation = Rect()
        taskMenuBtn?.getBoundsOnScreen(btnLocation)
        return btnLocation.contains(x, y)
    }

    /**
     * 平铺布局被手势中断且动画已开始时，直接滑动到目标页
     */
    override fun switchCurrentPage(toPage: Int) {
        // The direct 300 ms scroll applies only mid-gesture; nav-button entry, or a gesture not
        // yet animating, falls back to the parent behaviour.
        if (mRecentsView.isTileInterrupt() && !mRecentsView.isNavButton && mRecentsView.isGestureAnimationStarted()) {
            mRecentsView.setCurrentPageNumber(toPage)
            mRecentsView.snapToPage(toPage, SWITCH_CURRENT_PAGE_SCROLL_DURATION)
        } else {
            super.switchCurrentPage(toPage)
        }
    }

    override fun setMenuBtnClickListener(taskView: TaskView) {
        val onClickListener: View.OnClickListener? =
            (taskView as? OplusTaskViewImpl)?.createMenuBtnOnClickListener()

        val menuBtn: View? = taskView.mHeader?.menuBtn

        // Header clicks are disabled so taps reach the menu button; an existing listener is kept,
        // so repeated layout passes do not rebind it.
        taskView.mHeader?.apply {
            if (isClickable) {
                isClickable = false //头部视图不响应点击事件
            }
        }

        if (menuBtn?.hasOnClickListeners() == true) {
            return
        }
        menuBtn?.setOnClickListener(onClickListener)
    }

    override fun updateMenuBtnVisibility(taskView: TaskView) {
        if (taskView.mStackMenuBtn != null) {
            taskView.mStackMenuBtn.visibility = View.GONE
        }
        taskView.mHeader?.menuBtn?.visibility = View.VISIBLE
    }

    override fun performMenuButtonClick(touchedTaskView: TaskView) {
        touchedTaskView.mHeader?.menuBtn?.performClick()
    }

    override fun interceptOnLayout(taskView: TaskView): Boolean {
        setMenuBtnClickListener(taskView)

        if (AppFeatureUtils.isTablet) {
            taskView.mHeader?.menuBtn?.visibility = View.VISIBLE
            return super.interceptOnLayout(taskView)
        }
        // The pivot sits at the snapshot centre, e.g. snapshot left 20 and width 400 give pivotX
        // 220, so scaling stays centred on the card image; returning true skips the parent's
        // handling.
        taskView.pivotX = taskView.mSnapshotView.left + taskView.mSnapshotView.width * 0.5f
        taskView.pivotY = taskView.mSnapshotView.top + taskView.mSnapshotView.height * 0.5f
        updateMenuBtnVisibility(taskView)
        return true
    }

    override fun updateStackLayoutNextPage() {
        // Without the card-first gate the parent next-page logic runs; otherwise the focus page is
        // updated from the interrupt state.
        if (!TileCardFirstLaunchGate.enabled(mRecentsView)) {
            super.updateStackLayoutNextPage()
            return
        }
        updateTileInterruptFocusPageIfNeeded(mRecentsView, mRecentsView.oplusSwipeUpHandler)
    }

    override fun getDiffBetweenRunningAndNextPage(): Float {
        if (SlideUpInterruptManager.interruptHelper.shouldZeroDiffRunningAndNextPage(mRecentsView)) {
            return 0.0f
        }
        return super.getDiffBetweenRunningAndNextPage()
    }

    override fun isDockViewHide(): Boolean {
        val deviceProfile =
            mRecentsView.mActivity.deviceProfile
        // Tablets and recent-optimization builds always hide the dock; an expanded foldable hides
        // it only in multi-window, other screens also in vertical-bar layout.
        if (AppFeatureUtils.isTablet) {
            return true
        }
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            return true
        }
        return if (ScreenUtils.isFoldScreenExpanded()) {
            deviceProfile.config().isMultiWindowMode
        } else {
            deviceProfile.config().isVerticalBarLayout || deviceProfile.config().isMultiWindowMode
        }
    }

    override fun getOffsetXForTSV(
        currentSwipeShiftVal: Float,
        noPendingApplyLoadPlan: Boolean,
        needUseFraction: Boolean
    ): Float {
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            // During an interrupted task-open gesture whose end animation is not running, the
            // helper's corrected offset is preferred, else the stored hand-follow offset; a null
            // gestureEndAnimRunning fails the check.
            if (mRecentsView.oplusSwipeUpHandler?.isLastAnimRecordTaskViewOpen == true &&
                !mRecentsView.isNavButton && mRecentsView.oplusSwipeUpHandler?.gestureEndAnimRunning == false
            ) {
                SlideUpInterruptManager.interruptHelper.adjustHandFollowOffsetForRecents(mRecentsView)
                    ?.let { fix ->
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "getOffsetXForTSV: card-first hand-follow offset=$fix")
                        }
                        return fix
                    }
                return mRecentsView.mSwipeUpHandFollowOffset
            }
        }
        return super.getOffsetXForTSV(currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction)
    }

    override fun getScrollForPage(index: Int): Int {
        return (mRecentsView as StackPagedViewEx).run {
            // Uninitialized scrolls or out-of-range indices give 0; otherwise the primary-axis
            // offset is truncated and negated, e.g. 540.7 gives -540.
            if (pageScrollsInitialized() && index < mPageLayoutOffsets!!.size && index >= 0) {
                getPrimaryOffset(mPageLayoutOffsets!![index]).toInt() * -1
            } else 0
        }
    }
}
