/*
 * Adapts the landscape paged-view handler to a display rotated 270 degrees, where the task list
 * scrolls along the screen's vertical axis and each task view is turned on its side. It supplies
 * offsets for placing a task view in the general layout, margins for the snapshot and header,
 * positions for the task menu and its button, window crops for animations, and sign rules for drag
 * displacements. Most results depend on the RTL flag and, for the menu, on whether the stack
 * layout setting is on; the class holds no fields, so calls share no state.
 */
package com.android.quickstep.touch

import android.content.res.Resources
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.touch.LandscapePagedViewHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskMenuView
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

open class OplusBaseSeascapePagedViewHandler : LandscapePagedViewHandler() {

    override fun getTaskViewPrimaryOffsetInGeneralLayout(recentView: OplusRecentsViewImpl<*, *>, focusTaskViewIndex: Int, specifyTaskView: TaskView): Float {
        specifyTaskView ?: return 0f
        val firstTaskView = recentView.getTaskViewAt(0) ?: return 0f
        val lastTaskView = recentView.getTaskViewAt(recentView.taskViewCount - 1) ?: return 0f
        val parentHeight = recentView.measuredHeight
        val specifyThumbnailHeight = specifyTaskView.thumbnail.measuredHeight

        // The padding is the space left after the first task (the last in RTL) and the thumbnail,
        // e.g. parent height 2000, child start 1500 and thumbnail 400 give 100.
        val taskStartPadding = parentHeight.toFloat() - getChildStart(if (recentView.mIsRtl) lastTaskView else firstTaskView) - specifyThumbnailHeight

        val distanceToScreenCenter = recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView) ?: return 0f
        // A task at the focus point needs no scale correction, so only the padding remains.
        if (distanceToScreenCenter == 0f) {
            return taskStartPadding
        }

        val focusScaleToGeneral = recentView.getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)
        // A positive distance gives abs + padding + half the height lost to scaling, e.g. 100 + 20
        // + (400 − 320) / 2 = 160. Otherwise the sum is negated with padding and shrink
        // subtracted, so −100 gives −(100 − 20 − 40) = −40.
        return if ((recentView.mIsRtl && distanceToScreenCenter > 0) || (!recentView.mIsRtl && distanceToScreenCenter > 0)) {
            Math.abs(distanceToScreenCenter) + taskStartPadding + (specifyThumbnailHeight - focusScaleToGeneral * specifyThumbnailHeight) / 2f
        } else {
            -(Math.abs(distanceToScreenCenter) - taskStartPadding - (specifyThumbnailHeight - focusScaleToGeneral * specifyThumbnailHeight) / 2f)
        }
    }

    override fun getTaskViewSecondaryOffsetInGeneralLayout(recentView: OplusRecentsViewImpl<*, *>, focusTaskViewIndex: Int, specifyTaskView: TaskView): Float {
        specifyTaskView ?: return 0f
        // The padding is the space between the task view's right edge and its thumbnail width.
        val taskStartPadding = (specifyTaskView.right - specifyTaskView.thumbnail.width).toFloat()

        val distanceToScreenCenter = recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView) ?: return 0f
        if (distanceToScreenCenter == 0f) {
            return taskStartPadding
        }

        val focusScaleToGeneral = recentView.getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)
        val specifyThumbnailWidth = specifyTaskView.thumbnail.width.toFloat()
        // Unlike the primary offset, the distance itself is not added, only half the width lost to
        // scaling, e.g. width 300 at scale 0.9 adds 15.
        return taskStartPadding + (specifyThumbnailWidth - focusScaleToGeneral * specifyThumbnailWidth) / 2f
    }

    override fun calculateTaskViewWindowTranslationX(point: PointF, currentRect: RectF, windowBounds: RectF, scale: Float) {
    }

    /**
     * Only the left margin carries the thumbnail padding; the others are reset to 0 so earlier
     * values do not carry over.
     */
    override fun setLayoutParamsForSnapshotView(lp: FrameLayout.LayoutParams?, thumbnailPadding: Int) {
        lp?.run {
            topMargin = 0
            bottomMargin = 0
            leftMargin = thumbnailPadding
            rightMargin = 0
        }
    }

    /**
     * The header is turned on its side, so its width takes the given height and the half-height
     * margins shift it back into place; in RTL the right margin also takes in the width.
     */
    override fun setLayoutParamsForTaskHeader(lp: FrameLayout.LayoutParams?, height: Int, width: Int, halfHeight: Int, isRtl: Boolean) {
        lp?.run {
            topMargin = halfHeight
            bottomMargin = -halfHeight
            rightMargin = if (isRtl) -halfHeight + width else halfHeight
            leftMargin = if (isRtl) halfHeight else -halfHeight
            this.width = height
        }
    }

    /**
     * The scroll axis maps to translation X here, hence scrollY and the task height: scrollY 0,
     * top padding 50, task height 800 and message height 100 give −50 − 400 + 50 = −400.
     */
    override fun getEmptyMessageLayoutTranslationX(recentsView: View, emptyMessageLayout: Layout, taskSize: Rect, padding: Rect): Float {
        return (-recentsView.scrollY - padding.top - (taskSize.height() shr 1) + (emptyMessageLayout.height shr 1)).toFloat()
    }

    override fun getEmptyMessageLayoutTranslationY(recentsView: View, emptyMessageLayout: Layout, taskSize: Rect, padding: Rect): Float {
        return 0f
    }

    override fun getRecentsRtlSetting(resources: Resources?) = Utilities.isRtl(resources)

    override fun getOplusTaskMenuX(x: Float, thumbnailView: View, menuView: TaskMenuView, rotation: Int, marginTop: Int, isRtl: Boolean, thumbnailPanelWidth: Int, resources: Resources): Float {
        // The pivot is twice the pivot factor times the menu's measured width.
        val menuPivot = menuView.pivotFactor * 2f * menuView.measuredWidth
        // In stack layout the LTR result ignores x and sits one menu width plus spacing out;
        // otherwise LTR moves back by the thumbnail width and forward by the pivot.
        if (CommonSettingsValueProxy.isStackLayout()) {
            val spacingOffset = resources.getDimensionPixelSize(R.dimen.task_menu_offset_spacing_for_stack)
            if (isRtl) {
                return x - spacingOffset
            }

            return menuView.measuredWidth + spacingOffset.toFloat()
        } else {
            return if (isRtl) (-x) else (x - thumbnailView.measuredWidth + menuPivot)
        }
    }

    override fun getOplusTaskMenuY(y: Float, thumbnailView: View, menuView: TaskMenuView, rotation: Int, marginTop: Int, isRtl: Boolean, thumbnailHeight: Int, resources: Resources): Float {
        val menuPivot = menuView.pivotFactor * 2f * menuView.measuredWidth
        if (CommonSettingsValueProxy.isStackLayout()) {
            val spacingOffset = resources.getDimensionPixelSize(R.dimen.task_menu_offset_spacing_for_stack)
            if (isRtl) {
                return menuPivot / 2 + y + spacingOffset
            }
            return menuPivot / 2 + (y + thumbnailView.measuredHeight - spacingOffset - menuView.measuredWidth)
        }
        // On non-tablets the corner radius is added in RTL and subtracted otherwise.
        val cornerRadius: Float = resources.getDimensionPixelSize(R.dimen.color_menu_option_corner_radius).toFloat()
        var newY = if (isRtl) (y + thumbnailHeight - menuPivot) else y
        if (!AppFeatureUtils.isTablet()) {
            newY = if (isRtl) newY + cornerRadius else newY - cornerRadius
        }
        return newY
    }

    /**
     * Returns 0 unless the view is an OplusTaskViewImpl with a header, e.g. header height 120,
     * image bottom 90 and spacing 10 give −(30 − 10) = −20. A null Resources counts the spacing as
     * 0.
     */
    override fun getOplusTaskMenuXOffset(taskView: TaskView): Int {
        var xOffset = 0
        val oplusTaskView: OplusTaskViewImpl? = (taskView as? OplusTaskViewImpl)
        oplusTaskView?.let {
            val headerView = it.headerView
            if (headerView != null) {
                val img_v_top = headerView.height - headerView.getMenuBtnImageBottom()
                val spacingOffset = it.resources?.getDimensionPixelSize(R.dimen.task_menu_offset_spacing) ?: 0
                xOffset = -(img_v_top - spacingOffset)
            }
        }
        return xOffset
    }

    /**
     * E.g. snap width 400, header height 60 and button width 40 give 200 + 60 − 20 = 240.
     */
    override fun getOplusTaskMenuBtnX(menuBtn: View, header: View, snapWidth: Int): Int {
        return snapWidth / 2 + header.measuredHeight - menuBtn.measuredWidth / 2
    }

    /**
     * LTR places the button one button height short of the snapshot's full height; RTL pins it at
     * 0.
     */
    override fun getOplusTaskMenuBtnY(menuBtn: View, mSnapshotView: View, snapHeight: Int): Int {
        val isRTL = menuBtn.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val spanOffset = menuBtn.measuredHeight
        val realHeight: Int = snapHeight - spanOffset
        return if (!isRTL) realHeight else 0
    }

    override fun updateTaskViewWindowCrop(crop: Rect, source: RectF, cropProgress: Float, delta: Float) {
        // Width shrinks linearly from the source width to width − delta as cropProgress goes from
        // 0 to 1, while the height keeps the full source height.
        crop.set(0, 0, Utilities.mapRange(cropProgress, source.width(), source.width() - delta).toInt(), source.height().toInt())
    }

    override fun updateAssistantScreenWindowCrop(crop: Rect, source: RectF, cropProgress: Float, delta: Float) {
        // Starts from the rounded-out source bounds, then pulls the right edge in by up to delta
        // as progress rises.
        source.roundOut(crop)
        crop.apply {
            right -= Utilities.mapRange(cropProgress, 0f, delta).toInt()
        }
    }

    /**
     * The 270-degree value matches the rotation returned below.
     */
    override fun getDegreesRotated() = 270f

    override fun getRotation() = Surface.ROTATION_270

    /**
     * Without RTL a negative displacement counts as positive, the reverse of RTL; isNegative
     * mirrors this.
     */
    override fun isPositive(displacement: Float, isRtl: Boolean): Boolean {
        return if (isRtl) displacement > 0 else displacement < 0
    }

    override fun isNegative(displacement: Float, isRtl: Boolean): Boolean {
        return if (isRtl) displacement < 0 else displacement > 0
    }

    override fun getPullDownAdjustDisplacement(displacement: Float, isRtl: Boolean): Float {
        // Only displacement in the pull-down direction survives: without RTL, 30 stays 30 and −30
        // clamps to 0.
        return Math.max(0f, if (isRtl) -displacement else displacement)
    }

    override fun getViewTopToScreenBottom(view: View): Int {
        // Measured along the screen width from the view's left edge, where left is relative to the
        // view's parent.
        return view.resources.displayMetrics.widthPixels - view.left
    }

    override fun getViewBottomToScreenBottom(view: View): Int {
        // Turned right, the bottom of the view faces the right of the screen.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // E.g. screen width 2400, on-screen x 1800 and view width 400 leave 200.
        return view.resources.displayMetrics.widthPixels - location[0] - view.width
    }

}
