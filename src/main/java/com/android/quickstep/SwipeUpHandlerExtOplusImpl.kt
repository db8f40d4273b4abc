/*
 * Works out the geometry for shrinking a closing app window into a mini (zoom) window or a split
 * target during swipe-up, and defines the go-home touch region. createExtWith binds the instance
 * to its host handler, and nearly every method then reads mHost with !!, so a host must be bound
 * first. getZoomWindowRectByZoomWindowManager asks the flexible-window manager when it is
 * supported, then the zoom-window manager, and falls back to resource sizes. The update methods
 * then change the caller's bounds, crop and zoom rects in place, branching on the host's landscape
 * flag. Icon-rect calls go to the portrait handler whatever handler is passed.
 */
package com.android.quickstep

import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import android.view.Surface
import com.android.common.config.AnimationConstant
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.IndexLogger
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.touch.OplusBaseLandscapePagedViewHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.ext.core.IExtCreator
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.zoomwindow.OplusZoomWindowManager

open class SwipeUpHandlerExtOplusImpl : ISwipeUpHandlerExt, IExtCreator<ISwipeUpHandlerExt> {

    /**
     * Stays null until createExtWith gets an OplusBaseSwipeUpHandler.
     */
    var mHost: OplusBaseSwipeUpHandler<*, *, *>? = null

    override fun createExtWith(base: Any?): ISwipeUpHandlerExt {
        // The safe cast leaves mHost null for any other base without throwing, and later mHost!!
        // reads will then throw a NullPointerException.
        mHost = base as? OplusBaseSwipeUpHandler<*, *, *>
        return this
    }

    override fun updateZoomWindowRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        targetBounds: RectF,
        zoomWindowRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        topOffset: Float,
        rightOffset: Float
    ) {
        if (isTaskLandscape()) {
            // trim width
            val tmpSrc = RectF(closeWindowRect)
            // This is the width left over once the close window is cut to the crop aspect at its
            // current height. Example: a 2400x1080 window with a 300x600 crop keeps 1080/600*300 =
            // 540, so the cut is 1860.
            val finalCutWidth = closeWindowRect.width() - closeWindowRect.height()
                .div(cropHeight).times(cropWidth)
            // Each half is truncated to Int before it is applied, so an odd cut loses its fraction
            // on both sides.
            tmpSrc.left += (finalCutWidth / 2).toInt()
            tmpSrc.right -= (finalCutWidth / 2).toInt()
            val scale =
                closeWindowRect.height() * cropHeight / closeWindowRect.height()
            // RectF.scale multiplies all four coordinates, so the rect is moved to the origin
            // first to scale its size without moving it.
            tmpSrc.offsetTo(0F, 0F)
            tmpSrc.scale(scale / closeWindowRect.height())
            // Puts the rect's right edge rightOffset px in from the display's current width, using
            // centerX = width - w/2 - rightOffset.
            val dx = DisplayController.INSTANCE.get(mHost!!.mActivity).info.currentSize.x -
                    tmpSrc.width() / 2 - rightOffset - tmpSrc.centerX()
            // Puts the rect's top at topOffset.
            val dy = tmpSrc.height() / 2 + topOffset - tmpSrc.centerY()
            tmpSrc.offset(dx, dy)
            // roundOut writes the result into zoomWindowRect, expanded outward to whole pixels.
            tmpSrc.roundOut(zoomWindowRect)
        } else {
            // In portrait the top, left and right are kept, and only the height is set to
            // cropHeight.
            zoomWindowRect.bottom = (zoomWindowRect.top + cropHeight).toInt()
        }
    }

    /**
     * Overridable hook. The default leaves tmpSrc unchanged.
     */
    open fun updateTmpSrc(tmpSrc: RectF) {
        // do nothing
    }

    override fun updateIconRectCrop(
        orientationHandler: PagedOrientationHandler,
        rectF: RectF?,
        windowCropRect: Rect,
        scale: Float,
        rotation: Int,
        isOpening: Boolean
    ) {
        // The orientationHandler argument is ignored, and the portrait handler is used every time.
        PagedOrientationHandler.PORTRAIT.updateIconRectCrop(
            rectF, windowCropRect, scale,
            rotation, isOpening,
        )
    }

    override fun getPagedOrientationHandler(startRect: RectF): PagedOrientationHandler {
        // Needs at least one remote target handle, or indexing [0] throws.
        return mHost!!.mRemoteTargetHandles[0].taskViewSimulator.orientationState.orientationHandler
    }

    override fun applyIconRectOffset(
        orientationHandler: PagedOrientationHandler,
        iconRect: RectF,
        offset: Float,
        rotation: Int
    ) {
        // As with updateIconRectCrop, the passed handler is ignored in favour of the portrait one.
        PagedOrientationHandler.PORTRAIT.applyIconRectOffset(
            iconRect, offset, rotation,
        )
    }

    /**
     * In landscape, targetBounds is fitted into a resource-defined box at the top right of
     * closeWindowRect, halved about its centre, and the angle is zeroed. In portrait, it is scaled
     * by cropWidth/closeWidth and pinned using the given offsets.
     */
    override fun updateTargetBoundsInCreateAnimateMiniWindow(
        targetBounds: RectF,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        angle: FloatArray,
        topOffset: Float,
        rightOffset: Float
    ) {
        if (isTaskLandscape()) {
            val resource = mHost!!.mContext.resources
            // These locals shadow the topOffset and rightOffset parameters, so in landscape the
            // landscape-phone dimensions replace the passed offsets.
            val topOffset = resource.getDimension(
                R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_phone,
            )
            val rightOffset = resource.getDimension(
                R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_phone,
            )
            val width = resource.getDimension(
                R.dimen.rapid_reaction_float_window_expand_width_landscape_phone,
            )
            val height = resource.getDimension(
                R.dimen.rapid_reaction_float_window_expand_height_landscape_phone,
            )
            val customRectF = RectF()
            // The operator form of set(0, 0, width, height).
            customRectF[0F, 0F, width] = height
            customRectF.offset(
                closeWindowRect.width() - width - rightOffset,
                topOffset,
            )
            val scalex = customRectF.width() / targetBounds.width()
            val scaley = customRectF.height() / targetBounds.height()
            // Taking the smaller factor keeps the aspect ratio and makes the target fit inside
            // customRectF. Example: a 400x300 box with a 1080x2400 target gives 0.37 and 0.125, so
            // the scale is 0.125 and the result is 135x300.
            val scale = minOf(scalex, scaley)
            scaleWithCenter(targetBounds, targetBounds, scale, scale)
            val dx = customRectF.centerX() - targetBounds.centerX()
            val dy = targetBounds.height() / 2 + customRectF.top - targetBounds.centerY()
            targetBounds.offset(dx, dy)
            // Halves the fitted rect about its centre. Example: 135x300 becomes 67.5x150, centred
            // on the same point.
            scaleWithCenter(targetBounds, targetBounds, 0.5F, 0.5F)
            // Writes the rotation angle back through the caller's array.
            angle[0] = 0F
        } else {
            // RectF.scale multiplies the position too, so offsetTo re-pins the rect afterwards.
            // Example: a close width of 1080 with a crop width of 300 gives a factor of about
            // 0.278.
            targetBounds.scale(cropWidth / closeWindowRect.width())
            // Puts the right edge rightOffset in from the close window's right edge, and the top
            // at topOffset.
            targetBounds.offsetTo(
                closeWindowRect.width() - targetBounds.width() - rightOffset,
                topOffset,
            )
        }
    }

    override fun updateTargetCropRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float
    ) {
        // A landscape task whose handler is an OplusBaseLandscapePagedViewHandler keeps its crop
        // unchanged.
        val isSurfaceRotation = isTaskLandscape()
        if (isSurfaceRotation) {
            val h = mHost!!.mRemoteTargetHandles[0].taskViewSimulator.orientationState.orientationHandler
            if (h is OplusBaseLandscapePagedViewHandler) {
                return
            }
        }
        // Trims the bottom so that the crop, at the full close-window width, has the crop aspect.
        // Example: with 1080x2400 and a 300x600 crop, 1080/300*600 = 2160, so bottom drops by 240.
        targetCropRect.apply {
            bottom -= (closeWindowRect.height() - closeWindowRect.width() / cropWidth
                    * cropHeight).toInt()
        }
    }

    override fun getAngleInCreateAnimateMiniWindow(): Float {
        val orientationHandler =
            mHost!!.mRemoteTargetHandles[0].taskViewSimulator.orientationState.orientationHandler
        // SEASCAPE gives 90, and any other handler, portrait included, gives 270.
        return if (orientationHandler == PagedOrientationHandler.SEASCAPE) 90F else 270F
    }


    override fun getAnimOrientationHandler(windRect: RectF, startRect: RectF, iconRect: RectF):
            Pair<PagedOrientationHandler, Float> {
        // Only windRect and iconRect are passed to the shared helper.
        return AnimationConstant.getAnimOrientationHandler(windRect, iconRect)
    }

    override fun isTaskLandscape(): Boolean {
        // Reads the host's flag, unlike isLandscape, which reads the display rotation.
        return mHost!!.isLandscape
    }

    override fun getZoomWindowRectByZoomWindowManager(): RectF {
        val supportFlexibleFloatingWindow = AppFeatureUtils.isSupportFlexibleFloatingWindow()
        var zoomWindowRect: Rect? = if (supportFlexibleFloatingWindow) {
            // When the flexible lookup yields no usable rect, the common zoom-window manager is
            // tried next.
            getFlexibleZoomWindowRect() ?: getCommonZoomWindowRect()
        } else {
            getCommonZoomWindowRect()
        }
        zoomWindowRect?.let {
            // A rect touching or above the top edge is moved down to the resource top offset,
            // keeping its left and size.
            if (it.top <= 0) {
                val topOffset = getTopOffsetInCreateAnimateMiniWindow().toInt()
                IndexLogger.logValueChange(
                    it.top,
                    topOffset,
                    "getZoomWindowRectByZoomWindowManager; amend top ",
                    "->",
                    TAG,
                )
                it.offsetTo(it.left, topOffset)
            }
        }
        LogUtils.i(
            TAG,
            "getZoomWindowRectByZoomWindowManager; " +
                    supportFlexibleFloatingWindow + "-" + zoomWindowRect,
        )
        // The fallback is a crop-sized rect at left 0, placed at the same top offset.
        return if (zoomWindowRect != null) {
            RectF(zoomWindowRect)
        } else {
            RectF(0F, 0F, getCropWidthInCreateAnimateMiniWindow(), getCropHeightInCreateAnimateMiniWindow()).apply {
                offsetTo(left, getTopOffsetInCreateAnimateMiniWindow())
            }
        }
    }

    override fun getTopOffsetInCreateAnimateMiniWindow(): Float {
        // The size is resolved with the DPI from DisplayDensityUtils.getDpiFromSystemResource,
        // whereas the crop sizes below use mContext resources directly.
        return ResourceUtils.getDimensionPx(
            mHost!!.mActivity,
            R.dimen.mini_window_rect_top_offset,
            DisplayDensityUtils.getDpiFromSystemResource(),
        ).toFloat()
    }

    override fun getRightOffsetInCreateAnimateMiniWindow(): Float {
        return ResourceUtils.getDimensionPx(
            mHost!!.mActivity,
            R.dimen.mini_window_rect_right_offset,
            DisplayDensityUtils.getDpiFromSystemResource(),
        ).toFloat()
    }

    override fun getCropWidthInCreateAnimateMiniWindow(): Float {
        // In landscape the width is read from the landscape height dimension; getCropHeight reads
        // the landscape width dimension.
        return mHost!!.mContext.resources.getDimension(
            if (isTaskLandscape()) {
                R.dimen.mini_window_landscape_height
            } else {
                R.dimen.mini_window_portrait_width
            }
        )
    }

    override fun getCropHeightInCreateAnimateMiniWindow(): Float {
        return mHost!!.mContext.resources.getDimension(
            if (isTaskLandscape()) {
                R.dimen.mini_window_landscape_width
            } else {
                R.dimen.mini_window_portrait_height
            }
        )
    }

    /**
     * Maps the minimized split rect into targetBounds for each display rotation. A null
     * minimizedRect leaves targetBounds unchanged and logs nothing, and a rotation outside 0..3
     * also leaves it unchanged.
     */
    override fun updateTargetBoundsInCreateAnimateSplit(
        targetBounds: RectF,
        closeWindowRect: RectF,
        minimizedRect: Rect?,
        displayRotation: Int
    ) {
        minimizedRect?.let { rect ->
            when (displayRotation) {
                0 -> {
                    targetBounds.set(
                        rect.left.toFloat(),
                        -(closeWindowRect.height() - rect.bottom),
                        rect.right.toFloat(),
                        rect.bottom.toFloat()
                    )
                }
                1 -> {
                    targetBounds.set(
                        -closeWindowRect.width() + rect.bottom,
                        closeWindowRect.height() - rect.right,
                        rect.bottom.toFloat(),
                        closeWindowRect.height() - rect.left
                    )
                }
                2 -> {
                    targetBounds.set(
                        rect.left.toFloat(),
                        closeWindowRect.height() - rect.bottom,
                        rect.right.toFloat(),
                        closeWindowRect.height() + closeWindowRect.height() - rect.bottom
                    )
                }
                3 -> {
                    targetBounds.set(
                        closeWindowRect.width() - rect.bottom,
                        rect.left.toFloat(),
                        closeWindowRect.width() + closeWindowRect.width() - rect.bottom,
                        rect.right.toFloat()
                    )
                }
            }
            LogUtils.i(
                TAG,
                "updateTargetBoundsInCreateAnimateSplit(), displayRotation=" +
                        "$displayRotation, targetBounds=$targetBounds")
        }
    }

    private fun scaleWithCenter(src: RectF, dest: RectF, scaleX: Float, scaleY: Float) {
        val destWidth = src.width() * scaleX
        val destHeight = src.height() * scaleY
        val destLeft = src.centerX() - (destWidth / 2F)
        val destTop = src.centerY() - (destHeight / 2F)
        dest.left = destLeft
        dest.top = destTop
        dest.right = destLeft + destWidth
        dest.bottom = destTop + destHeight
    }

    override fun isLandscape(): Boolean {
        val displayRotation =
            mHost?.mDeviceState?.getRotationTouchHelper()?.displayRotation
        return displayRotation == Surface.ROTATION_90 ||
                displayRotation == Surface.ROTATION_270
    }

    /**
     * In landscape realHeight runs along x. Example in portrait, 1080x2400: x runs 216..864 and y
     * runs 0..1920, so the region starts at the top edge.
     */
    override fun getGoHomeRegion(realHeight: Int, realWidth: Int): RectF {
        return if (isLandscape()) {
            RectF(GO_HOME_REGION_LEFT_INSET_FRACTION * realHeight,
                GO_HOME_REGION_TOP_INSET_FRACTION * realWidth,
                (1F - GO_HOME_REGION_RIGHT_INSET_FRACTION) * realHeight,
                (1F - GO_HOME_REGION_BOTTOM_INSET_FRACTION) * realWidth)
        } else {
            RectF(GO_HOME_REGION_LEFT_INSET_FRACTION * realWidth,
                GO_HOME_REGION_TOP_INSET_FRACTION * realHeight,
                (1F - GO_HOME_REGION_RIGHT_INSET_FRACTION) * realWidth,
                (1F - GO_HOME_REGION_BOTTOM_INSET_FRACTION) * realHeight)
        }
    }

    /**
     * Returns null when the call throws, returns null, or gives a rect with non-positive width or
     * height.
     */
    private fun getCommonZoomWindowRect(): Rect? {
        var result: Rect? = null
        try {
            result =
                OplusZoomWindowManager.getInstance().getZoomBounds(
                    isTaskLandscape(),
                    2
                )
            if (result == null) {
                LogUtils.e(TAG, "getCommonZoomWindowRect fail, getZoomBounds return null")
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getCommonZoomWindowRect fail", e)
        }
        // An empty or inverted rect is treated like a failed lookup.
        if (result != null && (result.width() <= 0 || result.height() <= 0)) {
            LogUtils.e(TAG, "getCommonZoomWindowRect fail, result: $result")
            result = null
        }
        return result
    }

    /**
     * Tries the task's top activity, then its base activity. Each is wrapped in an Intent with the
     * scenario extras and task id, and the first usable rect wins.
     */
    private fun getFlexibleZoomWindowRect(): Rect? {
        val runningTaskInfo = mHost?.closingTarget?.taskInfo
        if (runningTaskInfo == null) {
            LogUtils.e(TAG, "getFlexibleZoomWindowRect fail, runningTaskInfo is null")
            return null
        }
        val topActivity = runningTaskInfo.topActivity
        val topIntent = topActivity?.let {
            Intent().apply {
                putExtra(KEY_LAUNCH_TASK_SCENARIO, LAUNCH_TASK_SCENARIO_VALUE)
                putExtra("androidx.activity.LaunchFlexibleTaskId", runningTaskInfo.taskId)
                component = it
            }
        }

        topIntent?.let { intent ->
            val topRect = getFlexibleZoomWindowRect(intent, runningTaskInfo.displayId)
            topRect?.let { return it }
        }
        val baseActivity = runningTaskInfo.baseActivity
        val baseIntent = baseActivity?.let {
            Intent().apply {
                putExtra(KEY_LAUNCH_TASK_SCENARIO, LAUNCH_TASK_SCENARIO_VALUE)
                putExtra("androidx.activity.LaunchFlexibleTaskId", runningTaskInfo.taskId)
                component = it
            }
        }
        baseIntent?.let { intent ->
            val baseRect = getFlexibleZoomWindowRect(intent, runningTaskInfo.displayId)
            baseRect?.let { return it }
        }

        // The error is logged only when both components are null; lookup failures are logged by
        // the overload.
        if (baseIntent == null && topIntent == null) {
            LogUtils.e(TAG, "getFlexibleZoomWindowRect fail, baseIntent and topIntent is null")
        }
        return null
    }

    /**
     * Reads the mini rect from the bundle returned by calculateFlexibleWindowBounds under
     * KEY_FLEXIBLE_WINDOW_MINI_RECT. A throw, a missing value or a non-positive size gives null.
     */
    private fun getFlexibleZoomWindowRect(intent: Intent, displayId: Int): Rect? {
        var rect: Rect? = null
        try {
            val result = FlexibleWindowManager.getInstance()
                .calculateFlexibleWindowBounds(intent, -2, displayId)
            rect =
                result.getParcelable(KEY_FLEXIBLE_WINDOW_MINI_RECT, Rect::class.java)
            if (rect == null) {
                LogUtils.e(
                    TAG,
                    "getFlexibleZoomWindowRect fail by $intent-$displayId, getParcelable " +
                            "return null"
                )
            }
        } catch (e: Throwable) {
            LogUtils.e(
                TAG,
                "getFlexibleZoomWindowRect fail by $intent-$displayId",
                e
            )
        }

        if (rect != null && (rect.width() <= 0 || rect.height() <= 0)) {
            LogUtils.e(
                TAG,
                "getFlexibleZoomWindowRect fail by $intent-$displayId, result: $rect"
            )
            rect = null
        }
        return rect
    }

    companion object {
        private const val TAG = "SwipeUpHandlerExtOplusImpl"
        private const val KEY_FLEXIBLE_WINDOW_MINI_RECT = "flexible_window_mini_rect"
        /**
         * Fractions trimmed from each edge of the go-home region; a top of 0 keeps the full top
         * edge.
         */
        private const val GO_HOME_REGION_TOP_INSET_FRACTION = 0f
        private const val GO_HOME_REGION_LEFT_INSET_FRACTION = 0.2f
        private const val GO_HOME_REGION_RIGHT_INSET_FRACTION = 0.2f
        private const val GO_HOME_REGION_BOTTOM_INSET_FRACTION = 0.2f
        private const val KEY_LAUNCH_TASK_SCENARIO = "androidx.activity.LaunchScenario"
        private const val LAUNCH_TASK_SCENARIO_VALUE = 1
    }
}
