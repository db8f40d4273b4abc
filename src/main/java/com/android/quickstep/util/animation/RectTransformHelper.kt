/*
 * Drives each frame of a rect-to-window spring animation on window surfaces. It turns a
 * TransformParams snapshot (position, scale, alpha, corner radius, clip flags) into a crop rect
 * and a scale-then-translate matrix. It then writes them onto each matching remote animation
 * target's leash, or onto a shared thumbnail surface. A helper instance holds the source window
 * rect, an optional real window rect, and a crop rect and matrix that every apply call overwrites.
 * Setup calls come first: getWindowCropStrategy sets isVerticalClip and isClipFromLeftOrTop, and
 * initIconCropStrategy derives isCropHeight, which later size, orientation and scale choices read.
 * Each apply then computes the crop, builds the matrix, queues leash changes, and either applies
 * the transaction at once or hands it to the params' SurfaceTransactionApplier.
 */
package com.android.quickstep.util.animation

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import android.view.Surface.ROTATION_270
import android.view.Surface.ROTATION_90
import android.view.SurfaceControl
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.OplusLauncherAnimUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.layoutparam.IconParam
import com.android.launcher3.Utilities
import com.android.launcher3.anim.ThumbSurfaceControlUtils
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.WindowSurfaceApplyTrace
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import kotlin.Triple
import kotlin.math.max
import kotlin.math.min

class RectTransformHelper {
    /**
     * Source rect in whole pixels; used by the large-card tests and the scale math, and as the
     * window rect whenever mRealWindowRect is empty.
     */
    private val mSourceWindowRect: Rect
    /**
     * Stays empty with the first constructor; while empty, realWindowRect and updateWindowCropRect
     * use mSourceWindowRect instead.
     */
    private val mRealWindowRect: Rect
    /**
     * Crop rect rewritten by updateWindowCropRect on every apply; this same object is handed to
     * leashes and to breakParam, and is exposed through clipRect.
     */
    private val mClipRect: Rect
    /**
     * Matrix rebuilt as scale then translate on every apply; matrix exposes this same object, so
     * its contents change with the next frame.
     */
    private val mTmpMatrix: Matrix
    private val mAnimType: CustomRectFSpringAnim.AnimType

    /**
     * Edges are truncated toward zero by toInt, so 10.9 becomes 10 and -0.5 becomes 0;
     * mRealWindowRect is left empty, so the source rect also serves as the window rect.
     */
    constructor(sourceRectF: RectF, animType: CustomRectFSpringAnim.AnimType) {
        mSourceWindowRect = Rect()
        mRealWindowRect = Rect()
        mClipRect = Rect()
        mTmpMatrix = Matrix()
        mSourceWindowRect.left = sourceRectF.left.toInt()
        mSourceWindowRect.top = sourceRectF.top.toInt()
        mSourceWindowRect.right = sourceRectF.right.toInt()
        mSourceWindowRect.bottom = sourceRectF.bottom.toInt()
        mRealWindowRect.setEmpty()
        mAnimType = animType
    }

    /**
     * Both rects are truncated the same way; if the real rect ends up with zero or negative width
     * or height it counts as empty and the source rect is used after all.
     */
    constructor(sourceRectF: RectF, realWindowRectF: RectF, animType: CustomRectFSpringAnim.AnimType) {
        mSourceWindowRect = Rect()
        mRealWindowRect = Rect()
        mClipRect = Rect()
        mTmpMatrix = Matrix()
        mSourceWindowRect.left = sourceRectF.left.toInt()
        mSourceWindowRect.top = sourceRectF.top.toInt()
        mSourceWindowRect.right = sourceRectF.right.toInt()
        mSourceWindowRect.bottom = sourceRectF.bottom.toInt()
        mRealWindowRect.left = realWindowRectF.left.toInt()
        mRealWindowRect.top = realWindowRectF.top.toInt()
        mRealWindowRect.right = realWindowRectF.right.toInt()
        mRealWindowRect.bottom = realWindowRectF.bottom.toInt()
        mAnimType = animType
    }

    val matrix: Matrix
        get() = mTmpMatrix

    val clipRect: Rect
        get() = mClipRect

    /**
     * Returns the stored Rect itself, not a copy, so a caller that modifies it changes the
     * helper's state.
     */
    val realWindowRect: Rect
        get() {
            val rect =
                if (mRealWindowRect.isEmpty) mSourceWindowRect else mRealWindowRect
            return rect
        }

    data class IconCropParams(
        val scaleX: Float,
        val scaleY: Float,
        val crop: Rect,
        val transOffsetFroCrop: Float,
        val transOffsetYFroCrop: Float,
        val isSpecialCrop: Boolean
    )

    /**
     * Applies one frame to the thumbnail surface held in ThumbSurfaceControlUtils rather than to
     * remote targets. Inside the async block it recomputes the crop and builds the matrix. Only
     * when alpha is above zero does it set matrix, crop, alpha and corner radius; the transaction
     * is still applied or scheduled at zero alpha. If the thumbnail leash is null or invalid,
     * nothing in the block runs, including the apply.
     */
    fun applyThumbSurfaceParams(
        transformParams: TransformParams,
        transaction: SurfaceTransaction,
        appActualWindowRectF: RectF
    ) {
        /**
         * The smooth-corner weight flag is copied onto the transaction before any corner radius is
         * set, so it matches this frame's params.
         */
        syncUsePassedSmoothCornerWeight(transaction, transformParams)
        ThumbSurfaceControlUtils.updateSurfaceAsync {
            val leash = ThumbSurfaceControlUtils.sAppThumbSurfaceControl
            if (leash != null && leash.isValid) {
                updateWindowCropRect(transformParams, appActualWindowRectF)
                mTmpMatrix.setScale(transformParams.scale, transformParams.scale)
                // Subtracting scale * crop.left puts the crop's left edge at x. With scale 0.5,
                // crop.left 120 and x 300 the translation is 240, and 120 * 0.5 + 240 = 300. No
                // crop offset is subtracted vertically, so crop.top is not compensated.
                mTmpMatrix.postTranslate(
                    transformParams.x - transformParams.scale * mClipRect.left,
                    transformParams.y
                )
                if (transformParams.alpha > 0) {
                    val properties = transaction.forSurface(leash)
                    properties.setMatrix(mTmpMatrix).setWindowCrop(mClipRect)
                        .setAlpha(transformParams.alpha)
                    // At level 4 the params' radius is replaced by the shared adaptive screen
                    // radius, and the weight and corner version are not passed.
                    if (PlatformLevelUtils.isAnimationLevel(4)) {
                        properties.setCornerRadius(OplusDynamicSmoothCornerHelper.lightAnimAdaptiveScreenRadius)
                    } else {
                        properties.setCornerRadius(
                            transformParams.radius,
                            transformParams.windowRadiusWeight,
                            transformParams.windowCornerVersion
                        )
                    }
                }
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.d(
                        TAG,
                        " applyThumbSurfaceParams " + transformParams + ", crop: " + mClipRect + ", type: " + mAnimType
                    )
                }
                // With no applier the transaction is stamped with a vsync id and applied directly;
                // otherwise the applier decides when it goes out.
                if (transformParams.surfaceTransactionApplier == null) {
                    transaction.setVsyncId()
                    transaction.transaction.apply()
                } else {
                    transformParams.surfaceTransactionApplier
                        ?.scheduleApply(transaction)
                }
            }
        }
    }

    /**
     * Chooses which side of targetRect stands for the icon size. Plain icons (not card, morph icon
     * or isBreenoIndicator) use icon.iconSizePx. Landscape-large widget, morph or indicator cases
     * use the width, as does any remaining crop-height case. Portrait-large cases and every other
     * case use the height. Example: a widget with isLandLargeCardAnim true returns
     * targetRect.width() before isCropHeight is looked at.
     */
    fun calculateIconSize(
        isCard: Boolean,
        isWidget: Boolean,
        isMorphIcon: Boolean,
        isBreenoIndicator: Boolean,
        surfaceParams: TransformParams,
        targetRect: RectF,
        icon: IconParam
    ): Float {
        if (!isCard && !isMorphIcon && !isBreenoIndicator) {
            return icon.iconSizePx.toFloat()
        }
        if (isWidget && isLandLargeCardAnim(surfaceParams)) {
            return targetRect.width()
        }
        // An empty branch still ends the chain, so a portrait-large match skips the isCropHeight
        // test and returns the height.
        if (isWidget && isPortLargeCardAnim(surfaceParams)) {
        } else if (isMorphIcon && isLandLargeIconAnim(surfaceParams)) {
            return targetRect.width()
        } else if (isMorphIcon && isPortLargeIconAnim(surfaceParams)) {
        } else if (isBreenoIndicator && isLandLargeIconAnim(surfaceParams)) {
            return targetRect.width()
        } else if (isBreenoIndicator && isPortLargeIconAnim(surfaceParams)) {
        } else if (surfaceParams.isCropHeight) {
            return targetRect.width()
        }
        return targetRect.height()
    }

    /**
     * Picks the orientation handler for the morph. Cards on the assistant screen follow the
     * display rotation; other cards follow isCropHeight, where true gives PORTRAIT. Non-cards
     * check, in order, landscape-large card or icon (PORTRAIT), then portrait-large card or icon
     * (LANDSCAPE), then fall back to isCropHeight. A morph icon never passes the large-card tests,
     * so for morph icons only the icon tests and the fallback decide.
     */
    fun calculateOrientationHandler(
        surfaceParams: TransformParams,
        isCard: Boolean,
        isAssistantScreen: Boolean,
        rotation: Int
    ): PagedOrientationHandler {
        return if (isCard) {
            if (isAssistantScreen) {
                // assistant home mode
                if (rotation == ROTATION_90 || rotation == ROTATION_270) {
                    PagedOrientationHandler.LANDSCAPE
                } else {
                    PagedOrientationHandler.PORTRAIT
                }
            } else if (surfaceParams.isCropHeight) {
                PagedOrientationHandler.PORTRAIT
            } else {
                PagedOrientationHandler.LANDSCAPE
            }
        } else if (isLandLargeCardAnim(surfaceParams)) {
            PagedOrientationHandler.PORTRAIT
        } else if (isLandLargeIconAnim(surfaceParams)) {
            PagedOrientationHandler.PORTRAIT
        } else if (isPortLargeCardAnim(surfaceParams)) {
            PagedOrientationHandler.LANDSCAPE
        } else if (isPortLargeIconAnim(surfaceParams)) {
            PagedOrientationHandler.LANDSCAPE
        } else if (surfaceParams.isCropHeight) {
            PagedOrientationHandler.PORTRAIT
        } else {
            PagedOrientationHandler.LANDSCAPE
        }
    }

    /**
     * Sets the clip flags that updateWindowCropRect and initIconCropStrategy read, comparing the
     * icon's height/width ratio with a ratio of realWindowRect. It must run before
     * initIconCropStrategy whenever neither split-rotation case holds, since that branch copies
     * isVerticalClip. The flags are only written; nothing is returned.
     */
    fun getWindowCropStrategy(
        transformParams: TransformParams,
        iconRectF: RectF,
        rotation: Int,
        isWidget: Boolean
    ) {
        // An icon of zero width gives Infinity or NaN under float division rather than an
        // exception; NaN fails every comparison below.
        val iconAspectRatio = iconRectF.height() / iconRectF.width()
        // Launcher upright while the device is landscape: the ratio is long side over short side,
        // at least 1. Example: a 2400x1080 window gives 2.22. An icon 300 high and 100 wide (3.0)
        // then sets vertical clip and clears clip-from-left-or-top, and a square icon (1.0) does
        // the reverse.
        if (isLauncherDiffDeviceDisplayAndDeviceIsOrientation()) {
            val aspectRatio = calculateWindowAspectRatioForOrientationStatic(realWindowRect)
            val isMorphIconWindow = iconAspectRatio >= aspectRatio
            transformParams.isVerticalClip = isMorphIconWindow
            transformParams.isClipFromLeftOrTop = !isMorphIconWindow
        } else if (isLauncherDiffDeviceDisplayAndDeviceIsVertical()) {
            val aspectRatio = calculateWindowAspectRatioForVerticalStatic(realWindowRect)
            transformParams.isVerticalClip = iconAspectRatio >= aspectRatio
            transformParams.isClipFromLeftOrTop = false
        } else {
            // The same-display case uses <= rather than >=: a square icon against a 1080x2400
            // window (2.22) gives vertical clip true.
            transformParams.isVerticalClip =
                iconAspectRatio <= realWindowRect.height()
                    .toFloat() / realWindowRect.width()
            transformParams.isClipFromLeftOrTop = false
        }
        val isVerticalClip = transformParams.isVerticalClip
        val isClip = transformParams.isClipFromLeftOrTop
        val winRectF = mSourceWindowRect
        LogUtils.d(
            TAG,
            "isVerticalClip: $isVerticalClip, isClipFromLeftOrTop: $isClip" +
                    ", rotation: $rotation" +
                    ", iconRectF: $iconRectF, winRectF: $winRectF"
        )
    }

    /**
     * Queues alpha 0 on every leash that isAppTarget accepts and leaves other targets alone. It
     * then stamps and applies the transaction right away through SurfaceTransactionApplier.apply,
     * without looking at any applier in TransformParams.
     */
    fun hideSurface(
        appTargets: Array<RemoteAnimationTargetCompat>,
        transaction: SurfaceTransaction,
        mode: Int
    ) {
        for (appTarget in appTargets) {
            if (isAppTarget(mode, appTarget)) {
                appTarget.updateSurfaceAsync(Runnable {
                    hideSurfaceLeashAlpha(appTarget, transaction)
                })
            }
        }
        transaction.setVsyncId()
        SurfaceTransactionApplier.apply(transaction)
    }

    /**
     * A target matches when its mode equals the requested one. Otherwise it matches only for mode
     * 2 with activity type 1, and only while this helper runs OPEN_FROM_HOME or
     * REMOTE_CLOSE_TO_HOME; other animation types accept exact mode matches alone.
     */
    fun isAppTarget(desiredAppMode: Int, curTarget: RemoteAnimationTargetCompat): Boolean {
        val curMode = curTarget.mode
        return if (desiredAppMode == curMode) {
            true
        } else {
            curMode == 2 &&
                    curTarget.activityType == 1 &&
                    (mAnimType === CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME ||
                            mAnimType === CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME)
        }
    }

    /**
     * The instance forms bind mSourceWindowRect, so callers pass only the params.
     */
    private fun isLandLargeCardAnim(transformParams: TransformParams): Boolean {
        return isLandLargeCardAnim(transformParams, mSourceWindowRect)
    }

    private fun isPortLargeCardAnim(transformParams: TransformParams): Boolean {
        return isPortLargeCardAnim(transformParams, mSourceWindowRect)
    }

    private fun isLandLargeIconAnim(transformParams: TransformParams): Boolean {
        return Companion.isLandLargeIconAnim(transformParams)
    }

    private fun isPortLargeIconAnim(transformParams: TransformParams): Boolean {
        return Companion.isPortLargeIconAnim(transformParams)
    }

    /**
     * Delegates with mSourceWindowRect as the base, so the result is the current rect's size over
     * the source window's size on the chosen axis.
     */
    fun calculateWindowScale(
        transformParams: TransformParams,
        curRectF: RectF,
        isToAssistantScreen: Boolean = false
    ): Float {
        return Companion.calculateWindowScale(
            transformParams,
            curRectF,
            isToAssistantScreen,
            mSourceWindowRect
        )
    }

    /**
     * Uses the source rect, while getWindowCropStrategy uses realWindowRect, so the two compare
     * against different windows when a real rect was given.
     */
    fun initIconCropStrategy(
        transformParams: TransformParams,
        isWidget: Boolean = false,
    ) {
        Companion.initIconCropStrategy(transformParams, mSourceWindowRect, isWidget)
    }

    /**
     * Computes the crop into mClipRect against the real window when one was given, else against
     * the source window.
     */
    fun updateWindowCropRect(transformParams: TransformParams, appActualWindowRectF: RectF) {
        val windowRect = if (mRealWindowRect.isEmpty) mSourceWindowRect else mRealWindowRect
        Companion.updateWindowCropRect(
            transformParams,
            appActualWindowRectF,
            windowRect,
            mSourceWindowRect,
            mClipRect
        )
        // A launcher back crop wins only when it is shorter: the whole crop, left and right
        // included, is replaced by it. A taller or equally tall back crop is ignored.
        val backCropRect = transformParams.launcherBackCropRect
        if (backCropRect != null && mClipRect.height() > backCropRect.height()) {
            mClipRect.set(backCropRect)
        }
    }

    /**
     * Applies one frame to the remote targets. The crop is computed once. Each accepted target
     * gets a matrix of scale followed by a translation that puts the crop's left edge at x, and
     * its leash update is queued; each other target gets alpha 1 queued instead. The transaction
     * is then applied now or scheduled, as in applyThumbSurfaceParams. With needWindowCrop false,
     * no crop is set except for task views with a positive radius.
     */
    fun applySurfaceParams(
        transformParams: TransformParams,
        appTargets: Array<RemoteAnimationTargetCompat>,
        mode: Int,
        transaction: SurfaceTransaction,
        breakParam: RemoteAnimationTargetCompat.BreakParam?,
        appActualWindowRectF: RectF,
        needWindowCrop: Boolean = true,
    ) {
        syncUsePassedSmoothCornerWeight(transaction, transformParams)
        updateWindowCropRect(transformParams, appActualWindowRectF)
        for (appTarget in appTargets) {
            if (isAppTarget(mode, appTarget)) {
                // The shared matrix is rebuilt with the same values for each accepted target, so
                // every accepted leash gets the same transform.
                mTmpMatrix.setScale(transformParams.scale, transformParams.scale)
                // offsetX is also passed on so that breakParam records the translation actually
                // used.
                val offsetX =
                    transformParams.x - transformParams.scale * mClipRect.left
                mTmpMatrix.postTranslate(offsetX, transformParams.y)
                appTarget.updateSurfaceAsync(Runnable {
                    applyLeashParamsOnSurface(
                        appTarget,
                        this,
                        transaction,
                        transformParams,
                        needWindowCrop,
                        breakParam,
                        offsetX,
                        appActualWindowRectF
                    )
                })
            } else {
                appTarget.updateSurfaceAsync(Runnable {
                    showSurfaceLeashAlpha(appTarget, transaction)
                })
            }
        }
        if(WindowSurfaceApplyTrace.isEnabled()){
            // The trace logs the first accepted target's task id, or -1 when none matches.
            val taskId = appTargets.firstOrNull {isAppTarget(mode, it)}?.taskId ?: -1
            WindowSurfaceApplyTrace.logRectTransformApply(
                if (transformParams.surfaceTransactionApplier == null) "immediate" else "scheduleApply",
                transformParams.x, transformParams.y,
                transformParams.scale, transformParams.alpha,
                mAnimType.name, taskId
            )
        }
        if (transformParams.surfaceTransactionApplier == null) {
            transaction.setVsyncId()
            SurfaceTransactionApplier.apply(transaction)
        } else {
            transformParams.surfaceTransactionApplier
                ?.scheduleApply(transaction)
        }
    }

    private fun syncUsePassedSmoothCornerWeight(
        transaction: SurfaceTransaction,
        transformParams: TransformParams
    ) {
        transaction.setUsePassedSmoothCornerWeight(
            transformParams.usePassedWindowCornerWeight
        )
    }

    /**
     * Mutable per-frame state shared between the animation driver and this helper. The helper
     * reads the fields and, in applyLeashParamsOnSurface, can overwrite radius.
     */
    class TransformParams {
        var x = 0f
        var y = 0f
        var alpha = 1f
        var scale = 1f
        var radio = 1f
        var radius = 0f
        var progress = 0f
        var mode = 0
        var radiusWeight = 2f
        var backgroundBlur = 0f
        var baseAppRadius = 0f
        var workspaceScrollOffset = 0
        var drawerTranslateYOffset = 0f
        /**
         * Defaults of 1 keep originHeight / originWidth at 1 until real sizes are set; the
         * large-card and large-icon tests all read this ratio.
         */
        var originWidth = 1f
        var originHeight = 1f
        /**
         * True makes updateWindowCropRect keep the full width and crop to a band of the app's
         * height; false crops a column instead.
         */
        var isVerticalClip = true
        /**
         * With vertical clip, true anchors the band to the bottom of the window; for
         * landscape-large morph icons, true anchors the column to the right edge.
         */
        var isClipFromLeftOrTop = false
        var isMorphIcon = false
        var isFlexibleWindowScene = false

        /**
         * When set and shorter than the computed crop, replaces the crop; reset clears it.
         */
        var launcherBackCropRect: Rect? = null

        /**
         * Null makes every apply go out immediately with a vsync id; non-null hands the
         * transaction to scheduleApply.
         */
        var surfaceTransactionApplier: SurfaceTransactionApplier? = null

        var centerScale = false
        var isClientAnim = false
        var isToCapsuleAnim = false
        var isTaskView = false

        /**
         * Read once when the params object is created; reset does not refresh it.
         */
        var windowCornerVersion = SmoothRoundedManager.getSupportSmoothCornerVersion()

        /**
         * A plain function kept alongside the property; the property's setter is renamed below so
         * the two do not clash on the JVM.
         */
        fun setIconCornerVersion(value: Int) {
            iconCornerVersion = value
        }

        @set:JvmName("setIconCornerVersionValue")
        var iconCornerVersion = 1

        var isBreenoIndicator = false

        /**
         * Copied onto the transaction at the start of every apply by
         * syncUsePassedSmoothCornerWeight.
         */
        var usePassedWindowCornerWeight = false

        var iconRadiusWeight = 2f
        var windowRadiusWeight = 2f

        // Setter forms for Kotlin callers; the JVM names keep clear of the property setters.
        @JvmName("putX") fun setX(value: Float) { x = value }
        @JvmName("putY") fun setY(value: Float) { y = value }
        @JvmName("putAlpha") fun setAlpha(value: Float) { alpha = value }
        @JvmName("putScale") fun setScale(value: Float) { scale = value }
        @JvmName("putRadio") fun setRadio(value: Float) { radio = value }
        @JvmName("putRadius") fun setRadius(value: Float) { radius = value }
        @JvmName("putProgress") fun setProgress(value: Float) { progress = value }
        @JvmName("putBackgroundBlur") fun setBackgroundBlur(value: Float) { backgroundBlur = value }
        @JvmName("putBaseAppRadius") fun setBaseAppRadius(value: Float) { baseAppRadius = value }
        @JvmName("putWorkspaceScrollOffset") fun setWorkspaceScrollOffset(value: Int) { workspaceScrollOffset = value }
        @JvmName("putOriginWidth") fun setOriginWidth(value: Float) { originWidth = value }
        @JvmName("putOriginHeight") fun setOriginHeight(value: Float) { originHeight = value }
        @JvmName("putSurfaceTransactionApplier") fun setSurfaceTransactionApplier(value: SurfaceTransactionApplier?) { surfaceTransactionApplier = value }
        @JvmName("putIconRadiusWeight") fun setIconRadiusWeight(value: Float) { iconRadiusWeight = value }
        @JvmName("putWindowRadiusWeight") fun setWindowRadiusWeight(value: Float) { windowRadiusWeight = value }
        @JvmName("putClientAnim") fun setClientAnim(value: Boolean) { isClientAnim = value }
        @JvmName("putToCapsuleAnim") fun setToCapsuleAnim(value: Boolean) { isToCapsuleAnim = value }
        @JvmName("putVerticalClip") fun setVerticalClip(value: Boolean) { isVerticalClip = value }
        @JvmName("putClipFromLeftOrTop") fun setClipFromLeftOrTop(value: Boolean) { isClipFromLeftOrTop = value }
        @JvmName("putMorphIcon") fun setMorphIcon(value: Boolean) { isMorphIcon = value }
        @JvmName("putFlexibleWindowScene") fun setFlexibleWindowScene(value: Boolean) { isFlexibleWindowScene = value }
        @JvmName("putBreenoIndicator") fun setBreenoIndicator(value: Boolean) { isBreenoIndicator = value }

        /** Puts the values an animation drives back to their starting values. */
        fun reset() {
            // Clip flags, mode, weights, origin sizes, scene flags and the applier survive reset,
            // so a reused params object keeps its strategy between runs.
            x = 0f
            y = 0f
            alpha = 1f
            scale = 1f
            radio = 1f
            radius = 0f
            progress = 0f
            backgroundBlur = 0f
            launcherBackCropRect = null
            targetWindowAlpha = 1f
        }

        override fun toString(): String {
            return "TransformParams(x=" + x +
                    ", y=" + y +
                    ", alpha=" + alpha +
                    ", scale=" + scale +
                    ", radio=" + radio +
                    ", radius=" + radius +
                    ", progress=" + progress +
                    "weight=" + radiusWeight +
                    ", backgroundBlur=" + backgroundBlur +
                    ", baseLauncherScale=" + baseLauncherScale +
                    ",  workspaceScrollOffset=" + workspaceScrollOffset +
                    ", isVerticalClip=" + isVerticalClip +
                    ", isClipFromLeftOrTop=" + isClipFromLeftOrTop +
                    ", isMorphIcon=" + isMorphIcon +
                    ", isFlexibleWindowScene=" + isFlexibleWindowScene +
                    " launcherBackCropRect=" + launcherBackCropRect +
                    ", isClientAnim=" + isClientAnim +
                    ", isTaskView=" + isTaskView +
                    ")"
        }

        /**
         * Written by initIconCropStrategy; true selects the width in calculateIconSize and
         * PORTRAIT in the fallback branches of calculateOrientationHandler.
         */
        var isCropHeight = true

        /**
         * Same pattern as setIconCornerVersion: the property setter below carries a different JVM
         * name so this function can keep its own.
         */
        fun setBaseLauncherScale(value: Float) {
            baseLauncherScale = value
        }

        @set:JvmName("setBaseLauncherScaleValue")
        var baseLauncherScale = 1f

        /**
         * Reset to 1 by reset(); calculateWindowAlpha takes its own targetWindowAlpha argument
         * rather than reading this field.
         */
        var targetWindowAlpha = 1f
    }

    /**
     * The Params for adaptive animation with icon.
     */
    class AdaptiveAnimIconParams {
        // translate params
        var tranX = 0f
        var tranY = 0f

        // scale params
        var scaleX = 1f
        var scaleY = 1f

        //Offset params for crop
        var transOffsetFroCrop = 1f
        var transOffsetYFroCrop = 1f
    }

    companion object {
        private const val TAG = "RectTransformHelper"
        private const val DEBUG = false

        /**
         * Morph icons with originHeight / originWidth below this count as landscape-large (1000 /
         * 2000 = 0.5). The next constant marks portrait-large above 1.8 (2400 / 1080 = 2.22).
         */
        const val MORPH_ICON_LAND_ASPECT_RATIO_THRESHOLD = 0.6f
        private const val MORPH_ICON_PORT_ASPECT_RATIO_THRESHOLD = 1.8f

        @JvmStatic
        private fun getRotationInfo(): Triple<Boolean, Int, Int> {
            val isLauncherDisplayDiffDeviceDisplay = ScreenUtils.isLauncherDisplayDiffDeviceDisplay()
            val deviceRotation =
                DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).info.rotation
            val currentLauncherRotation =
                ScreenUtils.getCurrentLauncherRotation()
            return Triple(
                isLauncherDisplayDiffDeviceDisplay,
                deviceRotation,
                currentLauncherRotation
            )
        }

        @JvmStatic
        private fun logRotationInfo(
            methodName: String,
            isLauncherDisplayDiffDeviceDisplay: Boolean,
            deviceRotation: Int,
            currentLauncherRotation: Int
        ) {
            LogUtils.d(
                TAG,
                methodName
                        + " isLauncherDisplayDiffDeviceDisplay:"
                        + isLauncherDisplayDiffDeviceDisplay
                        + ", deviceRotation:"
                        + deviceRotation
                        + ", currentLauncherRotation:"
                        + currentLauncherRotation
            )
        }

        @JvmStatic
        private fun isLauncherDiffDeviceDisplayAndDeviceIsOrientation(): Boolean {
            val rotationInfo = getRotationInfo()
            val isLauncherDisplayDiffDeviceDisplay = rotationInfo.first
            val deviceRotation = rotationInfo.second
            val currentLauncherRotation = rotationInfo.third
            logRotationInfo(
                "isLauncherDiffDeviceDisplayAndDeviceIsOrientation",
                isLauncherDisplayDiffDeviceDisplay,
                deviceRotation,
                currentLauncherRotation
            )
            return (isLauncherDisplayDiffDeviceDisplay && (currentLauncherRotation == ROTATION_0 || currentLauncherRotation == ROTATION_180) && isLandscapeRotation(
                deviceRotation
            ))
        }

        @JvmStatic
        private fun isLauncherDiffDeviceDisplayAndDeviceIsVertical(): Boolean {
            val rotationInfo = getRotationInfo()
            val isLauncherDisplayDiffDeviceDisplay = rotationInfo.first
            val deviceRotation = rotationInfo.second
            val currentLauncherRotation = rotationInfo.third
            logRotationInfo(
                "isLauncherDiffDeviceDisplayAndDeviceIsVertical",
                isLauncherDisplayDiffDeviceDisplay,
                deviceRotation,
                currentLauncherRotation
            )
            return (isLauncherDisplayDiffDeviceDisplay && (deviceRotation == ROTATION_0 || deviceRotation == ROTATION_180) && isLandscapeRotation(
                currentLauncherRotation
            ))
        }

        @JvmStatic
        private fun calculateWindowAspectRatioForOrientationStatic(windowRect: Rect): Float {
            val deviceRatio: Float
            deviceRatio = if (windowRect.width() > windowRect.height()) {
                (windowRect.width()).toFloat() / (windowRect.height())
            } else {
                (windowRect.height()).toFloat() / (windowRect.width())
            }
            return deviceRatio
        }

        @JvmStatic
        private fun calculateWindowAspectRatioForVerticalStatic(windowRect: Rect): Float {
            return if (windowRect.height() > windowRect.width()) {
                (windowRect.width()).toFloat() / (windowRect.height())
            } else {
                (windowRect.height()).toFloat() / (windowRect.width())
            }
        }

        @JvmStatic
        private fun isLandLargeCardAnim(
            transformParams: TransformParams,
            sourceWindowRect: Rect
        ): Boolean {
            if (transformParams.isMorphIcon) {
                return false
            }
            if (transformParams.isFlexibleWindowScene) {
                return false
            }
            val windowHeightAspectRatio =
                sourceWindowRect.height().toFloat() / sourceWindowRect.width()
            val windowWidthAspectRatio = sourceWindowRect.width().toFloat() / sourceWindowRect.height()
            val windowAspectRatio =
                if (isLauncherDiffDeviceDisplayAndDeviceIsVertical()) windowWidthAspectRatio else windowHeightAspectRatio
            val appTargetAspectRatio: Float =
                transformParams.originHeight / transformParams.originWidth
            return ScreenUtils.isLargeDisplayInWideSize() && appTargetAspectRatio < windowAspectRatio
        }

        @JvmStatic
        private fun isLandLargeCardAnimForTable(
            transformParams: TransformParams,
            sourceWindowRect: Rect
        ): Boolean {
            if (transformParams.isMorphIcon) {
                return false
            }
            if (transformParams.isFlexibleWindowScene) {
                return false
            }
            return ScreenUtils.isTabletInWideSize()
                    && (transformParams.originHeight / transformParams.originWidth) < sourceWindowRect.height()
                .toFloat() / sourceWindowRect.width()
        }

        @JvmStatic
        private fun isPortLargeCardAnim(
            transformParams: TransformParams,
            sourceWindowRect: Rect
        ): Boolean {
            if (transformParams.isMorphIcon) {
                return false
            }
            return ScreenUtils.hasLargeDisplayFeatures()
                    && ScreenUtils.isDeviceInPortrait()
                    && (transformParams.originHeight / transformParams.originWidth) > sourceWindowRect.height()
                .toFloat() / sourceWindowRect.width()
        }

        /**
         * Applies only to morph icons and compares against the fixed threshold, ignoring the
         * window.
         */
        private fun isLandLargeIconAnim(transformParams: TransformParams): Boolean {
            if (!transformParams.isMorphIcon) {
                return false
            }
            val appTargetAspectRatio: Float =
                transformParams.originHeight / transformParams.originWidth
            return appTargetAspectRatio < MORPH_ICON_LAND_ASPECT_RATIO_THRESHOLD
        }

        private fun isPortLargeIconAnim(transformParams: TransformParams): Boolean {
            if (!transformParams.isMorphIcon) {
                return false
            }
            val appTargetAspectRatio: Float =
                transformParams.originHeight / transformParams.originWidth
            return appTargetAspectRatio > MORPH_ICON_PORT_ASPECT_RATIO_THRESHOLD
        }

        @JvmStatic
        private fun isLandscapeRotation(deviceRotation: Int): Boolean {
            return deviceRotation == ROTATION_90 || deviceRotation == ROTATION_270
        }

        @JvmStatic
        fun supportCropWidthCenter(isMorphIcon: Boolean): Boolean {
            return isMorphIcon
        }

        /**
         * Both alpha helpers skip null or invalid leashes, so a released surface is never written
         * to.
         */
        private fun hideSurfaceLeashAlpha(
            appTarget: RemoteAnimationTargetCompat,
            t: SurfaceTransaction
        ) {
            val layer = appTarget.leash
            if (layer == null || !layer.isValid) {
                return
            }
            LogUtils.i(TAG, "restoreLayer, layer: $layer")
            t.forSurface(layer).setAlpha(0f)
        }


        private fun showSurfaceLeashAlpha(
            appTarget: RemoteAnimationTargetCompat,
            t: SurfaceTransaction
        ) {
            val layer = appTarget.leash
            if (layer == null || !layer.isValid) {
                return
            }
            t.forSurface(layer).setAlpha(1f)
        }

        /**
         * Calculates the window scale
         */
        @JvmStatic
        fun calculateWindowScale(
            transformParams: TransformParams,
            curRectF: RectF,
            isToAssistantScreen: Boolean = false,
            sourceRect: Rect
        ): Float {
            // With vertical clip the width ratio is used, except that a portrait-large card on a
            // large display scales by height. Otherwise the height ratio is used, unless the
            // target is the assistant screen or isBreenoIndicator is set, the display has large
            // features, and the card is landscape-large; then width. Example: a current rect 540
            // wide over a 1080-wide source gives 0.5.
            return if (transformParams.isVerticalClip) {
                if ((ScreenUtils.hasLargeDisplayFeatures()
                            && isPortLargeCardAnim(transformParams, sourceRect))
                ) {
                    curRectF.height() / sourceRect.height()
                } else {
                    curRectF.width() / sourceRect.width()
                }
            } else if (((!isToAssistantScreen
                        && !transformParams.isBreenoIndicator)
                        || !ScreenUtils.hasLargeDisplayFeatures())
                || !isLandLargeCardAnim(transformParams, sourceRect)
            ) {
                curRectF.height() / sourceRect.height()
            } else {
                curRectF.width() / sourceRect.width()
            }
        }

        @JvmStatic
        fun getTracking(screenHeight: Int, iconRectF: RectF): Int {
            val threshold = screenHeight / 5f * 2f
            return if (iconRectF.centerY() > threshold * 2) {
                1
            } else if (iconRectF.centerY() < threshold) {
                0
            } else {
                1
            }
        }

        @JvmStatic
        fun calculateBackWindowAlpha(transformParams: TransformParams): Float {
            if (transformParams.alpha == 0f || transformParams.alpha == 1f) {
                return transformParams.alpha
            }
            val windowAlpha =
                OplusLauncherAnimUtils.Interpolators.SWIPE_BACK_WINDOW_ALPHA_ANIM.getInterpolation(transformParams.alpha)
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.d(
                    TAG,
                    "calculateBackWindowAlpha, old: " + transformParams.alpha + ", new: " + windowAlpha
                )
            }
            return if (windowAlpha > .99f) 1.0f else windowAlpha
        }

        /**
         * Calculates the window alpha
         */
        @JvmStatic
        fun calculateWindowAlpha(
            transformParams: TransformParams,
            isOpenAnim: Boolean,
            targetWindowAlpha: Float = 1f
        ): Float {
            // Progress is clamped to 0..1 and reversed when closing, so closing at progress 0.3
            // uses 0.7. The gradient's first two values give a start and an end; the result rises
            // linearly between them, is clamped to 0..1, and is scaled by targetWindowAlpha.
            // Example: start 0.2, end 0.6 and progress 0.4 give 0.5.
            val progress: Float =
                if (isOpenAnim) Utilities.boundToRange(transformParams.progress, 0f, 1f) else 1f - Utilities.boundToRange(
                    transformParams.progress,
                    0f,
                    1f
                )
            val gradient: FloatArray
            gradient = if (isOpenAnim) {
                SpringAnimConstants.AppLaunchParam.THRESHOLD_RANGE_GRADIENT
            } else {
                // Closing picks the isBreenoIndicator gradient first, then the adaptive-icon
                // gradient when that animation mode is on, else the default close gradient.
                if (transformParams.isBreenoIndicator) {
                    SpringAnimConstants.AppCloseToHomeParam.THRESHOLD_RANGE_GRADIENT_BREENO_INDICATOR
                } else {
                    if (LauncherAnimConfig.isAdaptiveWithIconAnim()) {
                        AdaptiveAnimConstants.AppCloseToHomeParam.THRESHOLD_RANGE_GRADIENT
                    } else {
                        SpringAnimConstants.AppCloseToHomeParam.THRESHOLD_RANGE_GRADIENT
                    }
                }
            }
            val min = gradient[0]
            val range = gradient[1] - gradient[0]
            return min(1f, max(0f, (progress - min) / range)) * targetWindowAlpha
        }

        @JvmStatic
        fun initIconCropStrategy(
            transformParams: TransformParams,
            sourceRect: Rect,
            isWidget: Boolean = false,
        ) {
            val appTargetAspectRatio: Float =
                transformParams.originHeight / transformParams.originWidth
            var isCropHeight = true
            if (isLauncherDiffDeviceDisplayAndDeviceIsOrientation()) {
                val windowAspectRatio = calculateWindowAspectRatioForOrientationStatic(
                    sourceRect
                )
                isCropHeight = appTargetAspectRatio < windowAspectRatio
            } else if (isLauncherDiffDeviceDisplayAndDeviceIsVertical()) {
                val windowAspectRatio = calculateWindowAspectRatioForVerticalStatic(
                    sourceRect
                )
                isCropHeight = appTargetAspectRatio < windowAspectRatio
            } else {
                isCropHeight = transformParams.isVerticalClip
            }
            transformParams.isCropHeight = isCropHeight
        }

        @JvmStatic
        private fun restoreLayer(
            layer: SurfaceControl?,
            t: SurfaceTransaction,
            appTarget: RemoteAnimationTargetCompat
        ) {
            if (layer == null || !layer.isValid) {
                return
            }
            val launchToFlexibleState: Boolean = appTarget.launchToFlexibleState
            LogUtils.i(
                TAG,
                "restoreLayer, layer: $layer, launchToFlexibleState=$launchToFlexibleState"
            )
            val properties = t.forSurface(layer)
            val matrix = Matrix()
            matrix.setScale(1f, 1f)
            matrix.postTranslate(0f, 0f)
            val noNeedWindowCrop: Boolean =
                appTarget.launchToFlexibleState
            properties.setWindowCrop(Rect(0, 0, -1, -1))
                .setAlpha(1f)
                .setCornerRadius(0f)
                .let { if (noNeedWindowCrop) null else it }
                ?.setMatrix(matrix)
        }

        /**
         * Writes one target's frame. For SWIPE_TO_HOME with the light home gesture it sets only
         * matrix, alpha and corner radius, with no crop and no layer restore. In every other case
         * it first restores the task and client leashes once. It then sets matrix, alpha, crop
         * when needed and corner radius, and reports the frame to breakParam.
         */
        private fun applyLeashParamsOnSurface(
            params: RemoteAnimationTargetCompat, rectTransformHelper: RectTransformHelper,
            t: SurfaceTransaction, transformParams: TransformParams,
            needWindowCrop: Boolean, breakParam: RemoteAnimationTargetCompat.BreakParam?,
            tmpTransX: Float, appActualWindowRectF: RectF
        ) {
            val leash = params.leash
            if (leash == null || !leash.isValid) {
                return
            }
            if (rectTransformHelper.mAnimType === CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME && AppFeatureUtils.isHomeGestureLightAnimation()
            ) {
                val properties = t.forSurface(leash)
                properties.setMatrix(rectTransformHelper.mTmpMatrix)
                    .setAlpha(transformParams.alpha)
                if (PlatformLevelUtils.isAnimationLevel(4)) {
                    properties.setCornerRadius(OplusDynamicSmoothCornerHelper.lightAnimAdaptiveScreenRadius)
                } else {
                    properties.setCornerRadius(
                        transformParams.radius,
                        transformParams.windowRadiusWeight,
                        transformParams.windowCornerVersion
                    )
                }
            } else {
                restoreLayerIfNeeded(params, t)
                val properties = t.forSurface(leash)
                properties.setMatrix(rectTransformHelper.mTmpMatrix)
                    .setAlpha(transformParams.alpha)
                // A task view with a rounded corner gets the crop even when needWindowCrop is
                // false.
                if (transformParams.isTaskView && transformParams.radius > 0f) {
                    properties.setWindowCrop(rectTransformHelper.mClipRect)
                } else if (needWindowCrop) {
                    properties.setWindowCrop(
                        rectTransformHelper.mClipRect
                    )
                }
                // At level 4 the shared params' radius is overwritten with the adaptive screen
                // radius before breakParam reads it, so the recorded state and later frames see
                // that radius too.
                if (PlatformLevelUtils.isAnimationLevel(4)) {
                    transformParams.radius =
                        OplusDynamicSmoothCornerHelper.lightAnimAdaptiveScreenRadius
                }
                if (breakParam != null) {
                    breakParam.updateBreakParam(
                        tmpTransX,
                        transformParams.y,
                        transformParams.scale,
                        transformParams.radius,
                        transformParams.alpha,
                        rectTransformHelper.mClipRect,
                        transformParams.windowRadiusWeight,
                        transformParams.windowCornerVersion
                    )
                }
                if (PlatformLevelUtils.isAnimationLevel(4)) {
                    properties.setCornerRadius(OplusDynamicSmoothCornerHelper.lightAnimAdaptiveScreenRadius)
                } else {
                    properties.setCornerRadius(
                        transformParams.radius,
                        transformParams.windowRadiusWeight,
                        transformParams.windowCornerVersion
                    )
                }
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.d(
                        TAG,
                        "Apply $transformParams" +
                                ", crop: " +
                                rectTransformHelper.mClipRect +
                                ", appActualWindowRectF: " +
                                appActualWindowRectF +
                                ", type: " +
                                rectTransformHelper.mAnimType +
                                ", $breakParam"
                    )
                }
            }
        }

        @JvmStatic
        fun restoreLayerIfNeeded(
            targetCompat: RemoteAnimationTargetCompat, transaction: SurfaceTransaction
        ) {
            if (!targetCompat.mTaskLayerRestored) {
                synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                    targetCompat.mTaskLayerRestored = true
                    restoreLayer(targetCompat.taskLeash, transaction, targetCompat)
                }
            }
            if (!targetCompat.mTranLeashRestored && targetCompat.appLeashForClientOpt != null) {
                synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                    targetCompat.mTranLeashRestored = true
                    restoreLayer(targetCompat.appLeashForClientOpt, transaction, targetCompat)
                }
            }
        }

        @JvmStatic
        fun updateWindowCropRect(
            transformParams: TransformParams,
            appActualWindowRectF: RectF,
            windowRect: Rect,
            sourceRect: Rect,
            inputCropRect: Rect
        ) {
            // appActualWindowRectF only supplies the aspect ratio; the crop is laid out in the
            // coordinates of windowRect.
            val appTargetAspectRatio = appActualWindowRectF.height() / appActualWindowRectF.width()
            val width = windowRect.width()
            val height = windowRect.height()
            // Vertical clip keeps the full width and a band as tall as the app would be at that
            // width. Example: window 1080x2400 and app 1080x1800 (ratio 1.667) give the crop (0,
            // 0, 1080, 1800); when clipping from the top side it is (0, 600, 1080, 2400).
            if (transformParams.isVerticalClip && !transformParams.isTaskView) {
                if (transformParams.isClipFromLeftOrTop) {
                    inputCropRect.left = 0
                    inputCropRect.top = Math.round(windowRect.height() - width * appTargetAspectRatio)
                    inputCropRect.right = width
                    inputCropRect.bottom = windowRect.height()
                } else {
                    inputCropRect.left = 0
                    inputCropRect.top = 0
                    inputCropRect.right = width
                    // Clamped to the window height, so a taller app ratio cannot push the crop
                    // past the window's bottom.
                    inputCropRect.bottom =
                        min(Math.round(width * appTargetAspectRatio), windowRect.height())
                }
            } else {
                val hasLargeDisplayFeatures = ScreenUtils.hasLargeDisplayFeatures()
                // Task views keep the whole window minus one column on the right.
                if (transformParams.isTaskView) {
                    inputCropRect.left = 0
                    inputCropRect.top = 0
                    inputCropRect.right = width - 1
                    inputCropRect.bottom = height
                } else if ((isLandLargeIconAnim(transformParams) && !hasLargeDisplayFeatures)) {
                    if (transformParams.isClipFromLeftOrTop) {
                        inputCropRect.left =
                            width - Math.round(windowRect.height() / appTargetAspectRatio)
                        inputCropRect.top = 0
                        inputCropRect.right = width
                        inputCropRect.bottom = windowRect.height()
                    } else {
                        inputCropRect.left = 0
                        inputCropRect.top = 0
                        inputCropRect.right = Math.round(windowRect.height() / appTargetAspectRatio)
                        inputCropRect.bottom = windowRect.height()
                    }
                } else {
                    // Keep the crop horizontally centred in the window.
                    val newWidth: Float = windowRect.height() / appTargetAspectRatio
                    // Example: window 2400x1080 and app ratio 0.5 give newWidth 2160, left 120 and
                    // right 2280. An app relatively wider than the window makes left negative.
                    val left = ((windowRect.width() - newWidth) / 2).toInt()
                    inputCropRect.left = left
                    inputCropRect.top = 0
                    inputCropRect.right = width - left
                    inputCropRect.bottom = height
                }
            }
        }
    }
}
