/*
 * Drives the window and icon surfaces of an app-opening animation frame by frame. Each frame maps
 * the current rect into home coordinates and builds a surface transaction. getAppTransitionParam
 * turns the progress into the window's scale, offset, crop, alpha and corner radius.
 * getIconTransitionParam turns those window values into the icon surface's crop, matrix, alpha and
 * radius. onUpdate only schedules the window changes, while performAsyncWindowAnimation also
 * updates the icon surface and applies the transaction at once. setTempRectForCustomIconRadius
 * needs a known icon surface height, which only performAsyncWindowAnimation records.
 */
package com.android.launcher3.anim

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.iconsurfacemanager.IIconSurfaceManager
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceHolder
import com.android.launcher3.anim.iconsurfacemanager.IconTransitionParam
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.systemui.shared.system.AppTransitionParam
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import kotlin.math.abs

/**
 * The runner for open window offset anim.
 */
open class AppOpenWindowAnimRunner(appTargets: Array<RemoteAnimationTargetCompat>,
                              winRect: RectF,
                              surfaceApplier: SurfaceTransactionApplier,
                              private var mStartRadius: Float,
                              private var mEndRadius: Float,
                              animHandler: Pair<PagedOrientationHandler, Float>,
                              private var mRotation: Int,
                              private val iconSurfaceManager: IIconSurfaceManager?,
                              windowToHomePositionMap: Matrix,
                              private var needCustom: Boolean) : AppTransitionAnimator.OnUpdateListener {
    // Whether we have restored the surface layer.
    private var hasRestoreTask = false
    /**
     * Window crop that updateWindowCrop rewrites on every getAppTransitionParam call and that is
     * copied into param.crop.
     */
    private var mCropRect = Rect()
    /**
     * Window rect the runner was built with; the init block copies winRect into it, and it is the
     * reference size for scaling and cropping.
     */
    private var mWindowRectF = RectF()
    /**
     * Position of the target being handled, written in the target loop before
     * getAppTransitionParam reads it, so the same point serves every target in turn.
     */
    private var mTmpPos = Point()
    private var mTransPoint = PointF()
    /**
     * The gap between window height and width, scaled by crop progress; at cropProgress 0 it is 0.
     */
    private var mOffset = 0f
    private var mIconTransPoint = PointF()
    private var mMatrix = Matrix()
    // Icon surface size, taken from the first valid icon surface.
    private var iconSurfaceHeight = -1f
    /**
     * Both sizes stay -1 until a valid icon surface is seen; the -1 check in
     * setTempRectForCustomIconRadius depends on this.
     */
    private var iconSurfaceWidth = -1f
    // Window rect used to place and crop the icon surface.
    private val displayWindowRect = RectF()
    // Record the current window position after map to home.
    private val mCurrentWindowRect = RectF()
    // Temp rect for set custom icon radius.
    private val windowRectForCustomIconRadius = RectF()
    // End window radius for custom theme.
    private var endCustomIconRadius = -1f
    /**
     * Creates the surface transaction for each frame.
     */
    private var sTransactionHelper = CreateTransactionHelper()
    private var mAppTargets: Array<RemoteAnimationTargetCompat> = appTargets
    private var mSurfaceApplier: SurfaceTransactionApplier = surfaceApplier
    private var mAnimHandler: Pair<PagedOrientationHandler, Float> = animHandler
    /**
     * Maps the animated rect into home coordinates, filling mCurrentWindowRect before any
     * parameters are computed.
     */
    private val mWindowToHomePositionMap: Matrix = windowToHomePositionMap
    /**
     * Returns -1 while the window is visible or no custom end radius exists, so callers fall back
     * to the window radius. Otherwise it ramps linearly from 0 at progress 0 to
     * endCustomIconRadius at the first threshold: progress 0.05 gives half of it.
     */
    private fun getCornerRadiusForNonDefaultTheme(progress: Float): Float {
        val windowAlpha: Float = getWindowAlpha(progress)
        return if (windowAlpha > 0 || endCustomIconRadius == -1f) {
            -1f
        } else Utilities.mapToRange(progress, 0f, ICON_TO_WINDOW_THRESHOLD[0], 0f, endCustomIconRadius, Interpolators.LINEAR)
    }

    /**
     * The window fades in linearly between the two thresholds (0.1 and 0.3); progress 0.2 gives
     * alpha 0.5.
     */
    private fun getWindowAlpha(progress: Float): Float {
        if (progress <= ICON_TO_WINDOW_THRESHOLD[0]) {
            // The window stays hidden until the first threshold is passed.
            return 0f
        }
        return if (progress >= ICON_TO_WINDOW_THRESHOLD[1]) {
            1f
        } else Utilities.mapToRange(progress, ICON_TO_WINDOW_THRESHOLD[0], ICON_TO_WINDOW_THRESHOLD[1], 0f, 1f, Interpolators.LINEAR)
    }

    override fun getAppTransitionParam(param: AppTransitionParam, currentRectF: RectF, progress: Float, isStartState: Boolean) {
        // Crop progress uses an accelerating curve whose factor depends on needCustom and on
        // whether the icon is in the hotseat.
        val cropProgress: Float = Utilities.mapToRange(progress, 0f, 1f, 0f, 1f, getOpenCropInterpolator(!needCustom, param.isHotSeatIcon))
        val scaleFromWindowRectF: Float = mAnimHandler.first.calculateScale(mCurrentWindowRect, mWindowRectF, mRotation)
        mOffset = abs(mWindowRectF.height() - mWindowRectF.width()) * cropProgress
        // mCurrentWindowRect and mTmpPos must be set before this call, which the onUpdate and
        // async paths do.
        mTransPoint.x = abs(mCurrentWindowRect.left + mTmpPos.x)
        mTransPoint.y = mCurrentWindowRect.top + mTmpPos.y
        // At cropProgress 0 this is the handler's offset times the scale, since mOffset is 0. At
        // cropProgress 1 both terms reach 0, so the offset fades out as the crop completes.
        val cropOffset: Float = Utilities.mapRange(cropProgress, mAnimHandler.second * scaleFromWindowRectF, 0f) - Utilities.mapRange(cropProgress, mOffset, 0f)
        mAnimHandler.first.applyOffset(mTransPoint, cropOffset, mRotation, isStartState)
        mAnimHandler.first.updateWindowCrop(mCropRect, cropProgress, mAnimHandler.second, mWindowRectF.width(), mWindowRectF.height(), mRotation, true, isStartState)
        val windowAlpha: Float = getWindowAlpha(progress)
        val windowCornerRadius: Float = getOpenWindowCornerRadius(progress, mStartRadius, mEndRadius)
        // Scales first, then translates, so the translation is in home coordinates and is not
        // scaled.
        param.matrix.setScale(scaleFromWindowRectF, scaleFromWindowRectF)
        param.matrix.postTranslate(mTransPoint.x, mTransPoint.y)
        // Every field read later by getIconTransitionParam (crop, windowScale, cropOffset,
        // windowAlpha, windowCornerRadius) is written here.
        param.isValid = true
        param.windowCornerRadius = windowCornerRadius
        param.windowAlpha = windowAlpha
        param.crop.set(mCropRect)
        param.windowScale = scaleFromWindowRectF
        param.realCropProgress = cropProgress
        param.cropOffset = cropOffset
    }

    /**
     * Needs param already filled by getAppTransitionParam for the same frame. A fresh rect and
     * matrix are returned on each call, so the result is not shared between frames.
     */
    override fun getIconTransitionParam(currentRectF: RectF, targetRect: RectF, progress: Float, iconWidth: Float, iconHeight: Float, originalWidth: Float, originalHeight: Float, param: AppTransitionParam, supportIconExtended: Boolean, iconRadius: Int, needAdjustCornerRadius: Boolean, scaleByWidth: Boolean): IconTransitionParam {
        val iconRect = Rect()
        val iconMatrix = Matrix()

        displayWindowRect.set(currentRectF)
        mIconTransPoint.x  = currentRectF.left
        mIconTransPoint.y  = currentRectF.top

        // Moves the icon origin and window rect by the same offset and crop that were applied to
        // the window, so the icon follows it.
        mAnimHandler.first.updateIconSurfaceOffset(mIconTransPoint, displayWindowRect, mWindowRectF, param.windowScale, param.cropOffset, mRotation)
        mAnimHandler.first.updateIconSurfaceRectCrop(displayWindowRect, param.crop, param.windowScale, mRotation)
        // The icon is shown while the window is still mostly transparent.
        var iconAlpha = 0f
        // On these devices the icon is only shown while window alpha is below 0.1. Elsewhere it
        // shows until the window is fully opaque, so at window alpha 0.5 only the second case
        // shows it.
        if (FeatureOption.isRLMDevice && !PlatformLevelUtils.isHighLevelAnimation(LauncherApplication.getAppContext())) {
            if (1 - param.windowAlpha > 0.9f) {
                iconAlpha = 1.0f
            }
        } else {
            if (1 - param.windowAlpha > 0) {
                iconAlpha = 1.0f
            }
        }

        var extend = 0
        var translateOffset = 0
        var scale: Float
        // When scaling by width without extension, the icon is scaled by height to fill the
        // window, then trimmed evenly on both sides. Example: 100x100 icon in an 80x120 window
        // gives temp 1.2 and beRemoved 33, rounded to 34, so extend is 17. The loop check
        // (66*1.2=79.2) passes, translateOffset is 20 and iconRect is (17,0,83,100).
        if (scaleByWidth) {
            scale = displayWindowRect.width() / iconWidth
            val temp = displayWindowRect.height() / iconHeight
            if (!supportIconExtended) {
                iconMatrix.postScale(temp, temp)
                // Crop both icon sides so that the scaled icon fits the window width.
                val scaleWidth = iconWidth * temp
                val beRemoved = ((scaleWidth - displayWindowRect.width()) / scaleWidth * iconWidth).toInt()
                val adjustWidth = if (beRemoved % 2 == 0) beRemoved else beRemoved + 1
                extend = adjustWidth / 2
                // Integer truncation can leave the trimmed width a little wider than the window,
                // so extend grows until it fits.
                while ((iconWidth - extend * 2) * temp > displayWindowRect.width()) {
                    extend++
                }
                translateOffset = (extend * temp).toInt()
                iconRect.set(extend, 0, (iconWidth - extend).toInt(), iconHeight.toInt())
                scale = temp
            } else {
                // Extended icons keep their aspect ratio; the crop height is the window height in
                // unscaled icon pixels.
                iconMatrix.postScale(scale, scale)
                iconRect.set(0, 0, iconWidth.toInt(), (1 / scale * displayWindowRect.height()).toInt())
            }
        } else {
            scale = displayWindowRect.height() / iconHeight
            val scaleWidth = displayWindowRect.width() / iconWidth
            if (supportIconExtended) {
                iconMatrix.postScale(scale, scale)
            } else {
                // Without extension the icon is stretched to the window on each axis separately,
                // while the crop is still computed from the height scale.
                iconMatrix.postScale(scaleWidth, scale)
            }
            iconRect.set(0, 0, (1 / scale * displayWindowRect.width()).toInt(), iconHeight.toInt())
        }
        iconMatrix.postTranslate(mIconTransPoint.x - translateOffset, mIconTransPoint.y)
        var cornerRadius = 0f
        if (!needAdjustCornerRadius) {
            // Converts the window radius into the icon's unscaled space: windowScale 0.5, scale 2
            // and radius 40 give 10.
            cornerRadius = param.windowScale / scale * param.windowCornerRadius
        } else {
            val tempRadius = getCornerRadiusForNonDefaultTheme(progress)
            // Fall back to the window based radius when no custom radius is available.
            cornerRadius = if (tempRadius == -1f) {
                param.windowScale / scale * param.windowCornerRadius
            } else {
                tempRadius
            }
        }
        return IconTransitionParam(iconRect, iconMatrix, iconAlpha, cornerRadius)
    }

    /**
     * Copies winRect rather than keeping it, so later changes to the caller's rect do not affect
     * this runner.
     */
    init {
        mWindowRectF.set(winRect)
    }

    /**
     * Runs on the caller's thread and only schedules the transaction, so surfaces change on a
     * later apply.
     */
    override fun onUpdate(currentRectF: RectF, currentIconRectF: RectF, progress: Float, isStartState: Boolean, param: AppTransitionParam) {
        mWindowToHomePositionMap.mapRect(mCurrentWindowRect, currentRectF)
        val transaction = sTransactionHelper.createSurfaceTransaction()
        for (target in mAppTargets) {
            val v = transaction.forSurface(target.leash)
            if (target.localBounds != null) {
                // localBounds takes priority over position; when both are null, mTmpPos keeps the
                // previous target's value.
                mTmpPos[target.localBounds.left] = target.localBounds.top
            } else if (target.position != null) {
                mTmpPos[target.position.x] = target.position.y
            }
            // Only targets in mode 0 or 2 follow the animation; others just move to their original place.
            if (target.mode != 0 && target.mode != 2) {
                // Reset window pos with no anim for home transform.
                mMatrix.setTranslate(mTmpPos.x.toFloat(), mTmpPos.y.toFloat())
                v.setMatrix(mMatrix).setAlpha(1f)
            } else {
                getAppTransitionParam(param, currentRectF, progress, false)
                // Apply properties such as crop and radius, then also get window alpha.
                v.setMatrix(param.matrix).setWindowCrop(param.crop).setAlpha(param.windowAlpha).setCornerRadius(param.windowCornerRadius)
            }
        }
        // If interrupted, the transaction is built but never scheduled, so no surface changes from
        // this frame.
        if (!param.hasInterrupted) {
            mSurfaceApplier.scheduleApply(transaction)
        } else {
            LogUtils.d(TAG, "Ignore update as anim interrupted")
        }
    }

    /**
     * Applies the transaction immediately at the end, unlike onUpdate, and also places the
     * floating icon surface.
     */
    override fun performAsyncWindowAnimation(view: View?, currentRectF: RectF, currentIconRectF: RectF, targetRect: RectF, progress: Float, isStartState: Boolean, param: AppTransitionParam, holder: IconSurfaceHolder?) {
        mWindowToHomePositionMap.mapRect(mCurrentWindowRect, currentRectF)
        val transaction = sTransactionHelper.createSurfaceTransaction()
        // Restores the task layer only on the first async frame; hasRestoreTask is set after the
        // apply below.
        if (!hasRestoreTask) {
            LauncherRemoteAnimUtil.restoreTaskLayer(transaction, 0, mAppTargets, true)
        }
        for (target in mAppTargets) {
            val v = transaction.forSurface(target.leash)
            if (target.localBounds != null) {
                mTmpPos.set(target.localBounds.left, target.localBounds.top)
            } else if (target.position != null) {
                mTmpPos.set(target.position.x, target.position.y)
            }
            // Catches failures thrown while starting the async surface update; failures are logged
            // and the loop goes on to the next target.
            runCatching {
                target.updateSurfaceAsync {
                    // Skips the update when the leash is no longer valid, so nothing is written to
                    // a released surface.
                    if (!target.leash.isValid) {
                        LogUtils.e(TAG, "async open: do not update window as invalid")
                        return@updateSurfaceAsync
                    }
                    if (target.mode == 0 || target.mode == 2) {
                        getAppTransitionParam(param, currentRectF, progress, true)
                        if (!param.hasInterrupted) {
                            v.setMatrix(param.matrix).setWindowCrop(param.crop)
                                .setAlpha(param.windowAlpha).setCornerRadius(param.windowCornerRadius)
                        }
                    } else {
                        mMatrix.setTranslate(mTmpPos.x.toFloat(), mTmpPos.y.toFloat())
                        if (!param.hasInterrupted) {
                            v.setMatrix(mMatrix).setAlpha(1f)
                        }
                    }
                }
            }.onFailure {
                // If target's leash has been already release, there may be a crash, try-catch it.
                LogUtils.d(TAG, "open anim error, leash may already release: " + it.message)
            }
        }

        // The icon surface is updated only when the holder and its surface exist. The manager must
        // also report the current icon valid, which is taken as true when there is no manager.
        val sc = holder?.currentFloatingIconSurface?.sc
        if (holder != null && sc != null) {
            if (sc.isValid && (iconSurfaceManager?.isCurrentIconSurfaceValid(view) ?: true)) {
                // Caches the surface size from the first valid icon, so later frames use the same
                // size even if the surface resizes.
                if (iconSurfaceWidth == -1f || iconSurfaceHeight == -1f) {
                    iconSurfaceWidth = sc.width.toFloat()
                    iconSurfaceHeight = sc.height.toFloat()
                }

                val currentIconWidth = iconSurfaceWidth
                val currentIconHeight = iconSurfaceHeight

                // Falls back to the surface size when no original icon size is recorded.
                val originalIconWidth = (holder.currentFloatingIconSurface?.originalIconSize?.width ?: sc.width).toFloat()
                val originalIconHeight = (holder.currentFloatingIconSurface?.originalIconSize?.height ?: sc.height).toFloat()
                val supportIconExtended = holder.currentFloatingIconSurface?.supportIconExtended ?: false
                val needAdjustCornerRadius = holder.currentFloatingIconSurface?.needAdjustCornerRadius ?: false
                val iconTransitionParam = getIconTransitionParam(currentRectF, targetRect, progress, currentIconWidth, currentIconHeight, originalIconWidth, originalIconHeight, param, supportIconExtended, 0, needAdjustCornerRadius, isStartState)
                iconSurfaceManager?.trySetIconSurfaceProp(view, sc, transaction, iconTransitionParam)
            } else {
                LogUtils.e(TAG, "async open return: ${!sc.isValid}, ${iconSurfaceManager?.let { !it.isCurrentIconSurfaceValid(view) }}")
            }
        }
        // Set vsync id after set all properties.
        transaction.setVsyncId()
        // The transaction is applied even when interrupted; only the property setters above are
        // skipped.
        transaction.transaction.apply()
        // Set after the first apply, so the layer restore is sent once.
        hasRestoreTask = true
        if (param.hasInterrupted) {
            LogUtils.d(TAG, "Ignore window update as anim interrupted")
        }
    }

    /**
     * Does its work once: only while the stored rect is empty and after an icon surface height has
     * been recorded by performAsyncWindowAnimation. It computes the icon corner radius matching
     * the window radius at the first threshold (progress 0.1). getCornerRadiusForNonDefaultTheme
     * ramps towards that value.
     */
    override fun setTempRectForCustomIconRadius(left: Float, top: Float, right: Float, bottom: Float, useFastCurve: Boolean) {
        if (windowRectForCustomIconRadius.isEmpty && iconSurfaceHeight != -1f) {
            windowRectForCustomIconRadius.set(left, top, right, bottom)
            val startWindowRect = RectF()
            mWindowToHomePositionMap.mapRect(startWindowRect, windowRectForCustomIconRadius)
            // Get initial window scale.
            val mOrientationHandler = mAnimHandler.first as OplusBasePagedOrientationHandler
            val initialWindowScale: Float = mOrientationHandler.calculateScale(startWindowRect, mWindowRectF)
            // Get init window radius.
            val tempStartCornerRadius: Float = getOpenWindowCornerRadius(ICON_TO_WINDOW_THRESHOLD[0], mStartRadius, mEndRadius)
            // Compute the window crop at the first threshold on a fresh rect.
            val initialCrop = Rect()
            // Uses the same curve factors as getOpenCropInterpolator's remote branch, with
            // useFastCurve choosing 0.45 in place of 0.5.
            val startProgress: Float = Utilities.mapToRange(ICON_TO_WINDOW_THRESHOLD[0], 0f, 1f, 0f, 1f, AccelerateInterpolator(if (useFastCurve) 0.45f else 0.5f))
            mAnimHandler.first.updateWindowCrop(initialCrop, startProgress, mAnimHandler.second, mWindowRectF.width(), mWindowRectF.height(), mRotation, true, true)
            val initialIconRect = RectF()
            initialIconRect.set(windowRectForCustomIconRadius)
            mAnimHandler.first.updateIconSurfaceRectCrop(initialIconRect, initialCrop, initialWindowScale, mRotation)
            // Same window-to-icon radius conversion as in getIconTransitionParam, with the icon
            // scale taken as the cropped icon height over the surface height.
            endCustomIconRadius = initialWindowScale / (initialIconRect.height() / iconSurfaceHeight) * tempStartCornerRadius
        }
    }

    companion object {
        private const val TAG = "AppOpenWindowAnimRunner"
        /**
         * Progress bounds where the window fades from hidden (0.1) to opaque (0.3).
         */
        val ICON_TO_WINDOW_THRESHOLD = arrayOf(0.1f, 0.3f)

        @JvmStatic
        fun getOpenCropInterpolator(isRemoteAnim: Boolean, isHotSeatIcon: Boolean): AccelerateInterpolator {
            // Non-remote animations use factor 1.0; remote ones use 0.45 for hotseat icons and 0.5
            // otherwise.
            return if (isRemoteAnim) AccelerateInterpolator(if (isHotSeatIcon) 0.45f else 0.5f) else AccelerateInterpolator(1.0f)
        }

        /**
         * Get open window corner radius.
         */
        @JvmStatic
        fun getOpenWindowCornerRadius(currentProgress: Float, startCornerRadius: Float, endCornerRadius: Float): Float {
            // Keeps the start radius until progress reaches 1 minus the close runner's first
            // threshold, then blends linearly to the end radius at progress 1.
            if (currentProgress <= (1 - AppCloseWindowAnimRunner.WINDOW_TO_ICON_THRESHOLD[0])) {
                return startCornerRadius
            }
            return if (currentProgress >= 1.0f) {
                endCornerRadius
            } else Utilities.mapToRange(currentProgress, (1 - AppCloseWindowAnimRunner.WINDOW_TO_ICON_THRESHOLD[0]),
                    1.0f, startCornerRadius, endCornerRadius, Interpolators.LINEAR)
        }
    }
}
