/*
 * Positions the recents clear-all panel for the current orientation and layout mode, and checks
 * whether a touch falls on a task view. layoutClearButton reads the recents view's size, insets
 * and rotation, along with the panel's memory-info mode. It picks a center point for the panel,
 * then writes the panel's bottom margin and visibility. The recents width and panel bottom margin
 * are cached after each full pass, so a later call with the same values and a fully shown panel
 * returns early. mRotation and mIsClearBtnRelayoutFinished expose state from the last pass that
 * got past the early returns.
 */
package com.oplus.quickstep.utils

import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.views.OplusClearAllPanelView

object RecentsLayoutManager {
    private const val TAG: String = "RecentsLayoutManager"
    /**
     * Both caches are null until the first full pass; a null makes the skip check fail, so the
     * first call always lays out.
     */
    private var cacheCvBottomMargin: Int? = null
    private var cacheRvMeasureWidth: Int? = null
    /**
     * Set to true at the end of each full layout pass and never reset here.
     */
    var mIsClearBtnRelayoutFinished: Boolean = false
    /**
     * Holds the real orientation rotation, stored before the panorama case below may force the
     * local rotation to 0.
     */
    var mRotation: Int? = null
        private set

    @JvmStatic
    fun shouldHideClearButton(rv: OplusRecentsViewImpl<*, *>): Boolean {
        val hasPanoramaFlexibleTask = rv.mModel.hasPanoramaFlexibleTask()
        val pageCount = rv.pageCount
        return (pageCount == 0 && !hasPanoramaFlexibleTask) || (pageCount == 1 && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(rv.getTaskViewAt(0)?.task))
    }

    fun layoutClearButton(rv: OplusRecentsViewImpl<*, *>) {
        // No relayout while scrolling in overview; the caches stay as they were, so the next call
        // compares against the older pass.
        if (rv.mActivity.isInState(LauncherState.OVERVIEW) && rv.isScrolling) {
            return
        }
        val clearView: OplusClearAllPanelView = rv.clearAllButton
        val measuredWidth: Int = clearView.measuredWidth
        var measuredHeight: Int = clearView.measuredHeight
        val clearButtonHeight: Int = clearView.clearButtonHeight

        // In stack layout, a fully shown panel is faded out while the launcher is in NORMAL; the
        // alpha change also keeps the skip check below from passing.
        if (clearView.alpha == 1.0f && clearView.visibility == View.VISIBLE && !rv.isPageInTransition && CommonSettingsValueProxy.isStackLayout() && !rv.springAnimToRecent) {
            var mActivity = rv.mActivity
            // Only a Launcher activity can have its state read; any other activity gives null, and
            // the NORMAL check is false.
            var stateManager = if (mActivity is Launcher) {
                mActivity
            } else {
                null
            };
            if (stateManager?.getStateManager()?.getState() == LauncherState.NORMAL) {
                clearView.setAlpha(0.0f)
            }
        }
        // Skip relayout when nothing that affects the position changed since the last pass
        if (clearView.visibility == View.VISIBLE && clearView.alpha == 1.0f && measuredHeight != 0 && ValueAnimator.areAnimatorsEnabled() && OPlusBaseState.getTargetLauncherState() != LauncherState.OVERVIEW && (cacheRvMeasureWidth?.equals(rv.measuredWidth) ?: false && (cacheCvBottomMargin?.equals(clearView.bottomMargin) ?: false)) && (!OverviewComponentObserver.isOtherDesk() || (clearView.top != 0 || clearView.bottom != 0))) {
            LogUtils.i(TAG, "clearView layout return")
            return
        }
        // Cached before computing, so the next call compares against this pass even if its result
        // is later changed elsewhere.
        cacheRvMeasureWidth = rv.measuredWidth
        cacheCvBottomMargin = clearView.bottomMargin
        val taskRect = Rect()
        val deviceHeight = rv.deviceProfile.config().heightPx
        val mClearAllPanelParams = clearView.mClearAllPanelParams
        rv.getTaskSize(taskRect)
        // The gesture or button-navigation margin applies only in memory mode; it lowers the
        // portrait center and, in grid mode, adds to the bottom.
        val memMargin: Int = if (clearView.isMem) {
            rv.resources.getDimensionPixelSize(if (clearView.isGesture) R.dimen.gesture_mem_margin else R.dimen.bottom_mem_margin)
        } else {
            0
        }
        // Half of the landscape meminfo top margin plus the line height; it raises the landscape
        // center so the button and memory text sit around mid-screen.
        val memInfoOffset: Int = if (clearView.isMem) {
            (rv.resources.getDimensionPixelSize(R.dimen.color_recents_meminfo_top_margin_landscape) + clearView.memInfoLineHeight) / 2
        } else {
            0
        }
        var rotation = rv.pagedOrientationHandler.rotation
        mRotation = rotation
        // With panoramic support and a zoomed top window, side rotations fall through to the
        // portrait branch and the view rotation is cleared, while mRotation keeps the real value.
        if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom() && (rotation == 1 || rotation == 3)) {
            clearView.setRotation(0.0f)
            rotation = 0
        }
        // Used only in the debug log.
        val screenCenterX = rv.measuredWidth / 2
        val clearCenterX: Int
        val clearCenterY: Int
        when (rotation) {
            // translationX shifts a panel as wide as the screen height so that its center lands on
            // clearCenterX. For example, with paddingLeft 200 and width 2400, the center is 100
            // and translationX is 100 - 1200 = -1100.
            1 -> {
                // Landscape: the button is centered vertically beside the task
                clearCenterX = rv.paddingLeft / 2
                clearCenterY = TaskbarUtils.getScreenHeight(rv.context) / 2 - memInfoOffset
                mClearAllPanelParams.width = TaskbarUtils.getScreenHeight(rv.context)
                clearView.updateDistanceBetweenClearCleanLandscape()
                clearView.translationX = (clearCenterX - mClearAllPanelParams.width / 2).toFloat()
                if (clearView.translationY != 0.0f) {
                    clearView.translationY = 0.0f
                }
            }
            // Mirrors rotation 1, but centers the panel in the right padding past the task's right
            // edge.
            3 -> {
                clearCenterX = taskRect.right + rv.paddingRight / 2
                clearCenterY = TaskbarUtils.getScreenHeight(rv.context) / 2 - memInfoOffset
                mClearAllPanelParams.width = TaskbarUtils.getScreenHeight(rv.context)
                clearView.updateDistanceBetweenClearCleanLandscape()
                clearView.translationX = (clearCenterX - mClearAllPanelParams.width / 2).toFloat()
                if (clearView.translationY != 0.0f) {
                    clearView.translationY = 0.0f
                }
            }
            0, 2 -> {
                // Horizontal midpoint of the area inside the padding, shifted by half the
                // left/right inset difference.
                clearCenterX = ((((rv.paddingLeft + rv.measuredWidth) + rv.insets.left) - rv.insets.right) - rv.paddingRight) / 2
                // The memory margin moves the center down only while the memory info is shown.
                clearCenterY = if (clearView.isMem) {
                    (rv.bottom - rv.insets.bottom) - clearView.bottomMargin + memMargin
                } else {
                    (rv.bottom - rv.insets.bottom) - clearView.bottomMargin
                }

                // A width of -1 is MATCH_PARENT, so portrait uses no horizontal translation.
                mClearAllPanelParams.width = -1
                clearView.updateDistanceBetweenClearCleanPortrait()
                clearView.translationX = 0.0f
            }
            else -> {
                // Any other rotation value leaves the center at the origin.
                clearCenterX = 0
                clearCenterY = 0
            }
        }

        if (OplusStackRecentsConfig.isOtherDesk()) {
            // A zero measured height with a non-zero button height means the panel has not been
            // measured yet. In that case, the height is estimated from dimensions, adding the
            // meminfo margin, text size and half the gap between the clean and minimum large
            // button heights when in memory mode.
            if (measuredHeight != 0 || clearButtonHeight == 0) {
                measuredHeight = clearView.measuredHeight
            } else {
                measuredHeight = rv.context.resources.getDimensionPixelSize(R.dimen.clean_memory_button_height)
                val buttonHeightDiff = (rv.context.resources.getDimensionPixelSize(
                    R.dimen.clean_memory_button_height
                ) - rv.context.resources.getDimensionPixelSize(R.dimen.coui_btn_large_height_min)) / 2;

                if (clearView.isMem) {
                    val margin: Int = rv.context.resources.getDimensionPixelSize(R.dimen.color_recents_meminfo_top_margin_portrait);
                    measuredHeight += margin + rv.context.resources.getDimensionPixelSize(R.dimen.color_recents_meminfo_text_size) + buttonHeightDiff;
                }
            }
        }

        // The button top is the center minus half the button height, and the panel's full height
        // is added to it. For example, a center of 2000, a button of 100 and a height of 180 give
        // 2130.
        var clearBottom = (clearCenterY - clearButtonHeight / 2) + measuredHeight
        clearView.updatePhoneManagerPosition(rotation)
        clearView.updateClearAllSize()
        // Grid layout replaces the rotation-based bottom with one stacked from the grid task
        // height, panel top margin, top padding, top inset, panel height and memory margin.
        if (OplusGridRecentsConfig.isEnable()) {
            val gridTaskRect = Rect()
            rv.sizeStrategy.calculateGridSize(rv.getDeviceProfile(), gridTaskRect)
            clearBottom = gridTaskRect.height() + rv.deviceProfile.overview().overviewGridClearPanelTopMargin + rv.paddingTop + rv.mInsets.top + measuredHeight + memMargin
        }
        if (AppFeatureUtils.isSupportRecentOptimization() && !OplusGridRecentsConfig.isEnable()) {
            clearBottom += rv.resources.getDimensionPixelSize(R.dimen.overview_recent_optimization_clear_button_offset)
        }
        // Converts the bottom edge into a margin from the device height; for example, 2400 - 2130
        // gives 270.
        mClearAllPanelParams.bottomMargin = deviceHeight - clearBottom
        // Visibility is set after the margin, so a hidden panel still carries this pass's position
        // when it reappears.
        clearView.visibility = if (shouldHideClearButton(rv)) View.GONE else View.VISIBLE
        mIsClearBtnRelayoutFinished = true
        if (LogUtils.isLoggableDebug()) {
            val logTag = "RecentsLayoutManager"
            LogUtils.d("", logTag, "layoutClearButton,bottom=$clearBottom, rv.bottom=" + rv.bottom + ", clearView.bottomMargin=" + clearView.bottomMargin + " [" + clearView.left + ", " + clearView.top + ", " + clearView.right + ", " + clearView.bottom + "], [" + clearCenterX + ", " + clearCenterY + ", " + screenCenterX + "], " + measuredWidth + ", " + measuredHeight + ", " + clearButtonHeight + ", " + memMargin + ", rv: [" + rv.measuredWidth + ", " + rv.measuredHeight + "], " + rotation + ", " + rv.mInsets + ", margin: [" + mClearAllPanelParams.bottomMargin + "], recentsViewHeight=" + deviceHeight + ", visibility: " + clearView.visibility + ", alpha: " + clearView.alpha)
        }
    }

    /**
     * Null is a no-op. Re-measures at exactly the current measured size and lays out at the
     * current bounds, so children relayout without the view changing size or place.
     */
    fun layoutImmediately(view: View?) {
        if (view == null) {
            return
        }
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.measuredHeight, View.MeasureSpec.EXACTLY)
        )
        LogUtils.d(
            "",
            TAG,
            "layoutImmediately(), left=" + view.left + ", top=" + view.top + ", right=" + view.right + ", bottom=" + view.bottom
        )
        view.layout(view.left, view.top, view.right, view.bottom)
    }

    /**
     * The event's x and y are compared as given, so they must already be in the ancestor's
     * coordinates; index is only logged.
     */
    @JvmStatic
    fun isEventInTaskView(
        taskView: TaskView?,
        ancestor: View,
        ev: MotionEvent,
        index: Int
    ): Boolean {
        if (taskView == null) {
            LogUtils.d("", TAG, "isEventInTaskView(), view null")
            return false
        }
        // The task view's top-left and bottom-right corners in its own coordinates, mapped
        // together up the tree.
        val points = floatArrayOf(
            0.0f,
            0.0f,
            taskView.getWidth().toFloat(),
            taskView.getHeight().toFloat()
        )
        var view: View = taskView
        // Each level undoes scroll and translation, applies the view matrix, then adds the view's
        // position in its parent. The task view's own scroll is skipped because it moves its
        // content, not its bounds. The walk stops at the first parent that is not a View, so a
        // non-ancestor ends at the root.
        while (view != ancestor) {
            if (view.getParent() !is View) {
                break
            }
            if (view !== taskView) {
                Utilities.offsetPoints(
                    points,
                    (-view.getScrollX()).toFloat(),
                    (-view.getScrollY()).toFloat()
                )
            }
            Utilities.offsetPoints(points, -view.getTranslationX(), -view.getTranslationY())
            view.getMatrix().mapPoints(points)
            Utilities.offsetPoints(points, view.getLeft().toFloat(), view.getTop().toFloat())
            view = view.getParent() as View
        }
        val rect = Rect()
        // Min and max normalize the rect when a rotation or flip has swapped the mapped corners.
        rect.left = Math.round(Math.min(points[0], points[2]))
        rect.top = Math.round(Math.min(points[1], points[3]))
        rect.right = Math.round(Math.max(points[0], points[2]))
        rect.bottom = Math.round(Math.max(points[1], points[3]))
        val bounds = rect

        val inTaskView = bounds.contains(ev.getX().toInt(), ev.getY().toInt())
        if (!inTaskView) {
            LogUtils.v(
                "",
                TAG,
                "isEventInTaskView(), i=$index, x=" + ev.getX()
                    .toInt() + ", y=" + ev.getY().toInt() + ", rect=" + bounds
            )
        }
        return inTaskView
    }
}
