/*
 * Hooks for the geometry of swipe-up animations: mini-window crop size, offsets and angle,
 * orientation handlers, zoom-window and icon rects, and the go-home region. Every method must be
 * implemented except the two with empty default bodies, which are optional no-ops.
 */
package com.android.quickstep

import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import com.android.launcher3.touch.PagedOrientationHandler

interface ISwipeUpHandlerExt {
    /**
     * These getters return the crop width and height, the top and right offsets and the angle
     * whose names match parameters of the update methods below.
     */
    fun getCropWidthInCreateAnimateMiniWindow(): Float
    fun getCropHeightInCreateAnimateMiniWindow(): Float
    fun getTopOffsetInCreateAnimateMiniWindow(): Float
    fun getRightOffsetInCreateAnimateMiniWindow(): Float
    fun getAngleInCreateAnimateMiniWindow(): Float
    fun getPagedOrientationHandler(startRect: RectF): PagedOrientationHandler
    fun isLandscape(): Boolean
    fun isTaskLandscape(): Boolean
    fun getZoomWindowRectByZoomWindowManager(): RectF
    /**
     * Empty default body, so implementations need not override it.
     */
    fun offsetZoomWindowRectBottom(tmpSrc: RectF) {}
    /**
     * Returns the orientation handler the animation uses, paired with a Float.
     */
    fun getAnimOrientationHandler(
        windRect: RectF,
        startRect: RectF,
        iconRect: RectF
    ): Pair<PagedOrientationHandler, Float>

    /**
     * Returns nothing, so any result has to be written into the Rect and RectF arguments passed
     * in.
     */
    fun updateZoomWindowRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        targetBounds: RectF,
        zoomWindowRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        topOffset: Float,
        rightOffset:Float
    )

    fun updateTargetCropRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float
    )

    /**
     * Takes the angle as a FloatArray, unlike the single Float that
     * getAngleInCreateAnimateMiniWindow returns.
     */
    fun updateTargetBoundsInCreateAnimateMiniWindow(
        targetBounds: RectF,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        angle: FloatArray,
        topOffset: Float,
        rightOffset:Float
    )

    //for split
    fun updateTargetBoundsInCreateAnimateSplit(
        targetBounds: RectF,
        closeWindowRect: RectF,
        minimizedRect: Rect?,
        displayRotation: Int
    )

    /**
     * rectF is nullable, so implementations must handle a null rect.
     */
    fun updateIconRectCrop(
        orientationHandler: PagedOrientationHandler,
        rectF: RectF?,
        windowCropRect: Rect,
        scale: Float,
        rotation: Int,
        isOpening:Boolean
    )

    fun applyIconRectOffset(
        orientationHandler: PagedOrientationHandler,
        iconRect: RectF,
        offset: Float,
        rotation: Int
    )

    /**
     * Takes the height before the width.
     */
    fun getGoHomeRegion(realHeight: Int, realWidth: Int): RectF

    /**
     * Empty default body, so overriding is optional.
     */
    fun setTaskViewSimulatorScroll() {}
}
