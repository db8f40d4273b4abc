/*
 * Supplies landscape geometry for the recents task list, in which the primary (scroll) axis is
 * vertical. Scrolls, translations, page offsets and most size ratios therefore go on Y or use
 * heights, and X is kept or zeroed. RTL flips the sign or anchors at the bottom edge instead of
 * the top. Several methods switch on CommonSettingsValueProxy.isStackLayout(), where the stacked
 * container moves by translation rather than scroll. The only shared state written here is the
 * static TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets array, which getChildLayoutOffsets
 * overwrites on every call.
 */
package com.android.quickstep.touch

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.view.View
import android.widget.FrameLayout
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.PagedView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.SplitConfigurationOptions
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskMenuView
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.views.StackPagedViewEx

abstract class OplusBaseLandscapePagedViewHandler : PagedOrientationHandler {
    /**
     * Landscape applies no icon offset, so rectF is left unchanged.
     */
    override fun applyIconRectOffset(rectF: RectF?, offset: Float, rotation: Int) {}

    override fun calculatePreviewCurrentCropRect(
        cropRect: Rect,
        startCropRect: Rect,
        targetCropRect: Rect,
        progress: Float,
    ) {
        // Only left, right and bottom follow the progress from start to target (for example,
        // progress 0.5 with left 0 to 100 gives 50); top keeps whatever value the caller set.
        cropRect.left = Utilities.mapRange(progress, startCropRect.left.toFloat(), targetCropRect.left.toFloat()).toInt()
        cropRect.right = Utilities.mapRange(progress, startCropRect.right.toFloat(), targetCropRect.right.toFloat()).toInt()
        cropRect.bottom = Utilities.mapRange(progress, startCropRect.bottom.toFloat(), targetCropRect.bottom.toFloat()).toInt()
    }

    override fun calculatePreviewRect(
        preWindowRect: RectF,
        winSourceRect: RectF,
        profile: DeviceProfile,
        resources: Resources,
        smallWindow: Boolean,
    ) {
        // The preview height is fixed by one dimen and the width is that height times the source
        // aspect ratio: with a 2000x1000 source and a 300px dimen, the rect becomes 600x300.
        val whfactor = winSourceRect.width() / winSourceRect.height()
        // right and bottom are written as sizes, so preWindowRect is expected to start with left
        // and top at 0.
        preWindowRect.right = whfactor * resources.getDimension(if (smallWindow) R.dimen.float_preview_window_rect_width else R.dimen.mini_window_landscape_width)
        preWindowRect.bottom = resources.getDimension(if (smallWindow) R.dimen.float_preview_window_rect_width else R.dimen.mini_window_landscape_width)
        // Centre on the source window first, then lift by the landscape offset, so the offset is
        // measured from the centred position.
        preWindowRect.offset(winSourceRect.centerX() - preWindowRect.centerX(), winSourceRect.centerY() - preWindowRect.centerY())
        preWindowRect.offset(0f, -resources.getDimension(R.dimen.preview_window_landscape_offset))
    }

    override fun calculateRapidReactionWindowRadius(startRect: RectF, targetRect: RectF, radius: PointF, resources: Resources) {
        // Only the y radius is set; radius.x keeps its incoming value.
        radius.y = resources.getDimension(R.dimen.rapid_reaction_window_landscape_radius)
    }

    override fun calculateScale(current: RectF, src: RectF, rotation: Int): Float {
        // Scale is the height ratio because the vertical axis is primary in landscape.
        return current.height() / src.height()
    }

    override fun calculateTaskViewWindowTranslationX(point: PointF, currentRect: RectF, windowBounds: RectF, scale: Float) {
        val winWidth = windowBounds.width() * scale
        // Places the scaled window so that its right edge lands on currentRect.right: with right
        // 900, width 1000 and scale 0.5, x is 400.
        point.x = currentRect.right - winWidth
    }

    override fun calculateWindowRadiusToHome(winRect: RectF, iconSize: RectF, iconRadius: Float): Float {
        // A zero icon height returns 0 instead of dividing; otherwise the radius grows with
        // height, e.g. a 1000px window, radius 20 and a 100px icon give 200.
        if (iconSize.height() == 0f) return 0f
        return (winRect.height() * iconRadius) / iconSize.height()
    }

    override fun calculateWindowRadiusToHome(
        winRect: RectF,
        iconSize: Float,
        iconRadius: Float,
    ): Float {
        // Same ratio, with the icon height passed in directly as iconSize.
        return (winRect.height() * iconRadius) / iconSize
    }

    override fun delegateScrollBy(
        pagedView: PagedView<*>?,
        unboundedScroll: Int,
        x: Int,
        y: Int,
    ) {
        if (pagedView != null) {
            // The current scrollX gets x added, while Y is rebuilt from the unbounded primary
            // scroll plus y. A null view does nothing.
            pagedView.scrollTo(pagedView.scrollX + x, unboundedScroll + y)
        }
    }

    override fun delegateScrollTo(pagedView: PagedView<*>?, secondaryScroll: Int, primaryScroll: Int) {
        if (pagedView != null) {
            // The secondary scroll goes in as X and the primary as Y, the reverse of the parameter
            // order.
            pagedView.superScrollTo(secondaryScroll, primaryScroll)
        }
    }

    override fun delegateTransBy(
        container: StackPagedViewEx,
        unboundedTrans: Float,
        deltaX: Float,
        deltaY: Float,
    ) {
        // Mirrors delegateScrollBy for the translated stack container: X is relative to transX,
        // and Y comes from the unbounded primary translation.
        container.transTo(container.transX + deltaX, unboundedTrans + deltaY)
    }

    override fun delegateTransTo(
        container: StackPagedViewEx,
        primaryTrans: Float,
        secondaryTrans: Float,
    ) {
        // Passes secondary before primary, matching the order used by delegateScrollTo.
        container.transToInner(secondaryTrans, primaryTrans)
    }

    override fun getAdjacentTaskViewAnimDisplacement(
        out: PointF?,
        displacement: Float,
        isRTL: Boolean,
    ) {
        out?.x = 0f
        // Neighbours move only on Y: upward (negative) in LTR and downward in RTL.
        out?.y = (if (isRTL) displacement else -displacement)
    }

    override fun getAdjantTaskViewVisibleDistance(
        parentView: View,
        taskViewSize: Int,
        spacing: Int,
    ): Float {
        // Half of the height left over around a centred task, minus spacing. For example, height
        // 2000, task 1200 and spacing 100 give 300; shr 1 floors odd remainders.
        val primaryMargin: Int = (parentView.height - taskViewSize) shr 1
        return (primaryMargin - spacing).toFloat()
    }

    override fun getChildLayoutOffsets(
        posIndex: Int,
        pageSize: Point,
        pageSpace: Int,
        isRtl: Boolean,
        isGridLayout: Boolean,
        startOffset: Int,
        currentPage: Int,
        childView: View,
        isTransToStackLayout: Boolean,
        accumulatedOffset: Int,
    ): Point {
        val primaryChildStride: Int = pageSize.y + pageSpace
        val direction = if (isRtl) -1 else 1
        val pageOffset: Number
        // In stack layout, cards behind the front one get a fixed per-depth offset instead of a
        // stride multiple.
        if (CommonSettingsValueProxy.isStackLayout()) {
            val w = pageSize.y.toFloat()
            // Offsets of the stacked cards behind the front one, by depth
            val offsets = TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets
            // Worked example (LTR, page height 1000, startOffset 40): offsets[1] = 0.04*1000/2 +
            // 20 = 40. Index 0 is never written, and the array is shared, so later readers see the
            // values from the last call.
            offsets[1] = (((1 - 0.96f) * w / 2 + 0.5f * startOffset) * direction)
            offsets[2] = (((1 - 0.9216f) * w / 2 + 0.8333f * startOffset) * direction)
            offsets[3] = (((1 - 0.88473594f) * w / 2 + startOffset) * direction)
            offsets[4] = (((1 - 0.84934646f) * w / 2 + startOffset) * direction)
            // posIndex 0 stays at 0; 4 and above, and any negative index, all fall through to the
            // depth-4 offset.
            when (posIndex) {
                0 -> pageOffset = 0
                1 -> pageOffset = offsets.get(1)
                2 -> pageOffset = offsets.get(2)
                3 -> pageOffset = offsets.get(3)
                else -> pageOffset = offsets.get(4)
            }
        } else {
            // Plain paging: with a page height of 800, pageSpace 40, posIndex 2 and RTL, this
            // gives -1680.
            pageOffset = direction * posIndex * primaryChildStride
        }
        // Offsets apply only on Y; x is always 0.
        return Point(0, pageOffset.toInt())
    }

    override fun getChildStartWithTranslation(view: View): Float {
        // The start is the view's top plus its Y translation, so in-flight animations are counted.
        return view.top.toFloat() + view.translationY
    }

    override fun getCurveProperties(
        view: View,
        insets: Rect,
        out: OplusBasePagedOrientationHandler.CurveProperties,
    ) {
        // The stack container scrolls by translation, so its scroll is reported as 0. A view of
        // neither type leaves out unchanged.
        if (view is PagedView<*>) {
            out.setScroll(view.getScrollY())
        } else if (view is StackPagedViewEx) {
            out.setScroll(0)
        }
        if (view is PagedView<*>) {
            out.setHalfPageSize(view.getNormalChildHeight() / 2)
            out.setHalfScreenSize(view.getMeasuredHeight() / 2)
        } else if (view is StackPagedViewEx) {
            // For the stack container the half screen size is taken from the child height too, so
            // it equals halfPageSize.
            out.setHalfPageSize((view as StackPagedViewEx).getNormalChildHeight() / 2)
            out.setHalfScreenSize((view as StackPagedViewEx).getNormalChildHeight() / 2)
        }
        if (view is PagedView<*>) {
            // Reads the scroll stored above, so the scroll must be set before the screen centre.
            out.setScreenCenter(
                insets.top + view.getPaddingTop() + out.getScroll() +
                    out.getHalfPageSize(),
            )
        } else if (view is StackPagedViewEx) {
            out.setScreenCenter(
                insets.top + view.getPaddingTop() + out.getHalfPageSize(),
            )
        }
    }

    override fun getDismissTaskOffset(view: View): Int {
        // Returns the larger of the two horizontal edges; for a laid-out view that is its right
        // edge.
        return Math.max(
            view.left,
            view.right,
        )
    }

    override fun getEmptyMessageLayoutTranslationX(
        recentsView: View,
        emptyMessageLayout: Layout,
        taskSize: Rect,
        padding: Rect,
    ): Float {
        // Although this is the X translation method, in landscape it holds the vertical centre:
        // scrollY 0, top padding 100 and task height 800 give 500, and a 60px layout then yields
        // 470.
        val emptyMessageY: Float = (
            recentsView
                .getScrollY() + padding.top + (taskSize.height() shr 1)
            ).toFloat()
        return emptyMessageY - (emptyMessageLayout.height shr 1)
    }

    override fun getEmptyMessageLayoutTranslationY(
        recentsView: View,
        emptyMessageLayout: Layout,
        taskSize: Rect,
        padding: Rect,
    ): Float {
        // The empty message is not shifted on the other axis in landscape.
        return 0f
    }

    override fun getOplusTaskMenuBtnX(menuBtn: View, header: View, snapWidth: Int): Int {
        // Centres the button across the snapshot width; odd halves are truncated by integer
        // division.
        return snapWidth / 2 - menuBtn.measuredWidth / 2
    }

    override fun getOplusTaskMenuBtnY(menuBtn: View, mSnapshotView: View, snapHeight: Int): Int {
        val isRtl = menuBtn.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
        val menuHeight = menuBtn.measuredHeight
        // RTL puts the button at the bottom of the snapshot, and LTR puts it at the top.
        return if (isRtl) {
            snapHeight - menuHeight
        } else {
            0
        }
    }

    override fun getOplusTaskMenuX(
        x: Float,
        thumbnailView: View,
        menuView: TaskMenuView,
        rotation: Int,
        marginTop: Int,
        isRtl: Boolean,
        thumbnailPanelWidth: Int,
        resources: Resources,
    ): Float {
        // pivotFactor scales the menu width; this offset is subtracted (halved in stack layout) to
        // line the menu up with its pivot.
        val taskPanelOffset = menuView.pivotFactor * 2 * menuView.measuredWidth
        if (CommonSettingsValueProxy.isStackLayout()) {
            val spacing = resources.getDimensionPixelSize(R.dimen.task_menu_offset_spacing_for_stack)
            if (isRtl) {
                // In stack RTL the x argument is ignored and the menu sits at twice the spacing.
                return spacing * 2.0f
            } else {
                return x + thumbnailView.measuredWidth - spacing - taskPanelOffset / 2
            }
        } else {
            if (isRtl) {
                // The RTL result is negated, so it is measured from the opposite side.
                return -(x - marginTop - thumbnailView.measuredWidth + taskPanelOffset)
            } else {
                return x - marginTop
            }
        }
    }

    override fun getOplusTaskMenuXOffset(taskView: TaskView): Int {
        // Non-tiled recents get no offset. A null recentsView makes this comparison false, so it
        // carries on to the header math.
        if (taskView.recentsView?.isTile() == false) {
            return 0
        }
        val oplusTaskView = taskView as? OplusTaskViewImpl ?: return 0
        val header = oplusTaskView.getHeaderView() ?: return 0
        // Distance from the menu button image's bottom to the header's bottom, less the spacing
        // dimen (0 if resources are null).
        var alignLineBottomOffset = header.height - header.getMenuBtnImageBottom()
        val offsetSpacing = (taskView as OplusTaskViewImpl).resources?.getDimensionPixelSize(R.dimen.task_menu_offset_spacing) ?: 0
        return alignLineBottomOffset - offsetSpacing
    }

    override fun getOplusTaskMenuY(
        y: Float,
        thumbnailView: View,
        menuView: TaskMenuView,
        rotation: Int,
        marginTop: Int,
        isRtl: Boolean,
        thumbnailHeight: Int,
        resources: Resources,
    ): Float {
        val taskPanelOffset = menuView.pivotFactor * 2 * menuView.measuredWidth
        if (CommonSettingsValueProxy.isStackLayout()) {
            val spacing = resources.getDimensionPixelSize(R.dimen.task_menu_offset_spacing_for_stack)
            if (isRtl) {
                // Stack RTL anchors the menu so that it ends spacing plus half the panel offset
                // above the thumbnail's bottom.
                return thumbnailView.measuredHeight + y - spacing - menuView.measuredWidth - taskPanelOffset / 2
            } else {
                return y + spacing - taskPanelOffset / 2
            }
        } else {
            val taskMenuPanelOffset = resources.getDimensionPixelSize(R.dimen.color_menu_option_corner_radius).toFloat()
            // RTL starts at y, while LTR starts at the thumbnail's far end minus the pivot offset.
            var taskMenuY = if (isRtl) y else y + thumbnailHeight - taskPanelOffset
            // On non-tablets the menu is pushed further out by the corner-radius dimen, in the
            // direction that matches its anchor side.
            if (!AppFeatureUtils.isTablet()) {
                if (isRtl) {
                    taskMenuY -= taskMenuPanelOffset
                } else {
                    taskMenuY += taskMenuPanelOffset
                }
            }
            return taskMenuY
        }
    }

    override fun getOplusTaskMenuYOffset(taskView: TaskView): Int {
        // Landscape applies no Y offset to the menu.
        return 0
    }

    override fun getPageLayoutAnchorPos(
        container: View,
        insets: Rect,
        isRtl: Boolean,
        pageSize: Point,
    ): Point {
        // x is the same for both directions; only the vertical anchor depends on RTL.
        var left: Int = insets.left + container.paddingLeft
        var top: Int
        if (isRtl) {
            // RTL anchors the page at the bottom: a measured height of 2000, padding 20, insets 40
            // and page 800 give 1140.
            top = (
                container.measuredHeight - container.paddingBottom - insets.bottom -
                    pageSize.y
                )
        } else {
            top = insets.top + container.paddingTop
        }
        return Point(left, top)
    }

    override fun getPrimaryScroll(view: View): Int {
        // The stack container's float translation is truncated to an Int to serve as its scroll.
        return if (view is StackPagedViewEx) (getPrimaryTrans(view).toInt()) else view.scrollY
    }

    override fun getPrimaryTrans(container: StackPagedViewEx): Float {
        return container.transY
    }

    override fun getTaskThumbnailTopMargin(context: Context): Int {
        // Fold screens read a dp integer and convert it to pixels; other devices use the pixel
        // dimen directly.
        return if (AppFeatureUtils.isFoldScreen()) {
            val r: Resources = context.getResources()
            val px: Int =
                OplusTaskUtils.convertDpToPixel(
                    r,
                    context.getResources().getInteger(
                        R.integer.color_task_thumbnail_top_margin_dp,
                    ),
                )
            px
        } else {
            context.getResources().getDimensionPixelSize(
                R.dimen.color_task_thumbnail_top_margin,
            )
        }
    }

    override fun getTaskViewPrimaryOffsetInGeneralLayout(
        recentView: OplusRecentsViewImpl<*, *>,
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView,
    ): Float {
        var firstTask: TaskView?
        val firstTaskView = recentView.getTaskViewAt(0) ?: return 0f
        // Returns 0 when either the first or the last slot has no task.
        val lastTaskView = recentView.getTaskViewAt(recentView.getTaskViewCount() - 1) ?: return 0f
        // In RTL the last task is the visual first one.
        firstTask = if (recentView.mIsRtl) lastTaskView else firstTaskView
        var offset = getChildStart(firstTask).toFloat()
        val focusSpecifyCenterDiff = recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView)
        // A null difference returns 0, and a zero difference returns the start unchanged.
        return if (focusSpecifyCenterDiff != null) {
            val taskHeight = specifyTaskView.thumbnail.measuredHeight
            if (focusSpecifyCenterDiff == 0f) {
                offset
            } else {
                val specifyScale = recentView.getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)
                // Both branches equal offset + (1 - scale) * height / 2 - diff. For example,
                // height 1000, scale 0.8, diff -50 and offset 100 give 250.
                if (focusSpecifyCenterDiff < 0) {
                    (taskHeight - (specifyScale * taskHeight)) / 2 + (Math.abs(focusSpecifyCenterDiff) + offset)
                } else {
                    -(Math.abs(focusSpecifyCenterDiff) - offset - (taskHeight - (specifyScale * taskHeight)) / 2)
                }
            }
        } else 0f
    }

    override fun getTaskViewSecondaryOffsetInGeneralLayout(
        recentView: OplusRecentsViewImpl<*, *>,
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView,
    ): Float {
        // The distance from the thumbnail's right edge to the recents view's right edge.
        val offset = recentView.measuredWidth.toFloat() - specifyTaskView.left - specifyTaskView.thumbnail.width
        val focusSpecifyCenterDiff = recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView)
        return if (focusSpecifyCenterDiff != null) {
            if (focusSpecifyCenterDiff == 0f) {
                offset
            } else {
                val specifyScale = recentView.getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)
                val taskWidth = specifyTaskView.thumbnail.width.toFloat()
                // Adds half of the width lost to scaling: width 500 at scale 0.8 adds 50.
                offset + (taskWidth - (specifyScale * taskWidth)) / 2
            }
        } else 0f
    }

    override fun getUpDirection(isRtl: Boolean): Int {
        // Up is 1 whatever the layout direction.
        return 1
    }

    override fun isNegative(displacement: Float, isRtl: Boolean): Boolean {
        // RTL flips which sign counts as negative; a zero displacement is neither negative nor
        // positive.
        return (if (isRtl) (displacement > 0.0f) else (displacement < 0.0f))
    }

    override fun isPageViewPointInRect(pageView: View, rect: Rect?, x: Int, y: Int): Boolean {
        // y is moved into scrolled content coordinates; a null rect yields false.
        return rect?.contains(x, y + pageView.getScrollY()) ?: false
    }

    override fun isPositive(displacement: Float, isRtl: Boolean): Boolean {
        return (if (isRtl) (displacement < 0.0f) else (displacement > 0.0f))
    }

    fun oplusMeasureGroupedTaskViewThumbnailBounds(
        primarySnapshot: View?, secondarySnapshot: View?, parentWidth: Int,
        parentHeight: Int, splitBoundsConfig: SplitConfigurationOptions.SplitBounds?,
    ): Boolean {
        // Both snapshots and splitBoundsConfig must be non-null, or the !! operators throw.
        val taskHeaderMargin: Int =
            getTaskThumbnailTopMargin(primarySnapshot!!.context)
        val availableWidthToUse = parentWidth - taskHeaderMargin
        val splitHorizontally = splitBoundsConfig!!.appsStackedVertically
        val dividerPercent =
            if (splitHorizontally) splitBoundsConfig.dividerHeightPercent else splitBoundsConfig.dividerWidthPercent
        // Whichever percent is picked, it is applied to the parent height, as are the task sizes.
        val dividerSize = dividerPercent * parentHeight
        val topTaskPercent =
            if (splitHorizontally) splitBoundsConfig.topTaskPercent else splitBoundsConfig.leftTaskPercent
        val task1Dimension: Int =
            (parentHeight * topTaskPercent).toInt()
        // Example: parentHeight 1000, top percent 0.5 and divider 0.02 give task1 500, divider 20
        // and task2 480.
        val task2Dimension: Float =
            (parentHeight - task1Dimension - dividerSize)

        secondarySnapshot!!.setTranslationX(0f)
        // The secondary snapshot sits below the first task plus the divider, at 520 in the example
        // above.
        secondarySnapshot.setTranslationY(task1Dimension + dividerSize)
        // Both snapshots get the width reduced by the header margin, measured exactly.
        val widthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(
            availableWidthToUse,
            View.MeasureSpec.EXACTLY,
        )
        primarySnapshot.measure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                task1Dimension,
                View.MeasureSpec.EXACTLY,
            ),
        )
        secondarySnapshot.measure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                task2Dimension.toInt(),
                View.MeasureSpec.EXACTLY,
            ),
        )
        // Always reports that the bounds were handled.
        return true
    }

    override fun setAdjacentTaskViewTranslate(view: View, translate: Float, rotation: Int) {
        if (view is TaskView) {
            // Any X offset left over is cleared so that only the Y offset moves the task.
            if (view.taskOffsetTranslationX != 0f) {
                view.taskOffsetTranslationX = 0f
            }
            view.taskOffsetTranslationY = translate
        } else {
            view.translationY = translate
        }
    }

    override fun setLayoutParamsForSnapshotView(lp: FrameLayout.LayoutParams?, thumbnailPadding: Int) {
        if (lp != null) {
            // Only the right margin carries padding; the other margins are reset to 0.
            lp.rightMargin = thumbnailPadding
            lp.leftMargin = 0
            lp.topMargin = 0
            lp.bottomMargin = 0
        }
    }

    override fun setLayoutParamsForTaskHeader(
        lp: FrameLayout.LayoutParams?,
        height: Int,
        width: Int,
        halfHeight: Int,
        isRtl: Boolean,
    ) {
        if (lp != null) {
            lp.topMargin = halfHeight
            lp.bottomMargin = -halfHeight
            // Opposite negative margins shift the header without shrinking its layout space: LTR
            // with width 600 and halfHeight 50 gives left 550 and right -550.
            val horizontalMargin = if (isRtl) halfHeight else (width - halfHeight)
            lp.leftMargin = horizontalMargin
            lp.rightMargin = -horizontalMargin
            // The header's width is given the supplied height value.
            lp.width = height
        }
    }

    override fun setPrimaryTranslate(view: View?, translate: Float, rotation: Int) {
        if (view != null) {
            // Rotation 1 reverses the direction of the translation.
            view.translationY = (if (rotation == 1) -translate else translate)
        }
    }

    override fun updateAssistantScreenWindowCrop(
        crop: Rect,
        source: RectF,
        cropProgress: Float,
        delta: Float,
    ) {
        // Rounds the source outward to whole pixels first, then moves only the left edge by the
        // interpolated delta.
        source.roundOut(crop)
        crop.left =
            crop.left + Utilities.mapRange(cropProgress, 0f, delta).toInt()
    }

    override fun updateIconRectCrop(
        rectF: RectF?,
        windowCropRect: Rect,
        scale: Float,
        rotation: Int,
        isOpening: Boolean,
    ) {
        // Only large-display devices adjust the icon rect; elsewhere, and when it is null, it is
        // left unchanged.
        if (ScreenUtils.isLargeDisplayDeviceInLarge() && rectF != null) {
            // Centres the scaled crop width inside rectF: a 500-wide rect with a 400 crop at scale
            // 1 moves left by 50, and right ends 400 later.
            val horizontalOffset: Float = (
                (
                    rectF.width() -
                        windowCropRect.width() * scale
                    ) / 2
                )
            rectF.left = rectF.left + horizontalOffset
            rectF.right = rectF.left + windowCropRect.width() * scale
        }
    }

    override fun updateTaskViewWindowCrop(
        crop: Rect,
        source: RectF,
        cropProgress: Float,
        delta: Float,
    ) {
        // Top stays 0 and right and bottom take the source size; only left moves from 0 toward
        // delta with the progress.
        crop.set(
            Utilities.mapRange(
                cropProgress,
                0f,
                delta,
            ).toInt(),
            0,
            source.width().toInt(),
            source.height().toInt(),
        )
    }

    override fun delegateScrollTo(pagedView: PagedView<*>?, primaryScroll: Int) {
        if (pagedView != null) {
            // The single-scroll overload keeps the current scrollX and sets only the primary Y.
            pagedView.superScrollTo(pagedView.scrollX, primaryScroll)
        }
    }
}
