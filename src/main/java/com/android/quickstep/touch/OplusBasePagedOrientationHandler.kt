/*
 * Defines the orientation-dependent geometry contract for paged and stacked recents views:
 * scrolling and translating pages, laying out children, placing task menus and computing window
 * crops, scales, radii and translations during transitions. Implementations map primary and
 * secondary axes to the screen for a given rotation. A few default methods build on the abstract
 * ones. The capsule crop and translation helpers reuse the task-view versions, and the snapshot
 * shadow outline is computed directly. CurveProperties and its ScrollState subclass carry per-page
 * scroll geometry that PageCallbacks.onPageScroll receives.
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

import com.android.launcher3.DeviceProfile
import com.android.launcher3.PagedView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskMenuView
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.views.StackPagedViewEx

import util.FloatMath

interface OplusBasePagedOrientationHandler {

    /** Scrolls [PagedView] by the given [unboundedScroll] on the primary orientation. */
    fun delegateScrollBy(pagedView: PagedView<*>?, unboundedScroll: Int, x: Int, y: Int)

    /** Scrolls [PagedView] to the given primary [scroll]. */
    fun delegateScrollTo(pagedView: PagedView<*>?, scroll: Int)

    /** Scrolls both primary and secondary. */
    fun delegateScrollTo(pagedView: PagedView<*>?, secondaryScroll: Int, primaryScroll: Int)

    /**
     * Translates the stack view by relative amounts on up to three axes; delegateTransTo sets
     * absolute primary and secondary translations.
     */
    fun delegateTransBy(stackPagedViewEx: StackPagedViewEx, primaryTransBy: Float, secondaryTransBy: Float, tertiaryTransBy: Float)

    fun delegateTransTo(stackPagedViewEx: StackPagedViewEx, primaryTransTo: Float, secondaryTransTo: Float)

    /**
     * Returns a Point of child offsets; callers pass the stack flag and stacked spacing so one
     * implementation can serve both the paged and the stacked layouts.
     */
    fun getChildLayoutOffsets(
        appliedPageSpacing: Int, availableSize: Point,
        availableSpace: Int, rtl: Boolean, delegateShouldShiftStartDueToRtl: Boolean,
        pageCount: Int, allTaskViewsSize: Int, child: View,
        isStackView: Boolean, stackedTaskViewSpacing: Int
    ): Point

    fun getChildStartWithTranslation(child: View): Float

    fun setPrimaryTranslate(taskView: View?, primaryTranslatePx: Float, stagePosition: Int)

    fun isPageViewPointInRect(v: View, viewBound: Rect?, possibleX: Int, possibleY: Int): Boolean

    fun getPageLayoutAnchorPos(child: View, availableSize: Rect, rtl: Boolean, pageSize: Point): Point

    fun getCurveProperties(child: View, availableSize: Rect, curveProperties: CurveProperties)

    fun getPrimaryTrans(stackPagedViewEx: StackPagedViewEx): Float

    fun isPositive(displacement: Float, rtl: Boolean): Boolean

    fun isNegative(displacement: Float, rtl: Boolean): Boolean

    /**
     * Writes its result into the given displacement point instead of returning one; rtl lets the
     * sign follow layout direction, as in isPositive/isNegative.
     */
    fun getAdjacentTaskViewAnimDisplacement(displacement: PointF?, adjDisplacementX: Float, rtl: Boolean)

    fun setAdjacentTaskViewTranslate(taskView: View, translatePx: Float, stagePosition: Int)

    fun getAdjantTaskViewVisibleDistance(recentsView: View, pageSize: Int, pageSpace: Int): Float

    fun setLayoutParamsForSnapshotView(layoutParams: FrameLayout.LayoutParams?, taskSnapshotPadding: Int)

    fun setLayoutParamsForTaskHeader(layoutParams: FrameLayout.LayoutParams?, height: Int, width: Int, halfHeight: Int, rtl: Boolean)

    fun getDismissTaskOffset(taskView: View): Int

    fun updateAssistantScreenWindowCrop(outCrop: Rect, startRect: RectF, cropProgress: Float, cropHeight: Float)

    fun updateTaskViewWindowCrop(outCrop: Rect, startRect: RectF, cropProgress: Float, cropHeight: Float)

    fun applyIconRectOffset(iconRect: RectF?, offsetX: Float, rotation: Int)

    fun updateIconRectCrop(iconRect: RectF?, windowCropRect: Rect, scale: Float, rotation: Int, isOpening: Boolean)

    fun getEmptyMessageLayoutTranslationX(recentsView: View, emptyMsgLayout: Layout, taskSize: Rect, padding: Rect): Float

    fun getEmptyMessageLayoutTranslationY(recentsView: View, emptyMsgLayout: Layout, taskSize: Rect, padding: Rect): Float

    fun calculatePreviewRect(srcRect: RectF, dstRect: RectF, deviceProfile: DeviceProfile, resources: Resources, extensionLaunch: Boolean)

    /**
     * Holds screen and page measurements as plain Ints that default to 0 until set, so derived
     * values such as ScrollState's interpolation are meaningless before the setters run.
     */
    open class CurveProperties {
        fun setScreenCenter(value: Int) {
            screenCenter = value
        }

        // The explicit setScreenCenter function above has the same JVM signature as this
        // property's setter, so the setter is renamed to avoid a platform declaration clash; the
        // same pattern repeats for the other properties.
        @set:JvmName("setScreenCenterProp")
        var screenCenter = 0
        fun setScroll(value: Int) {
            scroll = value
        }

        fun getScroll(): Int = scroll

        // Both accessors are renamed because getScroll() and setScroll(Int) are declared
        // explicitly and would otherwise clash with the property's generated getter and setter.
        @set:JvmName("setScrollProp")
        @get:JvmName("scrollProp")
        var scroll = 0
        fun setHalfScreenSize(value: Int) {
            halfScreenSize = value
        }

        @set:JvmName("setHalfScreenSizeProp")
        var halfScreenSize = 0
        fun setHalfPageSize(value: Int) {
            halfPageSize = value
        }

        fun getHalfPageSize(): Int = halfPageSize

        @set:JvmName("setHalfPageSizeProp")
        @get:JvmName("halfPageSizeProp")
        var halfPageSize = 0
    }

    class ScrollState : OplusBasePagedOrientationHandler.CurveProperties() {
        var linearInterpolation = 0f
        var scrollFromEdge = 0f

        /**
         * Measures how far the page whose left edge is srcRectFLeft sits from the screen centre,
         * relative to a span widened by the edge scale-down factor. Example: screenCenter 540,
         * halfPageSize 300, left 100 gives centre 400 and distance 140. With halfScreenSize 540
         * and factor 0.2 the span is 540 + 0.8 * 300 = 780, so the ratio is about 0.18 before
         * FloatMath.clamp with bound 1.0f.
         */
        fun updateInterpolation(deviceProfile: DeviceProfile, srcRectFLeft: Float) {
            val srcRectCenter: Float = srcRectFLeft + this.halfPageSize
            val distanceToCenter: Float = screenCenter - srcRectCenter
            // A larger edge scale-down factor shrinks this span, so the interpolation reaches its
            // bound sooner as a page moves off centre.
            val centerPageSize: Float = halfScreenSize + (1 - TaskView.getEdgeScaleDownFactor(deviceProfile)) * halfPageSize
            linearInterpolation = FloatMath.clamp(1.0f, Math.abs(distanceToCenter) / centerPageSize)
        }
    }

    interface PageCallbacks {
        /**
         * Empty by default, so implementers override only when they react to page scrolling.
         */
        fun onPageScroll(scrollState: ScrollState, gridEnabled: Boolean) {
        }
    }

    fun getTaskViewPrimaryOffsetInGeneralLayout(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskViewIndex: Int,
        taskView: TaskView
    ): Float

    fun getTaskViewSecondaryOffsetInGeneralLayout(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskViewIndex: Int,
        taskView: TaskView
    ): Float

    fun getOplusTaskMenuBtnX(taskMenuBtn: View, iconView: View, snapshotWidth: Int): Int

    fun getOplusTaskMenuXOffset(oplusTaskView: TaskView): Int

    fun getOplusTaskMenuYOffset(oplusTaskView: TaskView): Int

    fun getOplusTaskMenuBtnY(taskMenuBtn: View, mSnapshotView: View, snapshotHeight: Int): Int

    fun getOplusTaskMenuX(
        x: Float, focusView: View,
        taskMenuView: TaskMenuView, rotation: Int, taskViewHeaderHeight: Int, rtl: Boolean,
        snapShotWidth: Int, res: Resources
    ): Float

    fun getOplusTaskMenuY(
        y: Float, focusView: View,
        taskMenuView: TaskMenuView, rotation: Int, taskViewHeaderHeight: Int, rtl: Boolean,
        snapShotHeight: Int, res: Resources
    ): Float

    fun getTaskThumbnailTopMargin(context: Context): Int

    /**
     * The outline that casts a stacked card's snapshot shadow: the card of [width] x [height]
     * with corner [radius], its leading edge on the primary axis pulled in by [range].
     */
    fun setSnapshotShadowRoundRect(outline: android.graphics.Outline, rtl: Boolean, range: Int, radius: Float, width: Int, height: Int) {
        // Example: width 300, height 200 and range 20 give (0,0,280,200) in RTL and (20,0,300,200)
        // otherwise, so the trimmed side follows layout direction.
        if (rtl) {
            outline.setRoundRect(0, 0, width - range, height, radius)
        } else {
            outline.setRoundRect(range, 0, width, height, radius)
        }
    }

    /**
     * Rotation defaults to 0, so callers without an orientation change can omit it.
     */
    fun calculateScale(currentRect: RectF, startRect: RectF, rotation: Int=0): Float
    fun calculateWindowRadiusToHome(winRect: RectF, iconSize: Float, iconRadius: Float): Float
    fun calculateWindowRadiusToHome(currentRect: RectF, startRect: RectF, startRadius: Float): Float

    fun calculateRapidReactionWindowRadius(
        currentRect: RectF,
        windowRect: RectF,
        windowRadius: PointF,
        res: Resources
    )

    fun calculateTaskViewWindowTranslationX(
        winTrans: PointF,
        currentRect: RectF,
        windowRect: RectF,
        winScale: Float
    )

    fun calculatePreviewCurrentCropRect(
        outCurrentRect: Rect,
        sourceCrop: Rect,
        targetCropRect: Rect,
        progress: Float
    )

    /**
     * Crop of a window closing into the capsule: the task-view crop of a width x height window,
     * with the progress eased by cropProgress^exponent.
     */
    fun updateCapsuleWindowCrop(
        outCrop: Rect,
        cropProgress: Float,
        delta: Float,
        width: Float,
        height: Float,
        exponent: Double
    ) {
        // The start rect is anchored at the origin, and delta is passed as the crop height.
        // Example: cropProgress 0.5 with exponent 2 feeds 0.25 as progress, so the crop lags early
        // in the animation; exponent 1 leaves progress unchanged.
        updateTaskViewWindowCrop(
            outCrop, RectF(0f, 0f, width, height),
            Math.pow(cropProgress.toDouble(), exponent).toFloat(), delta
        )
    }

    /** Translation of a window closing into the capsule at targetRect, as for a task view. */
    fun calculateCapsuleWindowTranslationX(
        winTrans: PointF,
        currentRect: RectF,
        windowRect: RectF,
        winScale: Float,
        targetRect: RectF
    ) {
        // The result is whatever calculateTaskViewWindowTranslationX writes into winTrans from the
        // first four arguments.
        calculateTaskViewWindowTranslationX(winTrans, currentRect, windowRect, winScale)
    }
}
