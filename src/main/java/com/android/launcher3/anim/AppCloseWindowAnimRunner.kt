/*
 * Animates app windows closing into a launcher icon. The animator passes in the window's current
 * rect and the progress, and the runner computes scale, translation, crop, alpha and corner radius
 * for closing targets; opening targets are only placed at their origin and kept opaque. onUpdate
 * batches these into a transaction scheduled through the SurfaceTransactionApplier.
 * performAsyncWindowAnimation instead updates each leash asynchronously, and also places a
 * floating icon surface using getIconTransitionParam and the icon surface manager. The companion's
 * threshold helpers fade the window out as the icon appears, and overridable hooks add workspace
 * scrolling and paging behavior, which the base class leaves as no-ops.
 */
package com.android.launcher3.anim

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import android.view.SurfaceView
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.android.common.debug.LogUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.floatingdrawable.ScrollDirection
import com.android.launcher3.anim.floatingdrawable.getScrollDirection
import com.android.launcher3.anim.floatingdrawable.isDifferentDirection
import com.android.launcher3.anim.iconsurfacemanager.IIconSurfaceManager
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceHolder
import com.android.launcher3.anim.iconsurfacemanager.IconTransitionParam
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.systemui.shared.system.AppTransitionParam
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil

import v4.e_2

import kotlin.math.abs

/**
 * The pair supplies an orientation handler plus a float that feeds both the window crop and
 * cropOffset. mStartRadius and mEndRadius bound the window corner radius. needCustom selects the
 * custom alpha thresholds, and isWidget selects the widget thresholds.
 */
open class AppCloseWindowAnimRunner(
    appTargets: Array<RemoteAnimationTargetCompat>,
    winRect: RectF,
    surfaceApplier: SurfaceTransactionApplier,
    private var mStartRadius: Float,
    private var mEndRadius: Float,
    animHandler: Pair<PagedOrientationHandler, Float>,
    private var mRotation: Int,
    windowToHomePositionMap: Matrix,
    private val iconSurfaceManager: IIconSurfaceManager?,
    private var needCustom: Boolean,
    private var isWidget: Boolean,
    private var iconContainerSurfaceView: SurfaceView?
): AppTransitionAnimator.OnUpdateListener {

    /**
     * Leftover height-versus-width difference of the source window, shrinking as crop progress
     * rises. For a 1080x2400 window the difference is 1320, so at crop progress 0.25 it is
     * 0.75*1320 = 990.
     */
    private var mOffset = 0f
    /**
     * Filled by updateWindowCrop on every getAppTransitionParam call and copied into param.crop.
     */
    private var mCropRect = Rect()
    /**
     * Source window bounds from the constructor, used as the reference for scale, crop size and
     * mOffset.
     */
    private var mWindowRectF = RectF()
    /**
     * Origin of the target being processed, taken from localBounds or else position; if both are
     * null it keeps the previous target's value.
     */
    private var mTmpPos = Point()
    private var mTransPoint = PointF()
    private var mIconTransPoint = PointF()
    private var mMatrix = Matrix()
    /**
     * currentRectF mapped through mWindowToHomePositionMap; both update paths set it before
     * getAppTransitionParam reads it.
     */
    private val currentWindowRect = RectF()
    /**
     * -1 means unset; the first valid icon surface's size is captured and reused for the rest of
     * the animation.
     */
    private var iconSurfaceHeight: Float = -1f
    private var iconSurfaceWidth: Float = -1f
    /**
     * Set by getIconTransitionParam; on the next async frame it ends the icon surface and forces
     * the closing window's alpha to 0.
     */
    private var iconDisappear = false
    private val displayWindowRect = RectF()
    /**
     * Scroll tracking for the icon: lastDir keeps the first direction seen, and isDirChanged
     * latches true once a different direction appears.
     */
    private var lastScrollX = 0
    private var lastDir = ScrollDirection.SCROLL_DEFAULT
    private var isDirChanged = false
    /**
     * Icon radius and progress recorded while the window is still visible, so the radius can decay
     * from there to 0 at progress 1.
     */
    private var startCustomIconRadius = -1f
    private var customIconRadiusStartProgress = 0f
    /**
     * Ensures restoreTaskLayer runs only on the first async frame that applies a transaction.
     */
    private var hasRestoreTask = false
    /**
     * reparent the icon surface only once
     */
    private var needReparent = true
    /**
     * Supplies a fresh surface transaction for every update.
     */
    private var sTransactionHelper = CreateTransactionHelper()
    private var mAppTargets: Array<RemoteAnimationTargetCompat> = appTargets
    private var mSurfaceApplier: SurfaceTransactionApplier = surfaceApplier
    private var mAnimHandler: Pair<PagedOrientationHandler, Float> = animHandler
    private val mWindowToHomePositionMap: Matrix = windowToHomePositionMap

    /**
     * window alpha = 0.0 if progress >= threshold[1].
     * icon alpha = 1.0 if progress >= threshold[1].
     * window alpha = 1.0 if progress <= threshold[0].
     * icon alpha = 0.0 if progress <= threshold[0].
     * window corner radius = mStartRadius if progress <= 0.
     * window corner radius = mEndRadius if progress > threshold[0].
     */
    companion object {
        private const val TAG: String = "AppCloseWindowAnimRunner"

        //When progress >= WINDOW_TO_ICON_THRESHOLD[0],
        //window corner radius is completely transformed to mEndRadius.
        val WINDOW_TO_ICON_THRESHOLD = arrayOf(0.4f, 0.8f)

        /**
         * Custom fade finishes at 0.7 instead of 0.8.
         */
        val WINDOW_TO_ICON_THRESHOLD_CUSTOM = arrayOf(0.4f, 0.7f)
        val WINDOW_TO_ICON_THRESHOLD_WIDGET = arrayOf(0.4f, 0.8f)

        /**
         * Picks the crop easing; DecelerateInterpolator computes 1-(1-t)^(2*factor), so 0.5 is
         * linear and 1 gives t=0.5 -> 0.75. getAppTransitionParam passes oldAnim = !needCustom and
         * no custom crop, so it gets 0.45 or 0.5 for default runs and 1 for custom ones.
         */
        @JvmStatic
        fun getCloseCropInterpolator(oldAnim: Boolean, isHotSeatIcon: Boolean, needCustomCropAnimation: Boolean): DecelerateInterpolator {
            return when {
                oldAnim -> DecelerateInterpolator(if (isHotSeatIcon) 0.45f else 0.5f)
                needCustomCropAnimation -> DecelerateInterpolator(0.25f)
                else -> DecelerateInterpolator(1f)
            }
        }

        /**
         * Linear fade between the first threshold and t, where t is the second threshold or 1.
         * With default thresholds and offsetForIconColor true, progress 0.6 maps to 0.5; with it
         * false, progress 0.7 maps to 0.5.
         */
        @JvmStatic
        fun getWindowAlpha(progress: Float, offsetForIconColor: Boolean, isWidget: Boolean): Float {
            val thresholds = if (isWidget) WINDOW_TO_ICON_THRESHOLD_WIDGET else WINDOW_TO_ICON_THRESHOLD
            val t = if (offsetForIconColor) {
                thresholds[1]
            } else {
                1f
            }
            return when {
                progress <= thresholds[0] -> {
                    1f
                }
                progress >= t -> {
                    0f
                }
                else -> {
                    return Utilities.mapToRange(
                        progress,
                        thresholds[0],
                        t,
                        1f,
                        0f,
                        Interpolators.LINEAR
                    )
                }
            }
        }

        /**
         * Radius blends from start to end over progress 0 to 0.4 using the default thresholds even
         * for widget or custom runs. At progress 0.2 it is halfway between startRadius and
         * endRadius.
         */
        @JvmStatic
        fun getCloseWindowCornerRadius(progress: Float, startRadius: Float, endRadius: Float): Float {
            return when {
                progress <= 0 -> {
                    startRadius
                }
                progress > WINDOW_TO_ICON_THRESHOLD[0] -> {
                    endRadius
                }
                else -> {
                    return Utilities.mapToRange(
                        progress,
                        0f,
                        WINDOW_TO_ICON_THRESHOLD[0],
                        startRadius,
                        endRadius,
                        Interpolators.LINEAR
                    )
                }
            }
        }

        /**
         * Same shape as getWindowAlpha but with the custom thresholds. Progress 0.55 maps to
         * (0.55-0.4)/0.3 = 0.5 when useThreshold is true.
         */
        @JvmStatic
        fun getCustomWindowAlpha(progress: Float, useThreshold: Boolean): Float {
            val t = if (useThreshold) {
                WINDOW_TO_ICON_THRESHOLD_CUSTOM[1]
            } else {
                1f
            }
            return when {
                progress <= WINDOW_TO_ICON_THRESHOLD_CUSTOM[0] -> {
                    1f
                }
                progress >= t -> {
                    0f
                }
                else -> {
                    return Utilities.mapToRange(
                        progress,
                        WINDOW_TO_ICON_THRESHOLD_CUSTOM[0],
                        t,
                        1f,
                        0f,
                        Interpolators.LINEAR
                    )
                }
            }
        }
    }

    init {
        mWindowRectF.set(winRect)
    }

    /**
     * Fills param for a closing target from currentWindowRect and mTmpPos, which the caller must
     * have set. The crop, scale, cropOffset and radius written here are read again by
     * getIconTransitionParam, so the icon tracks the window.
     */
    override fun getAppTransitionParam(param: AppTransitionParam, currentRectF: RectF, progress: Float, isWindowTransaction: Boolean) {
        // Mapping 0..1 onto 0..1 just runs progress through the crop interpolator.
        val ipeToCropProgress = Utilities.mapToRange(
            progress,
            0f,
            1f,
            0f,
            1f,
            getCloseCropInterpolator(needCustom != true, param.isHotSeatIcon, false)
        )

        // Scale of the original window needed to match the current animated rect, as the
        // orientation handler computes it for this rotation.
        val windowScale = mAnimHandler.first.calculateScale(currentWindowRect, mWindowRectF, mRotation)
        val sourceHeightRespectToWidth = abs(mWindowRectF.height() - mWindowRectF.width())
        mOffset = (1 - ipeToCropProgress) * sourceHeightRespectToWidth

        // Both the x and y translations keep their sign.
        mTransPoint.x = currentWindowRect.left + mTmpPos.x.toFloat()
        // Position is the animated rect's origin plus the target's own origin.
        mTransPoint.y = currentWindowRect.top + mTmpPos.y.toFloat()

        (mAnimHandler.first as OplusBasePagedOrientationHandler)
            .updateWindowCrop(
                mCropRect,
                ipeToCropProgress,
                mAnimHandler.second,
                mWindowRectF.width(),
                mWindowRectF.height(),
                mRotation,
                false,
                isWindowTransaction
            )
        // Both mapRange calls scale from 0 by crop progress. At progress 0.5, a pair float of 100,
        // scale 0.4 and mOffset 660, this is 20 - 330 = -310.
        val cropOffset = Utilities.mapRange(
            ipeToCropProgress,
            0f,
            mAnimHandler.second * windowScale
        ) - Utilities.mapRange(
            ipeToCropProgress,
            0f,
            mOffset
        )
        // The handler shifts the translation by cropOffset along the axis implied by the rotation,
        // keeping the cropped window in place.
        mAnimHandler.first.applyOffset(mTransPoint, cropOffset, mRotation, isWindowTransaction)

        val alpha = if (needCustom) {
            getCustomWindowAlpha(progress, true)
        } else {
            getWindowAlpha(progress, true, isWidget)
        }
        val radius = getCloseWindowCornerRadius(progress, mStartRadius, mEndRadius)

        // setScale then postTranslate, so the translation is not scaled; the workspace scroll
        // shift is added to x.
        param.matrix.setScale(windowScale, windowScale)
        param.matrix.postTranslate(mTransPoint.x + getWorkspaceScrollX(alpha), mTransPoint.y)
        // Marks param as filled and stores every value the surface update and the icon calculation
        // read back.
        param.isValid = true
        param.windowCornerRadius = radius
        param.windowAlpha = alpha
        param.crop.set(mCropRect)
        param.windowScale = windowScale
        param.realCropProgress = ipeToCropProgress
        param.cropOffset = cropOffset
    }

    /**
     * Binary: the icon is fully shown as soon as the window alpha drops below 1, that is past
     * progress 0.4, and hidden before that.
     */
    fun getIconAlpha(progress: Float, isCustom: Boolean = false): Float {
        val windowAlpha = if (isCustom) {
            getCustomWindowAlpha(progress, true)
        } else {
            getWindowAlpha(progress, true, isWidget)
        }
        return if (1 - windowAlpha > 0f) {
            1f
        } else {
            0f
        }
    }

    /**
     * Returns mOffset from the most recent getAppTransitionParam call.
     */
    fun getWindowOffset(): Float {
        return mOffset
    }

    override fun setTempRectForCustomIconRadius(left: Float, top: Float, right: Float, bottom: Float, useDefaultIcon: Boolean) {
    }

    /**
     * Synchronous path: builds one transaction for all targets and hands it to the applier.
     */
    override fun onUpdate(currentRectF: RectF, currentIconRectF: RectF, progress: Float, isCustom: Boolean, param: AppTransitionParam) {
        val transaction = sTransactionHelper.createSurfaceTransaction()
        mWindowToHomePositionMap.mapRect(currentWindowRect, currentRectF)
        for (appTarget in mAppTargets) {
            val t = transaction.forSurface(appTarget.leash)
            if (appTarget.localBounds != null) {
                mTmpPos.set(appTarget.localBounds.left, appTarget.localBounds.top)
            } else if (appTarget.position != null) {
                mTmpPos.set(appTarget.position.x, appTarget.position.y)
            }
            when (appTarget.mode) {
                // Closing windows get the full matrix, crop, alpha and radius from
                // getAppTransitionParam.
                RemoteAnimationTargetCompat.MODE_CLOSING -> {
                    getAppTransitionParam(param, currentRectF, progress, false)
                    t.setMatrix(param.matrix)
                        .setWindowCrop(param.crop)
                        .setAlpha(param.windowAlpha)
                        .setCornerRadius(param.windowCornerRadius)
                }
                // Opening targets are translated to their origin and kept opaque.
                RemoteAnimationTargetCompat.MODE_OPENING -> {
                    mMatrix.setTranslate(mTmpPos.x.toFloat(), mTmpPos.y.toFloat())
                    t.setMatrix(mMatrix).setAlpha(1f)
                }
            }
        }
        // When the animation was interrupted the built transaction is dropped and never applied.
        if (!param.hasInterrupted) {
            mSurfaceApplier.scheduleApply(transaction)
        } else {
            LogUtils.d(TAG, "Ignore update as anim interrupted")
        }
    }

    override fun performAsyncWindowAnimation(view: View?, currentRectF: RectF, currentIconRectF: RectF, targetRect: RectF, progress: Float, isCustom: Boolean, param: AppTransitionParam, holder: IconSurfaceHolder?) {
        // Reacts to the iconDisappear state set during the previous frame's icon calculation.
        if (iconDisappear) {
            endIconSurface()
        }
        val transaction = sTransactionHelper.createSurfaceTransaction()
        // Restores the closing task layers on the first frame only; hasRestoreTask is set after
        // the apply below.
        if (!hasRestoreTask) {
            LauncherRemoteAnimUtil.restoreTaskLayer(transaction, RemoteAnimationTargetCompat.MODE_CLOSING, mAppTargets, true)
        }
        mWindowToHomePositionMap.mapRect(currentWindowRect, currentRectF)
        for (appTarget in mAppTargets) {
            val properties = transaction.forSurface(appTarget.leash)
            if (appTarget.localBounds != null) {
                mTmpPos.set(appTarget.localBounds.left, appTarget.localBounds.top)
            } else if (appTarget.position != null) {
                mTmpPos.set(appTarget.position.x, appTarget.position.y)
            }
            // Failures inside updateSurfaceAsync, for example a released leash, are logged and the
            // loop moves on to the next target.
            runCatching {
                appTarget.updateSurfaceAsync {
                    if (!appTarget.leash.isValid) {
                        LogUtils.e(TAG, "async close: do not update window as invalid")
                        return@updateSurfaceAsync
                    }
                    when (appTarget.mode) {
                        RemoteAnimationTargetCompat.MODE_CLOSING -> {
                            getAppTransitionParam(param, currentRectF, progress, true)
                            // Once the icon has disappeared the window is hidden too, rather than
                            // faded by progress.
                            val alpha = if (iconDisappear) {
                                0f
                            } else {
                                param.windowAlpha
                            }
                            if (!param.hasInterrupted) {
                                properties.setMatrix(param.matrix)
                                    .setWindowCrop(param.crop)
                                    .setAlpha(alpha)
                                    .setCornerRadius(param.windowCornerRadius)
                            }
                        }
                        RemoteAnimationTargetCompat.MODE_OPENING -> {
                            mMatrix.setTranslate(mTmpPos.x.toFloat(), mTmpPos.y.toFloat())
                            if (!param.hasInterrupted) {
                                properties.setMatrix(mMatrix).setAlpha(1f)
                            }
                        }
                    }
                }
            }.onFailure {
                LogUtils.d(
                    TAG,
                    "close anim error, leash may already release: ${it.message}"
                )
            }
        }
        // Icon surface step: runs only when the holder has a floating icon surface control.
        holder?.let {
            it.currentFloatingIconSurface?.sc?.let { sc ->
                if (!sc.isValid || iconSurfaceManager?.isCurrentIconSurfaceValid(view) == false) {
                    LogUtils.e(
                        TAG,
                        "async close return: ${!sc.isValid}, ${iconSurfaceManager?.isCurrentIconSurfaceValid(view)?.not()}"
                    )
                    return@let
                }
                if (iconSurfaceWidth == -1f || iconSurfaceHeight == -1f) {
                    iconSurfaceWidth = sc.width.toFloat()
                    iconSurfaceHeight = sc.height.toFloat()
                }
                // Original icon size falls back to the surface control's size when it is absent.
                val iconTransParam = getIconTransitionParam(
                    currentRectF,
                    targetRect,
                    progress,
                    iconSurfaceWidth,
                    iconSurfaceHeight,
                    it.currentFloatingIconSurface?.originalIconSize?.width?.toFloat() ?: sc.width.toFloat(),
                    it.currentFloatingIconSurface?.originalIconSize?.height?.toFloat() ?: sc.height.toFloat(),
                    param,
                    it.currentFloatingIconSurface?.supportIconExtended ?: false,
                    it.currentFloatingIconSurface?.cropOffset ?: 0,
                    it.currentFloatingIconSurface?.needAdjustCornerRadius ?: false,
                    isCustom
                )
                // Reparents into the container once, when icon alpha first reaches 1.
                if (needReparent && iconTransParam.alpha == 1f) {
                    iconSurfaceManager?.reparentIconSurface(
                        view,
                        iconContainerSurfaceView
                    )
                    needReparent = false
                }
                // Icon properties go into the same transaction as the windows, so both change
                // together.
                iconSurfaceManager?.trySetIconSurfaceProp(
                    view,
                    sc,
                    transaction,
                    iconTransParam
                )
            }
        }

        // Both branches set a vsync id, apply immediately and mark the restore as done; the
        // interrupted branch only adds a log line.
        if (!param.hasInterrupted) {
            transaction.setVsyncId()
            transaction.transaction.apply()
            hasRestoreTask = true
        } else {
            transaction.setVsyncId()
            transaction.transaction.apply()
            hasRestoreTask = true
            LogUtils.d(TAG, "Ignore window update as anim interrupted")
        }
    }

    /**
     * Builds the icon's crop bounds, matrix, alpha and corner radius so it overlays the window as
     * laid out by the last getAppTransitionParam call.
     */
    override fun getIconTransitionParam(
        currentRectF: RectF,
        targetRect: RectF,
        progress: Float,
        iconWidth: Float,
        iconHeight: Float,
        promiseIconWidth: Float,
        promiseIconHeight: Float,
        param: AppTransitionParam,
        supportIconExtended: Boolean,
        cropOffset: Int,
        needAdjustCornerRadius: Boolean,
        useThreshold: Boolean
    ): IconTransitionParam {
        // Starts from the unmapped rect, then the handler shifts it by the window's crop offset
        // and crops it like the window.
        displayWindowRect.set(currentRectF)
        mIconTransPoint.x = currentRectF.left
        mIconTransPoint.y = currentRectF.top

        mAnimHandler.first.updateIconSurfaceOffset(mIconTransPoint, displayWindowRect, mWindowRectF, param.windowScale, param.cropOffset, mRotation)
        mAnimHandler.first.updateIconSurfaceRectCrop(displayWindowRect, param.crop, param.windowScale, mRotation)

        // Scroll delta since the previous frame gives the scroll direction; the base class reports
        // 0.
        val curScrollX = getWorkspaceScrollX(0f)
        val dir =
            getScrollDirection(lastScrollX - curScrollX, lastDir)
        if (!isDirChanged) {
            isDirChanged = lastDir isDifferentDirection dir
        }
        // The icon disappears after a direction change during a fling, or when the paging hook
        // says so.
        iconDisappear = if (isDirChanged && isWorkSpaceFling()) {
            true
        } else {
            isDisappearedWhenPagingTransition(
                    displayWindowRect.left,
                    displayWindowRect.width()
                )
        }

        // The first direction recorded stays as the baseline for later comparisons.
        if (lastDir == ScrollDirection.SCROLL_DEFAULT) {
            lastDir = dir
        }
        lastScrollX = curScrollX
        val calcIconAlpha = getIconAlpha(progress, needCustom)
        val mMatrix2 = Matrix()
        val bounds = Rect()
        var scale: Float
        val xOffset: Int

        // Non-custom path: the icon is scaled to the window's height, and its width is trimmed by
        // widthOffset. An extended icon keeps a uniform scale, otherwise x is scaled separately.
        if (!useThreshold) {
            scale = displayWindowRect.height() / iconHeight
            val scaleX = displayWindowRect.width() / iconWidth
            val widthOffset = iconWidth - e_2.a(1f / scale * displayWindowRect.width(), promiseIconWidth).toInt()

            bounds.left = 0
            bounds.top = 0
            bounds.right = (iconWidth - widthOffset).toInt()
            bounds.bottom = iconHeight.toInt()
            if (supportIconExtended) {
                mMatrix2.postScale(scale, scale)
            } else {
                mMatrix2.postScale(scaleX, scale)
            }
            xOffset = 0
        } else {
            scale = displayWindowRect.width() / iconWidth
            val scaleY = displayWindowRect.height() / iconHeight
            // Scales uniformly by height and crops the icon's sides so it fits the window width.
            // For a 100x100 icon in a 40x80 rect, scaleY is 0.8, cropWidth is 50 and cropLeft is
            // 25, so bounds run 25..75 and xOffset is 20.
            if (!supportIconExtended) {
                mMatrix2.postScale(scaleY, scaleY)
                val scaleWidth = iconWidth * scaleY
                val cropWidth = ((scaleWidth - displayWindowRect.width()) / scaleWidth * iconWidth).toInt()
                // Crop evenly from both sides, rounding an odd width up
                var cropLeft = (if (cropWidth % 2 != 0) cropWidth + 1 else cropWidth) / 2

                // Widens the crop until the scaled width fits, covering truncation in cropWidth.
                while ((iconWidth - cropLeft * 2) * scaleY > displayWindowRect.width()) {
                    cropLeft++
                }
                xOffset = (cropLeft.toFloat() * scaleY).toInt()
                bounds.set(
                    cropLeft,
                    0,
                    (iconWidth - cropLeft.toFloat()).toInt(),
                    iconHeight.toInt()
                )
                // Later radius math must use the scale that was actually applied.
                scale = scaleY
            } else {
                // Extended icon: uniform scale to width, with the bottom cropped by heightOffset,
                // plus cropOffset once the window is fully transparent.
                mMatrix2.postScale(scale, scale)
                val heightOffset = iconHeight - e_2.a(1f / scale * displayWindowRect.height(), promiseIconHeight).toInt()
                val realOffset = if (getWindowAlpha(progress, true, isWidget) <= 0f) {
                    heightOffset + cropOffset
                } else {
                    heightOffset
                }
                bounds.set(
                    0,
                    bounds.top,
                    iconWidth.toInt(),
                    (iconHeight - realOffset).toInt()
                )
                xOffset = 0
            }
        }
        val windowAlpha = if (needCustom) {
            getCustomWindowAlpha(progress, true)
        } else {
            getWindowAlpha(progress, true, isWidget)
        }
        // xOffset shifts the icon left so the cropped edge meets the window's left edge.
        mMatrix2.postTranslate(
            mIconTransPoint.x + getWorkspaceScrollX(windowAlpha) - xOffset,
            mIconTransPoint.y
        )
        // Converts the window radius into the icon's pre-scale space. With windowScale 0.5, scale
        // 0.25 and radius 40 this gives 80, which renders as 20, matching the window's 0.5*40.
        val cornerRadius = if (!needAdjustCornerRadius) {
            val radiusInOldBackground: Float = param.windowCornerRadius
            val windowScale: Float = param.windowScale
            windowScale / scale * radiusInOldBackground
        } else {
            // Passes !needCustom, so default runs use the default thresholds. While the window is
            // visible, -1 comes back, and the current radius and progress are recorded as the
            // start of the decay.
            var xRadius = getCornerRadiusForNonDefaultTheme(
                progress,
                !needCustom
            )
            if (xRadius == -1f) {
                startCustomIconRadius = param.windowScale / scale * param.windowCornerRadius
                customIconRadiusStartProgress = progress
                xRadius = param.windowScale / scale * param.windowCornerRadius
            }
            xRadius
        }

        return IconTransitionParam(bounds, mMatrix2, calcIconAlpha, cornerRadius)
    }

    /**
     * Returns -1 while the window is visible, otherwise fades the radius linearly to 0 at progress
     * 1. Starting at 0.79 with radius 30, progress 0.895 gives 15.
     */
    private fun getCornerRadiusForNonDefaultTheme(progress: Float, useThreshold: Boolean): Float {
        val windowAlpha = if (useThreshold) {
            getWindowAlpha(progress, true, isWidget)
        } else {
            getCustomWindowAlpha(progress, true)
        }
        return if (windowAlpha > 0f) {
            -1f
        } else {
            return Utilities.mapToRange(
                progress,
                customIconRadiusStartProgress,
                1f,
                startCustomIconRadius,
                0f,
                Interpolators.LINEAR
            )
        }
    }

    /**
     * Hook for subclasses; the base class does nothing when the icon disappears.
     */
    open fun endIconSurface() {}

    /**
     * Horizontal shift added to window and icon positions; the base class adds none.
     */
    open fun getWorkspaceScrollX(
        windowAlpha: Float
    ): Int {
        return 0
    }

    /**
     * Paging hook; the base class never hides the icon during paging.
     */
    open fun isDisappearedWhenPagingTransition(iconLeft: Float, iconWidth: Float): Boolean {
        return false
    }

    /**
     * Fling hook; the base class reports no fling, so a direction change alone does not hide the
     * icon.
     */
    open fun isWorkSpaceFling(): Boolean {
        return false
    }
}
