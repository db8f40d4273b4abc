/*
 * Drives each frame of a swipe-up-to-home animation that ends on the assistant screen. A spring
 * animation on a RectF calls the two-argument onUpdate with the current rect and progress. That
 * method moves the home animator forward and maps the rect into window space. It then writes crop,
 * matrix, corner radius and alpha for every remote target, plus an optional icon leash, into one
 * SurfaceTransaction and applies it through transformParams. The four-argument overload records
 * the assistant scale and alpha and pushes progress or alpha to the assistant screen state before
 * it hands off to the interface's default. The rects, matrices and Ref holders passed in are
 * shared with the caller and overwritten on every frame.
 */
package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import android.view.SurfaceControl
import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.TransformParams
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.heytap.assist.AssistantScreenState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import kotlin.jvm.internal.Ref
import kotlin.math.max
import z9.SizeMath

class WindowAnimationToAssistantScreenListener(
    private val overlayManager: LauncherCallbacksImp?,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val anim: OplusRectFSpringAnim,
    private val homeAnim: AnimatorPlaybackController,
    private val iconInfo: FloatArray,
    private val homeToWindowPositionMap: Matrix,
    private val currentWindowRect: RectF,
    private val cornerHelper: OplusDynamicSmoothCornerHelper,
    private val targetRect: Ref.ObjectRef<RectF>,
    private val startRect: RectF,
    private val targets: Array<RemoteAnimationTargetCompat>,
    private val animHandler: Pair<*, *>,
    private val closeWindowRect: RectF,
    private val transPoint: PointF,
    private val isQuickSearchBox: Boolean,
    private val windowAlphaThreshold: Float,
    private val cropHeight: Boolean,
    private val cropRect: Rect,
    private val delta: Float,
    private val matrix: Matrix,
    private val currentCardRect: RectF,
    private val isLandscape: Boolean,
    private val iconRect: RectF,
    private val iconLeash: SurfaceControl?,
    private val hasClosingApps: Boolean,
    private val isInputConsumerDisable: Ref.BooleanRef,
    private val transformParams: TransformParams,
    private val iconMatrix: Matrix,
    private val orientationHandler: PagedOrientationHandler,
    private val iconCropRect: Rect,
    private val iconAlphaAlreadyEndTarget: Ref.BooleanRef,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
) : RectFSpringAnim.OnUpdateListener {
    // Last assistant scale handed to the four-argument onUpdate; stored here and not read by this
    // class.
    var assistScale: Float = 1f
    // Last assistant alpha handed to the four-argument onUpdate; once it equals exactly 1,
    // forceNotUpdate latches.
    var assistAlpha: Float = 1f
    // Once true, the four-argument onUpdate stops pushing progress or alpha to the assistant
    // screen. Nothing in this class clears it.
    var forceNotUpdate: Boolean = false
    override fun onCancel() {
        // Forwards the cancel to the home animation factory with the argument 1.
        homeAnimationFactory.onCancel(1)
    }

    override fun onUpdate(
        currentRect: RectF?,
        progress: Float,
        assistantScale: Float,
        assistantAlpha: Float,
    ) {
        // Stored before the forceNotUpdate check, so these fields stay current even after syncing
        // has stopped.
        assistScale = assistantScale
        assistAlpha = assistantAlpha
        if (!forceNotUpdate) {
            if (AssistantScreenState.isProgressSyncEnabled()) {
                // The range maps 0..1 onto 0..1, so only the ASSISTANT_SCREEN_BACK interpolator
                // reshapes the progress.
                val assistantTransProgress = Utilities.mapToRange(
                    progress,
                    0f,
                    1f,
                    0f,
                    1f,
                    Interpolators.ASSISTANT_SCREEN_BACK
                )
                AssistantScreenState.setProgress(assistantTransProgress, false)
            } else if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1) {
                // Alpha is forwarded only on alpha-animation versions below 1, and only when
                // overlay alpha sync is on. A null overlayManager skips the call.
                if (AssistantScreenState.isOverlayAlphaSyncEnabled()) {
                    overlayManager?.let {
                        it.onViewAlphaChanged(assistantAlpha)
                    }
                }
            }
            // Syncing stops only when the assistant alpha is exactly 1. Values close to 1 keep it
            // running.
            if (assistAlpha == 1f) {
                forceNotUpdate = true
            }
        }
        super.onUpdate(currentRect, progress, assistantScale, assistantAlpha)
    }

    override fun onUpdate(currentRect: RectF, progress: Float) {
        // A NaN progress or an invalid rect ends the spring and returns, so no transaction is
        // applied for that frame.
        if (progress.isNaN() || swipeUpHandler.isInvalidRectF(currentRect)) {
            LogUtils.w("", swipeUpHandler.TAG, "onUpdate: invalid currentRect = $currentRect")
            anim.end()
            return
        }
        homeAnim.setPlayFraction(progress)
        // The offset is zero when the scroll progress is 1 and negative below that. With scroll
        // progress 0.75 and a width of 1080 it is (0.75 − 1) × 1080 = −270. It shifts both the
        // closing window and the icon along x.
        val assistScrollOffset = (AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress - 1f) *
                AssistantScreenRemoteAnimUtil.asstScreenWidth
        // Starting value. Each closing target overwrites it. With no closing target it stays 1 −
        // progress, and that value still drives iconAlpha and the input-consumer check.
        var windowAlpha = 1f - progress
        // Trims the top and right edges by an inset. The full inset is width / iconInfo[0] ×
        // iconInfo[2] above 0.6 progress and ramps linearly up to it before. For example, width
        // 540, iconInfo[0] 180 and iconInfo[2] 10 give a full inset of 30, and 15 at progress 0.3.
        val tmpRect = RectF(currentRect)
        tmpRect.apply {
            var inset = 0f
            when {
                progress > 0.6f -> {
                    inset = (currentRect.width() / iconInfo[0] * iconInfo[2])
                    top = currentRect.top + inset
                    right = currentRect.right - inset
                }
                else -> {
                    val fraction = Utilities.mapToRange(
                        progress,
                        0f,
                        0.6f,
                        0f,
                        1f,
                        Interpolators.LINEAR
                    )
                    inset = (currentRect.width() / iconInfo[0] * iconInfo[2]) * fraction
                    top = currentRect.top + inset
                    right = currentRect.right - inset
                }
            }
        }
        // Matrix.mapRect(dst, src) writes the trimmed rect, in window coordinates, into
        // currentWindowRect, which the closing-target math reads below.
        homeToWindowPositionMap.mapRect(currentWindowRect, tmpRect)
        val tx = SurfaceTransaction()
        val radiusWeight = cornerHelper.getRadiusWeightByWidth(
            currentRect.width(),
            targetRect.element.width().toInt(),
            startRect.width().toInt(),
            false,
            progress
        )[0]
        // The −1 values remain when no closing target is present. The icon radius then falls back
        // to its own formula.
        var tmpCornerRadius = -1f
        var scale = -1f
        val targetCount = targets.size
        for (i in 0 until targetCount) {
            val app: RemoteAnimationTargetCompat = targets[i]
            val target: SurfaceTransaction.SurfaceProperties = tx.forSurface(app.leash)
            val targetAlpha: Float
            if (RemoteAnimationTargetCompat.MODE_CLOSING == app.mode) {
                // animHandler.first must be an OplusBasePagedOrientationHandler, or this cast
                // throws.
                scale = (animHandler.first as OplusBasePagedOrientationHandler)
                    .calculateScale(currentWindowRect, closeWindowRect)
                // Half the difference between start height and width, shrinking to 0 as progress
                // reaches 1. A 1080×2340 start gives 630 at progress 0 and 315 at progress 0.5. It
                // offsets the crop compensation along the cropped axis.
                val left = Math.abs((1 - progress) * (startRect.height() - startRect.width()) / 2)
                transPoint.x = currentWindowRect.left - closeWindowRect.left +
                        app.position.x + assistScrollOffset
                transPoint.y = currentWindowRect.top - closeWindowRect.top + app.position.y
                // Past 0.6 the crop is at its end value, since mapRange at 1 gives the upper
                // bound, and the radius is the end radius. Only alpha still changes.
                if (progress > 0.6f) {
                    tmpCornerRadius = cornerHelper.endRadius
                    windowAlpha = if (isQuickSearchBox && swipeUpHandler.mRecentsView != null) {
                        // For a quick search box, when recents is not on the running task, alpha
                        // fades linearly between 0.6 and windowAlphaThreshold. Otherwise it
                        // follows an accelerating curve over the whole 0..1 progress.
                        if (swipeUpHandler.mRecentsView?.currentPage !=
                            swipeUpHandler.mRecentsView?.runningTaskIndex) {
                            Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    0.6f,
                                    windowAlphaThreshold,
                                    1f,
                                    0f, Interpolators.LINEAR
                                ),
                                0f,
                                1f
                            )
                        } else {
                            Utilities.mapToRange(
                                progress,
                                0f,
                                1f,
                                1f,
                                0f, Interpolators.ACCEL_0_75
                            )
                        }
                    } else {
                        // The window is invisible past the threshold and fades linearly from 0.6
                        // up to it. With a threshold of 0.8, progress 0.7 gives alpha 0.5.
                        if (progress > windowAlphaThreshold) {
                            0f
                        } else {
                            Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    0.6f,
                                    windowAlphaThreshold,
                                    1f,
                                    0f, Interpolators.LINEAR
                                ),
                                0f,
                                1f
                            )
                        }
                    }
                    // Trims delta from both the top and bottom edges. The y translation is pulled
                    // back by the scaled crop minus left, so the visible content keeps its
                    // position.
                    if (cropHeight) {
                        cropRect.set(
                            0,
                            Utilities.mapRange(1f, 0f, delta).toInt(),
                            closeWindowRect.width().toInt(),
                            Utilities.mapRange(
                                1f,
                                closeWindowRect.height(),
                                closeWindowRect.height() - delta
                            ).toInt()
                        )
                        transPoint.y -= delta * scale - left
                    } else {
                        cropRect.set(
                            Utilities.mapRange(1f, 0f, delta).toInt(),
                            0,
                            Utilities.mapRange(
                                1f,
                                closeWindowRect.width(),
                                closeWindowRect.width() - delta
                            ).toInt(),
                            closeWindowRect.height().toInt()
                        )
                        transPoint.x -= delta * scale - left
                    }
                } else {
                    // Negative progress means no crop advance. Between 0 and 0.6 the fraction runs
                    // 0..1, clamped.
                    val cropFraction = if (progress < 0f) {
                        0f
                    } else {
                        Utilities.boundToRange(
                            Utilities.mapToRange(
                                progress,
                                0f,
                                0.6f,
                                0f,
                                1f, Interpolators.LINEAR
                            ),
                            0f,
                            1f
                        )
                    }
                    // Starts from the handler's windowCropProgress rather than 0, so the crop
                    // picks up where the gesture left it. With windowCropProgress 0.4 and progress
                    // 0.3, the fraction is 0.5 and cropProgress is 0.7.
                    val cropProgress = Utilities.mapRange(cropFraction, swipeUpHandler.windowCropProgress, 1f)
                    tmpCornerRadius = Utilities.mapRange(
                        cropProgress,
                        cornerHelper.startRadius,
                        cornerHelper.endRadius
                    )
                    if (cropHeight) {
                        // Applies the same fraction of the end-state shift used above 0.6, so the
                        // position is continuous when progress crosses 0.6.
                        transPoint.y -= Utilities.mapRange(cropProgress, 0f, delta * scale) -
                                Utilities.mapRange(cropProgress, 0f, left)
                        cropRect.set(
                            0,
                            Utilities.mapRange(cropProgress, 0f, delta).toInt(),
                            closeWindowRect.width().toInt(),
                            Utilities.mapRange(
                                cropProgress,
                                closeWindowRect.height(),
                                closeWindowRect.height() - delta
                            ).toInt()
                        )
                    } else {
                        transPoint.x -= Utilities.mapRange(cropProgress, 0f, delta * scale) -
                                Utilities.mapRange(cropProgress, 0f, left)
                        cropRect.set(
                            Utilities.mapRange(cropProgress, 0f, delta).toInt(),
                            0,
                            Utilities.mapRange(
                                cropProgress,
                                closeWindowRect.width(),
                                closeWindowRect.width() - delta
                            ).toInt(),
                            closeWindowRect.height().toInt()
                        )
                    }
                    // The closing window stays fully opaque until progress passes 0.6.
                    windowAlpha = 1f
                }
                // Scale is set first and the translation is post-applied, so the translation is in
                // screen pixels and is not scaled.
                matrix.setScale(scale, scale)
                matrix.postTranslate(transPoint.x, transPoint.y)
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        "",
                        swipeUpHandler.TAG,
                        "onAnimationUpdate: progress = $progress, " +
                                "windowAlpha = $windowAlpha, tmpPos_x = ${transPoint.x}, " +
                                "tmpPos_y = ${transPoint.y}, " +
                                "assisScroll=${AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress}" +
                                ", cornerRadius = $tmpCornerRadius, " +
                                "currentRect = $currentRect, " +
                                "mCropRect = $cropRect, " +
                                " delta = $delta, scale = $scale"
                    )
                }
                target.setCornerRadius(tmpCornerRadius, radiusWeight,
                    cornerHelper.windowVersion
                )
                targetAlpha = windowAlpha
            } else {
                // Targets that are not closing are placed unscaled at their local bounds, or at
                // their position if there are none. They are cropped to their own screen size,
                // with no radius and full opacity.
                val bounds = app.localBounds
                if (bounds != null) {
                    matrix.setTranslate(bounds.left.toFloat(), bounds.top.toFloat())
                } else {
                    matrix.setTranslate(
                        app.position.x.toFloat(),
                        app.position.y.toFloat()
                    )
                }
                cropRect.set(app.screenSpaceBounds)
                cropRect.offsetTo(0, 0)
                target.setCornerRadius(0f)
                targetAlpha = 1f
            }
            target.setAlpha(targetAlpha)

            // For a quick search box only alpha is written. Crop and matrix are left untouched on
            // every target.
            if (!isQuickSearchBox) {
                target.setWindowCrop(cropRect).setMatrix(matrix)
            }
        }
        // Binary: the icon appears as soon as the window is below full opacity. windowAlpha here
        // is the last closing target's value, or 1 − progress if there is none.
        val iconAlpha = if (1f - windowAlpha > 0f) 1f else 0f
        // iconScale is the proportion of current card.width to origin icon.width
        val iconScale = currentRect.width() / iconInfo[0]
        // Same formula as left above, recomputed for the icon because it is needed outside the
        // target loop.
        val iconOffsetX = Math.abs(
            (1 - progress) * (startRect.height() - startRect.width()) / 2
        )
        // Maps the untrimmed spring rect, unlike tmpRect, so the icon follows the whole card.
        homeToWindowPositionMap.mapRect(currentCardRect, currentRect)
        // In landscape with a wide target, the card's size comes from the target's own size scaled
        // by iconScale.
        if (isLandscape && targetRect.element.width() > targetRect.element.height()) {
            currentCardRect.apply {
                right = left + targetRect.element.width() * iconScale
                bottom = top + targetRect.element.height() * iconScale
            }
        }
        currentCardRect.apply {
            iconRect.set(left, top + iconOffsetX, right, top + iconOffsetX + width())
        }
        // Uses the full card height in the wide-landscape case and the shorter side otherwise. A
        // 300×500 card gives a 300-tall icon rect.
        val heightInExpandedScreen =
            if (isLandscape && targetRect.element.width() > targetRect.element.height()) {
                currentCardRect.height()
            } else {
                SizeMath.smallerOf(currentCardRect.width(), currentCardRect.height())
            }
        currentCardRect.apply {
            iconRect.set(
                left,
                top,
                right,
                top + heightInExpandedScreen
            )
        }
        // Shifts the icon along the same axis that the window crop trims.
        if (cropHeight) {
            iconRect.apply {
                top += iconOffsetX
                bottom += iconOffsetX
            }
        } else {
            iconRect.apply {
                left += iconOffsetX
                right += iconOffsetX
            }
        }
        iconLeash?.let {
            iconMatrix.setScale(iconScale, iconScale)
            // In landscape on a screen that is not an expanded fold, the spring rect's x and y are
            // swapped. The icon is moved into place, then rotated about its own centre: 90° for
            // seascape, 270° otherwise.
            if (isLandscape && !ScreenUtils.isFoldScreenExpanded()) {
                var dx = currentRect.centerY() - iconRect.centerX()
                val dy = closeWindowRect.height() - currentRect.centerX() - iconRect.centerY()
                val seascape = PagedOrientationHandler.SEASCAPE
                if (orientationHandler == seascape) {
                    dx = closeWindowRect.width() - iconRect.centerX() - currentRect.centerY()
                    val transistionDy = currentRect.centerX() - iconRect.centerY()
                    iconRect.offset(dx, transistionDy)
                    iconMatrix.postTranslate(iconRect.left + assistScrollOffset, iconRect.top)
                    iconMatrix.postRotate(
                        90f,
                        iconRect.centerX(),
                        iconRect.centerY()
                    )
                } else {
                    iconRect.offset(dx, dy)
                    iconMatrix.postTranslate(iconRect.left + assistScrollOffset, iconRect.top)
                    iconMatrix.postRotate(
                        270f,
                        iconRect.centerX(),
                        iconRect.centerY()
                    )
                }
            } else {
                iconMatrix.postTranslate(iconRect.left + assistScrollOffset, iconRect.top)
            }
            // Crops to the whole leash, so only the matrix decides what is visible.
            iconCropRect.set(0, 0, it.width, it.height)
            val radius: Float
            // Without a closing target, the radius comes from the icon rect. Otherwise the window
            // radius is converted into icon space: radius 40 at scale 0.5 with iconScale 2 gives
            // 10.
            if (tmpCornerRadius == -1f || scale == -1f) {
                radius = iconRect.width() / iconInfo[0] * iconInfo[1]
            } else {
                radius = tmpCornerRadius * scale / iconScale
            }
            // After the latch, alpha is no longer written to the icon, so it keeps the last value
            // set.
            if (iconAlphaAlreadyEndTarget.element) {
                tx.forSurface(it).setWindowCrop(iconCropRect).setMatrix(iconMatrix)
                    .setCornerRadius(radius, radiusWeight,
                        cornerHelper.windowVersion
                    )
            } else {
                tx.forSurface(it).setAlpha(iconAlpha).setWindowCrop(iconCropRect)
                    .setMatrix(iconMatrix).setCornerRadius(radius, radiusWeight,
                        cornerHelper.windowVersion
                    )
            }
            // Latches once the icon has been made fully visible, and only with the optimization
            // flag on and closing apps present.
            if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() &&
                hasClosingApps && !iconAlphaAlreadyEndTarget.element && iconAlpha == 1f) {
                iconAlphaAlreadyEndTarget.element = true
            }
        }

        // Disable the input consumer once the closing window is fully transparent.
        if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() && hasClosingApps) {
            // Fires once: the shared Ref flag keeps the disable call from repeating on later
            // frames or in other listeners that hold it.
            if (!isInputConsumerDisable.element && windowAlpha == 0f) {
                isInputConsumerDisable.element = true
                swipeUpHandler.mRecentsAnimationController?.disableInputConsumer()
            }
        }
        // All surface changes for this frame, windows and icon, are applied together in one
        // transaction.
        transformParams.applySurfaceParams(tx)
        // Uses whichever is further along, the spring progress or the handler's current shift, so
        // the flags follow the larger value.
        swipeUpHandler.updateSysUiFlags(
            max(progress, swipeUpHandler.mCurrentShift.value)
        )
    }
}
