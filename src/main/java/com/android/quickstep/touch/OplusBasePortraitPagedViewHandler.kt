/*
 * Supplies portrait geometry for the recents paged view: scrolling, translation and layout offsets
 * of task views, window and preview crop rects during animations, and where task menus, headers
 * and the empty message sit. The primary axis is always X (scrollX, translationX or the stack
 * container's trans X) and Y is secondary. The methods keep no state. They read the views, rects
 * and resources passed in, plus global flags for stack layout, grid layout, large displays and
 * tablet or fold devices, and either return a value or write into a caller-owned out object.
 * Several methods branch on StackPagedViewEx versus a plain PagedView, because the former moves by
 * its own translation rather than by view scroll.
 */
package com.android.quickstep.touch

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.PagedView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskMenuView
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.views.StackPagedViewEx

/**
 * Has no fields, so one instance can be shared by any number of views.
 */
abstract class OplusBasePortraitPagedViewHandler : PagedOrientationHandler {

    /**
     * Only on non-large displays with ROTATION_270 is the rect shifted down by offset on both
     * edges, which keeps its height (top 100, bottom 200, offset 20 gives 120, 220). A null rect
     * or any other rotation is left untouched.
     */
    override fun applyIconRectOffset(rectF: RectF?, offset: Float, rotation: Int) {
        if (!ScreenUtils.isLargeDisplayDeviceInLarge()) {
            if (rotation == Surface.ROTATION_270) {
                rectF?.let {
                    it.top += offset
                    it.bottom += offset
                }
            }
        }
    }

    override fun calculatePreviewCurrentCropRect(
        cropRect: Rect,
        startCropRect: Rect,
        targetCropRect: Rect,
        progress: Float
    ) {
        // Left is never written and keeps the caller's value; each written edge moves from its
        // start value toward its target value as progress advances and is truncated by toInt.
        cropRect.top = Utilities.mapRange(progress, startCropRect.top.toFloat(), targetCropRect.top.toFloat()).toInt()
        cropRect.bottom =
            Utilities.mapRange(progress, startCropRect.bottom.toFloat(), targetCropRect.bottom.toFloat()).toInt()
        cropRect.right = Utilities.mapRange(progress, startCropRect.right.toFloat(), targetCropRect.right.toFloat()).toInt()
    }


    override fun calculateTaskViewWindowTranslationX(
        point: PointF,
        currentRect: RectF,
        windowBounds: RectF,
        scale: Float
    ) {
        // nothing need to do on portrait.
    }

    /**
     * Scales the icon corner radius by the window-to-icon width ratio: window 400 wide, icon 100,
     * radius 20 gives 80.
     */
    override fun calculateWindowRadiusToHome(winRect: RectF, iconSize: Float, iconRadius: Float): Float {
        return winRect.width() * iconRadius / iconSize
    }

    /**
     * The sign alone decides, whatever isRtl is: negative displacement is positive here,
     * isNegative mirrors it, and zero is neither.
     */
    override fun isPositive(displacement: Float, isRtl: Boolean): Boolean {
        return displacement < 0.0f
    }

    override fun isNegative(displacement: Float, isRtl: Boolean): Boolean {
        return displacement > 0.0f
    }

    override fun getPrimaryScroll(view: View): Int {
        return when (view) {
            is StackPagedViewEx -> {
                // A stack container moves by translation instead of scrollX, so its primary scroll
                // is the truncated trans value.
                getPrimaryTrans(view).toInt()
            }

            else -> {
                view.scrollX
            }
        }
    }

    override fun getPrimaryTrans(container: StackPagedViewEx): Float {
        return container.getTransX()
    }

    override fun getPageLayoutAnchorPos(
        container: View,
        insets: Rect,
        isRtl: Boolean,
        pageSize: Point
    ): Point {
        // RTL grid anchors the page at the right edge: width 1080, right inset 0, right padding
        // 24, page 500 gives x 556; otherwise x is left inset plus left padding.
        val register = if (isRtl && OplusGridRecentsConfig.isEnable()) {
            container.measuredWidth - insets.right - container.paddingRight - pageSize.x
        } else {
            insets.left + container.paddingLeft
        }
        return Point(register, insets.top + container.paddingTop)
    }

    override fun isPageViewPointInRect(
        pageView: View,
        rect: Rect?,
        x: Int,
        y: Int
    ): Boolean {
        // x arrives in view coordinates and is shifted by scrollX into content coordinates; y is
        // used as is, and a null rect gives false.
        return rect?.contains(pageView.scrollX + x, y) ?: false
    }

    override fun setAdjacentTaskViewTranslate(view: View, translate: Float, rotation: Int) {
        // For a TaskView any leftover Y offset is cleared first, so the adjacent task moves only
        // horizontally; Y is written only when nonzero. Rotation is ignored.
        if (view is TaskView) {
            if (view.taskOffsetTranslationY != 0f) {
                view.taskOffsetTranslationY = 0f
            }
            view.taskOffsetTranslationX = translate
        } else {
            view.translationX = translate
        }
    }

    override fun setPrimaryTranslate(view: View?, translate: Float, rotation: Int) {
        view?.translationX = translate
    }

    override fun calculatePreviewRect(
        preWindowRect: RectF,
        winSourceRect: RectF,
        profile: DeviceProfile,
        resources: Resources,
        smallWindow: Boolean
    ) {
        preWindowRect.left = 0f
        preWindowRect.right =
            resources.getDimension(if (smallWindow) R.dimen.float_preview_window_rect_width else R.dimen.mini_window_portrait_width)
        preWindowRect.top = 0f
        // Keeps the source aspect ratio: source 1080x2400 with width 360 gives height 800.
        preWindowRect.bottom = preWindowRect.width() * winSourceRect.height() / winSourceRect.width()
        // Centers the rect on the source, then moves it down by half of (computed height minus
        // configured height); with 800 against 700 that is 50.
        preWindowRect.offset(
            winSourceRect.centerX() - preWindowRect.centerX(),
            winSourceRect.centerY() - preWindowRect.centerY() + (
                    preWindowRect.bottom - if (smallWindow) resources.getDimension(
                        R.dimen.float_preview_window_rect_height
                    ) else resources.getDimension(
                        R.dimen.mini_window_portrait_height
                    )
                    ) / 2
        )
    }

    override fun updateIconRectCrop(
        rectF: RectF?,
        windowCropRect: Rect,
        scale: Float,
        rotation: Int,
        isOpening: Boolean
    ) {
        // Every branch sets bottom to top plus crop extent times scale (crop height 2400, scale
        // 0.5, top 100 gives 1300); only landscape rotations on normal displays use crop width.
        if (ScreenUtils.isLargeDisplayDeviceInLarge()) {
            rectF?.let {
                val top = it.top
                it.bottom = windowCropRect.height() * scale + top
            }
        } else if (rotation == Surface.ROTATION_0
            //portrait
            || rotation == Surface.ROTATION_180
        ) {
            rectF?.let {
                val top = it.top
                it.bottom = windowCropRect.height() * scale + top
            }
        } else {
            rectF?.let {
                val top = it.top
                it.bottom = windowCropRect.width() * scale + top
            }
        }
    }

    override fun updateAssistantScreenWindowCrop(
        crop: Rect,
        source: RectF,
        cropProgress: Float,
        delta: Float
    ) {
        // roundOut makes crop the smallest integer rect enclosing source, so only its bottom is
        // then changed.
        source.roundOut(crop)
        // Height goes from source height toward height minus delta as progress rises: height 2000,
        // delta 400, progress 0.5 gives 1800.
        crop.bottom = crop.top + Utilities.mapRange(
            cropProgress, source.height(),
            source.height() - delta
        ).toInt()
    }

    override fun updateTaskViewWindowCrop(
        crop: Rect,
        source: RectF,
        cropProgress: Float,
        delta: Float
    ) {
        // Unlike the assistant crop, this one is anchored at the origin, with the source width
        // truncated.
        crop.set(
            0,
            0,
            source.width().toInt(),
            Utilities.mapRange(
                cropProgress, source.height(),
                source.height() - delta
            ).toInt()
        )
    }

    override fun calculateWindowRadiusToHome(
        winRect: RectF,
        iconSize: RectF,
        iconRadius: Float
    ): Float {
        // A zero-width icon returns 0 instead of dividing by zero.
        return if (iconSize.width() == 0f) {
            0f
        } else {
            winRect.width() * iconRadius / iconSize.width()
        }
    }

    override fun getEmptyMessageLayoutTranslationX(
        recentsView: View,
        emptyMessageLayout: Layout,
        taskSize: Rect,
        padding: Rect
    ): Float {
        // shr(1) halves the signed padding difference; adding scrollX and subtracting translationX
        // keeps the message over the visible area. scrollX 2000, padding 40/20, translationX 100
        // gives 1910.
        return (recentsView.scrollX + (padding.left - padding.right).shr(1) - recentsView.translationX)
    }

    override fun getEmptyMessageLayoutTranslationY(
        recentsView: View,
        emptyMessageLayout: Layout,
        taskSize: Rect,
        padding: Rect
    ): Float {
        // The vertical middle of the recents view; layout, taskSize and padding play no part.
        return recentsView.height.shr(1).toFloat()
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
        accumulatedOffset: Int
    ): Point {
        val direction = if (isRtl) -1 else 1
        var primaryOffset: Int
        // Grid layout puts two items in each column, so posIndex 5 is row 2 and posIndex % 2 picks
        // the upper or lower slot.
        val row = posIndex / if (isGridLayout) 2 else 1
        if (CommonSettingsValueProxy.isStackLayout()) {
            // Stack offsets per row with child width 1000: row 0 gives 0, row 1 gives 244, row 2
            // gives 308, any row above 2 gives 350; direction negates them in RTL.
            primaryOffset = if (row == 2) {
                (childView.measuredWidth * direction * 0.30843f).toInt()
            } else if (row > 2) {
                (childView.measuredWidth * 0.35f * direction).toInt()
            } else {
                (childView.measuredWidth * direction * 0.24436f * row).toInt()
            }
        } else {
            primaryOffset = if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                // With adaptive widths the caller supplies the summed widths before this child, so
                // only spacing is multiplied by row.
                direction * (accumulatedOffset + pageSpace * row)
            } else {
                // Fixed widths: page 500, spacing 20, row 3 gives 1560.
                direction * row * (pageSize.x + pageSpace)
            }
        }
        var secondaryOffset = 0
        if (isGridLayout) {
            // The lower grid slot sits one page height plus spacing down: 800 plus 20 gives 820.
            secondaryOffset = posIndex % 2 * (pageSize.y + pageSpace)
        }
        return Point(primaryOffset, secondaryOffset)
    }

    override fun getChildStartWithTranslation(view: View): Float {
        return view.left + view.translationX
    }

    override fun getOplusTaskMenuBtnX(menuBtn: View, header: View, snapWidth: Int): Int {
        // Centers the button within the snapshot width; header is not used.
        return snapWidth / 2 - menuBtn.width / 2
    }

    override fun getOplusTaskMenuBtnY(menuBtn: View, mSnapshotView: View, snapHeight: Int): Int {
        return mSnapshotView.top
    }

    override fun getOplusTaskMenuX(
        x: Float,
        thumbnailView: View,
        menuView: TaskMenuView,
        rotation: Int,
        marginTop: Int,
        isRtl: Boolean,
        thumbnailPanelWidth: Int,
        resources: Resources
    ): Float {
        var x = x
        var adjust = 0f
        // RTL mirrors the incoming x before any adjustment is added.
        x = if (isRtl) -x else x
        adjust =
            resources.getDimensionPixelSize(R.dimen.color_menu_option_corner_radius).toFloat()
        if (CommonSettingsValueProxy.isStackLayout() || OplusGridRecentsConfig.isEnable()) {
            // Stack or grid centers the menu over the thumbnail: thumbnail 600, menu 400 gives
            // 100, negated in RTL.
            adjust =
                (((thumbnailView.measuredWidth - menuView.measuredWidth) / 2).toFloat()).let { if (isRtl) -it else it }
        } else if (!AppFeatureUtils.isTablet()) {
            // Phones shift by the corner radius dimension with the RTL sign; tablets outside stack
            // or grid get no shift.
            adjust =
                if (isRtl) -adjust else adjust
        } else {
            adjust = 0f
        }
        return x + adjust
    }

    override fun getOplusTaskMenuY(
        y: Float,
        thumbnailView: View,
        menuView: TaskMenuView,
        rotation: Int,
        marginTop: Int,
        isRtl: Boolean,
        thumbnailHeight: Int,
        resources: Resources
    ): Float {
        var y = y
        val stackMenuSpacing = resources.getDimensionPixelSize(R.dimen.task_menu_offset_spacing_for_stack)
        if (CommonSettingsValueProxy.isStackLayout() || OplusGridRecentsConfig.isEnable()) {
            // Extra spacing applies only to stack or grid; marginTop is added in every case.
            y += stackMenuSpacing.toFloat()
        }
        y += marginTop.toFloat()
        return y
    }

    override fun getTaskThumbnailTopMargin(context: Context): Int {
        // Fold screens read an integer dp value and convert it; other devices read a pixel
        // dimension directly.
        if (AppFeatureUtils.isFoldScreen()) {
            return OplusTaskUtils.convertDpToPixel(
                context.resources,
                context.resources.getInteger(R.integer.color_task_thumbnail_top_margin_dp)
            )
        }
        return context.resources.getDimensionPixelSize(R.dimen.color_task_thumbnail_top_margin)
    }

    override fun getAdjantTaskViewVisibleDistance(
        parentView: View,
        taskViewSize: Int,
        spacing: Int
    ): Float {
        // Half the free width beside a centered task view minus spacing: parent 1080, task 800,
        // spacing 40 gives 100.
        return ((parentView.width - taskViewSize) shr 1) - spacing.toFloat()
    }

    override fun getDismissTaskOffset(view: View): Int {
        // Returns whichever of top and bottom is larger.
        return if (view.bottom < view.top) view.top else view.bottom
    }

    override fun getOplusTaskMenuYOffset(taskView: TaskView): Int {
        // no offset unless the recents view is tiled
        if (taskView.recentsView?.isTile() == false) return 0
        if (taskView is OplusTaskViewImpl) {
            taskView.getHeaderView()?.let {
                var cancelOffset =
                    it.height - it.getMenuBtnImageBottom()
                var spaceOffset =
                    (taskView as OplusTaskViewImpl).resources?.getDimensionPixelSize(
                        R.dimen.task_menu_offset_spacing
                    ) ?: 0
                // Negative moves the menu up by the gap below the button image less the spacing:
                // header 120, image bottom 90, spacing 10 gives -20.
                return -(cancelOffset - spaceOffset)
            }

        }
        return 0

    }

    override fun getOplusTaskMenuXOffset(taskView: TaskView): Int {
        return 0
    }

    override fun calculateRapidReactionWindowRadius(
        startRect: RectF,
        targetRect: RectF,
        radius: PointF,
        resources: Resources
    ) {
        // Only the y radius is set; x keeps the caller's value.
        radius.y = resources.getDimension(R.dimen.rapid_reaction_window_portrait_radius)
    }

    override fun calculateScale(
        current: RectF,
        src: RectF,
        rotation: Int
    ): Float {
        val currentDim: Float
        val previewDim: Float

        // Landscape rotations compare heights and all others compare widths: current width 540
        // over source 1080 gives 0.5.
        when (rotation) {
            Surface.ROTATION_90 -> {
                //landscape_w
                currentDim = current.height()
                previewDim = src.height()
            }

            Surface.ROTATION_270 -> {
                //landscape_air
                currentDim = current.height()
                previewDim = src.height()
            }

            Surface.ROTATION_0 -> {
                //portrait
                currentDim = current.width()
                previewDim = src.width()
            }

            Surface.ROTATION_180 -> {
                //portrait
                currentDim = current.width()
                previewDim = src.width()
            }

            else -> {
                currentDim = current.width()
                previewDim = src.width()
            }
        }
        return currentDim / previewDim
    }

    override fun setLayoutParamsForTaskHeader(
        lp: FrameLayout.LayoutParams?,
        height: Int,
        width: Int,
        halfHeight: Int,
        isRtl: Boolean
    ) {

        // Clears the left, top and right margins and stretches the width; the height, width,
        // halfHeight and isRtl arguments are not used, and bottomMargin is kept.
        lp?.let {
            it.leftMargin = 0
            it.topMargin = 0
            it.rightMargin = 0
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun setLayoutParamsForSnapshotView(
        lp: FrameLayout.LayoutParams?,
        thumbnailPadding: Int,
    ) {
        lp?.let {
            it.leftMargin = 0
            // The snapshot sits thumbnailPadding below the top with no other margins.
            it.topMargin = thumbnailPadding
            it.rightMargin = 0
            it.bottomMargin = 0
        }
    }

    override fun delegateScrollTo(pagedView: PagedView<*>?, primaryScroll: Int) {
        // Primary scroll goes to X and the current scrollY is kept.
        pagedView?.let { it.superScrollTo(primaryScroll, pagedView.scrollY) }
    }

    override fun delegateScrollTo(
        pagedView: PagedView<*>?,
        secondaryScroll: Int,
        primaryScroll: Int
    ) {
        // The signature takes the secondary value first, but it is still passed as Y.
        pagedView?.let { it.superScrollTo(primaryScroll, secondaryScroll) }
    }

    override fun delegateScrollBy(
        pagedView: PagedView<*>?,
        unboundedScroll: Int,
        x: Int,
        y: Int
    ) {
        pagedView?.let {
            // X is built from unboundedScroll, not the current scrollX, while Y is relative to the
            // current scrollY.
            pagedView.scrollTo(
                unboundedScroll + x,
                pagedView.scrollY + y
            )
        }
    }

    override fun delegateTransBy(
        container: StackPagedViewEx,
        unboundedTrans: Float,
        deltaX: Float,
        deltaY: Float
    ) {
        // Mirrors delegateScrollBy: the primary trans starts from unboundedTrans and the secondary
        // from the current trans Y.
        container.transTo(unboundedTrans + deltaX, container.getTransY() + deltaY)
    }

    override fun delegateTransTo(
        container: StackPagedViewEx,
        primaryTrans: Float,
        secondaryTrans: Float
    ) {
        container.transToInner(primaryTrans, secondaryTrans)
    }

    override fun getAdjacentTaskViewAnimDisplacement(
        out: PointF?,
        displacement: Float,
        isRTL: Boolean
    ) {
        // The adjacent task moves against the displacement in LTR and along it in RTL, never
        // vertically; a null out is skipped.
        out?.x = if (isRTL) displacement else -displacement
        out?.y = 0.0f
    }

    override fun getCurveProperties(
        view: View,
        insets: Rect,
        out: OplusBasePagedOrientationHandler.CurveProperties
    ) {
        // Views that are neither PagedView nor StackPagedViewEx leave out unchanged.
        when (view) {
            is PagedView<*> -> {
                out.setScroll(view.scrollX)
                out.setHalfPageSize(view.getNormalChildWidth() / 2)
                out.setHalfScreenSize(view.measuredWidth / 2)
                // The center includes scrollX so it follows scrolled content: inset 0, padding 40,
                // scroll 1000, half page 250 gives 1290.
                out.setScreenCenter(
                    insets.left + view.paddingLeft + out.getScroll() + out.getHalfPageSize()
                )
            }

            is StackPagedViewEx -> {
                // Scroll is fixed at 0 because a stack container moves by translation, not scroll.
                out.setScroll(0)
                out.setHalfPageSize(view.getNormalChildWidth() / 2)
                out.setHalfScreenSize(view.measuredWidth / 2)
                out.setScreenCenter(
                    insets.left + view.paddingLeft
                            + out.getHalfPageSize()
                )
            }
        }
    }

    override fun getTaskViewPrimaryOffsetInGeneralLayout(
        recentView: OplusRecentsViewImpl<*, *>,
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView
    ): Float {
        val focusSpecifyCenterDifference: Float? =
            recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView)

        // With no difference available the offset is 0.
        if (focusSpecifyCenterDifference != null) {
            // The left offset that centers the task in the recents view, rounded up: 1080 and 800
            // give 140.
            val centerDistance = Math.ceil(
                (recentView.measuredWidth / 2F - specifyTaskView.measuredWidth / 2F).toDouble()
            ).toFloat()
            val length = { Math.abs(focusSpecifyCenterDifference) }
            return when {
                // A focused or equally centered task just sits at the centered position.
                focusSpecifyCenterDifference == 0F -> centerDistance
                // A negative difference pushes the task right by its distance plus half the lost
                // width: 140 + 300 + 40 gives 480.
                focusSpecifyCenterDifference < 0F -> {
                    // Width lost to scaling: 800 at scale 0.9 loses 80, half of which (40) is
                    // added.
                    val specifyTaskViewRealMeasureWidth = { taskViewWidth: Float ->
                        val taskViewScaleInGeneralLayout = recentView.getTaskViewScaleInGeneralLayout(
                            focusTaskViewIndex,
                            specifyTaskView
                        )
                        taskViewWidth - taskViewWidth * taskViewScaleInGeneralLayout
                    }
                    (centerDistance + length.invoke()) + (specifyTaskViewRealMeasureWidth.invoke(
                        specifyTaskView.measuredWidth.toFloat()
                    ) / 2)
                }

                else -> {
                    -(length.invoke() - (centerDistance) - (specifyTaskView.measuredWidth - specifyTaskView.measuredWidth * recentView.getTaskViewScaleInGeneralLayout(
                        focusTaskViewIndex,
                        specifyTaskView
                    )) / 2)
                }
            }
        }
        return 0F
    }

    override fun getTaskViewSecondaryOffsetInGeneralLayout(
        recentView: OplusRecentsViewImpl<*, *>,
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView
    ): Float {
        // Bottom minus thumbnail height: bottom 1200, thumbnail 900 gives 300.
        val centerDistance = specifyTaskView.bottom.toFloat() - specifyTaskView.thumbnail.measuredHeight.toFloat()

        val focusSpecifyCenterDifference =
            recentView.getFocusSpecifyCenterDifference(focusTaskViewIndex, specifyTaskView)
        if (focusSpecifyCenterDifference != null) {
            return when (focusSpecifyCenterDifference) {
                // Only an exact zero difference skips the scale correction.
                0f -> centerDistance
                else -> {
                    val taskViewScaleInGeneralLayout = recentView.getTaskViewScaleInGeneralLayout(
                        focusTaskViewIndex,
                        specifyTaskView
                    )
                    // Any nonzero difference, whatever its sign, adds half the thumbnail height
                    // lost to scale: 900 at 0.8 adds 90, giving 390.
                    val specifyTaskViewThumbnailMeasureHeight = specifyTaskView.thumbnail.measuredHeight.toFloat()
                    (centerDistance) + (specifyTaskViewThumbnailMeasureHeight - specifyTaskViewThumbnailMeasureHeight * taskViewScaleInGeneralLayout) / 2
                }
            }
        }
        return 0F
    }

}
