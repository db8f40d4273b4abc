/*
 * Computes the per-frame window geometry for the capsule animation: start and target rects, crop,
 * corner radius, scale, translation and alpha. Most values come from
 * CapsuleAnimationUtil.getCapsuleMergeAnimParam(), with a fallback when a field is missing, zero
 * or empty. Callers pass a progress in 0..1 together with a CapsuleWindowAnimationParams, and the
 * results of calCropRect, calCornerRadius, calWindowScale, calWindowTranslation and
 * calTransformMatrix are combined into one transform for each frame. calNonClosingWindowTransform
 * instead gives a fixed transform for the other targets. Each instance also holds a Config with
 * blur and radius helpers, a State of volatile flags, and a way to send a state bundle to
 * SystemUI.
 */
package com.android.launcher3.capsule

import android.app.Activity
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceControl
import com.android.common.LauncherApplication
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.util.SplitScreenBounds
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.graphics.OplusBlurManager
import com.oplus.graphics.OplusBlurParam
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.systemui.shared.system.CapsuleAnimationUtil
import com.oplus.wrapper.util.MathUtils

/**
 * 胶囊动画辅助类
 * 负责管理胶囊动画的状态、配置和工具方法
 */
class CapsuleAnimationHelper(private val activity: Activity?) {

    companion object {
        private const val TAG = "CapsuleAnimationHelper"
        fun calStartCornerWeight(): Float {
            // A weight of zero counts as unset, so it falls back to 2.0 just like a missing param.
            return CapsuleAnimationUtil.getCapsuleMergeAnimParam()?.weight?.takeIf { it != 0.0f } ?: 2.0f
        }

        fun calStartCropRect(defaultRect: RectF): RectF {
            // Both branches build a new RectF, so callers can change the result without touching
            // the merge param or defaultRect.
            return CapsuleAnimationUtil.getCapsuleMergeAnimParam()?.cropRect
                ?.takeIf { !it.isEmpty }?.let { RectF(it) } ?: RectF(defaultRect)
        }

        fun calStartRect(defaultRect: RectF): RectF {
            // A non-empty merge rect is returned directly, without the copy that calStartCropRect
            // makes; only the fallback is a new RectF.
            return CapsuleAnimationUtil.getCapsuleMergeAnimParam()?.rectF?.takeIf { !it.isEmpty } ?: RectF(defaultRect)
        }

        /**
         * In portrait the crop spans the full window width. Its height is the full window height
         * on tablets; on phones it is the width scaled by the target aspect, e.g. a 200×400 target
         * with right 1080 gives a height of 2160. In landscape the crop spans windowRect.right by
         * the full height.
         */
        fun calTargetCropRect(targetRect: RectF, windowRect: RectF, orientationPortrait: Boolean): RectF {
            if (orientationPortrait) {
                val targetRectWidth = windowRect.width()
                val height = if (ScreenUtils.isTablet()) {
                    windowRect.height()
                } else {
                    val scaleRadio = targetRect.height() / targetRect.width()
                    // Uses windowRect.right, which equals the width only when the window's left
                    // edge is 0.
                    windowRect.right * scaleRadio
                } // 宽为全屏宽，高为全屏宽对应比例
                return RectF(
                    0f,
                    0f,
                    targetRectWidth,
                    height
                )
            } else {
                return RectF(0f, 0f, windowRect.right, windowRect.height())
            }
        }

        /**
         * Zero fields count as unset, so the radius defaults to 0 and the scale to 1.
         */
        fun getInitContentStartRadiusAndScale(): Pair<Float, Float> {
            val radius = CapsuleAnimationUtil.getCapsuleMergeAnimParam()
                ?.contentRadius?.takeIf { it != 0f } ?: 0f
            val scale = CapsuleAnimationUtil.getCapsuleMergeAnimParam()
                ?.contentScale?.takeIf { it != 0f } ?: 1f
            return Pair(radius, scale)
        }

        /**
         * Both values move linearly from their start values at progress 0 to radius 0 and scale 1
         * at progress 1. For example, start radius 40 and scale 0.8 at progress 0.5 give radius 20
         * and scale 0.9.
         */
        fun calContentRadiusAndScale(
            progress: Float, startContentRadius: Float, startScale: Float
        ): Pair<Float, Float> {
            val radius = Utilities.mapToRange(
                progress, 0f, 1f, startContentRadius, 0f, Interpolators.LINEAR
            )

            val scaleProgress = Utilities.mapToRange(
                progress, 0f, 1f, startScale, 1f, Interpolators.LINEAR
            )

            return Pair(radius, scaleProgress)
        }

        fun calWindowAlpha(progress: Float): Float {
            val capsuleStartAlpha = CapsuleAnimationUtil.getCapsuleMergeAnimParam()
                ?.alpha?.takeIf { it != 0f } ?: 1f
            // The window stays fully opaque until progress 0.98, then fades linearly from the
            // capsule's start alpha to 0 over the last 2%, clamped to 0..1. For example, a start
            // alpha of 1 at progress 0.99 gives 0.5.
            return if (progress >= 0.98f) Utilities.boundToRange(
                Utilities.mapToRange(
                    progress, 0.98f, 1f, capsuleStartAlpha, 0f, Interpolators.LINEAR
                ), 0f, 1f
            ) else 1f
        }

        fun calCropRect(
            progress: Float,
            params: CapsuleWindowAnimator.CapsuleWindowAnimationParams
        ): Rect {
            val interpolator = CapsuleAnimationConstant.Animation.CAPSULE_CROP_INTERPOLATOR
            // The crop holds at the start rect for the first 90% of the animation. The last 10% is
            // remapped to 0..1 and passed through CAPSULE_CROP_INTERPOLATOR, so progress 0.95
            // gives a cropProgress of 0.5 before interpolation.
            val cropProgress = if (progress < 0.9f) {
                0f
            } else {
                Utilities.mapToRange(progress, 0.9f, 1f, 0f, 1f, Interpolators.LINEAR)
            }
            val rect = Rect()
            val left = Utilities.mapToRange(
                cropProgress, 0f, 1f, params.startCropRect.left, params.targetCropRect.left, interpolator
            )
            val right = Utilities.mapToRange(
                cropProgress, 0f, 1f, params.startCropRect.right, params.targetCropRect.right, interpolator
            )
            val top = Utilities.mapToRange(
                cropProgress, 0f, 1f, params.startCropRect.top, params.targetCropRect.top, interpolator
            )
            val bottom = Utilities.mapToRange(
                cropProgress, 0f, 1f,
                params.startCropRect.bottom, params.targetCropRect.bottom, interpolator
            )
            // toInt truncates toward zero, so fractional edges are dropped rather than rounded.
            rect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
            return rect
        }

        /**
         * Linear in the raw progress, with no extra interpolator, unlike the crop.
         */
        fun calCornerRadius(
            progress: Float, calcParams: CapsuleWindowAnimator.CapsuleWindowAnimationParams
        ): Float = MathUtils.lerp(
            calcParams.startCornerRadius, calcParams.targetCornerRadius, progress
        )

        /**
         * The scale is applied about the origin first and the translation after it, so transPoint
         * is in on-screen pixels after scaling.
         */
        fun calTransformMatrix(scale: Float, transPoint: PointF): Matrix {
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate(transPoint.x, transPoint.y)
            return matrix
        }

        /**
         * Scale is measured along the animation axis, width in portrait and height in landscape. A
         * current width of 540 against a close width of 1080 gives 0.5.
         */
        fun calWindowScale(
            currentWindowRect: RectF, closeWindowRect: RectF, orientationPortrait: Boolean
        ): Float = if (orientationPortrait) {
            currentWindowRect.width() / closeWindowRect.width()
        } else {
            currentWindowRect.height() / closeWindowRect.height()
        }

        /**
         * 计算窗口平移值，考虑分屏时的偏移
         * @param cropRect 当前裁剪的矩形区域
         * @param scale 当前缩放比例
         * @param handlerParams 动画处理参数，用于获取设备配置和屏幕旋转信息，可为空
         * @return 计算得到的窗口平移坐标点
         */
        fun calWindowTranslation(
            currentWindowRect: RectF,
            calcParams: CapsuleWindowAnimator.CapsuleWindowAnimationParams,
            position: Point,
            cropRect: Rect,
            scale: Float,
            handlerParams: CapsuleAnimationController.CapsuleAnimationHandlerParams? = null
        ): PointF {
            val result = PointF()
            val orientationPortrait = calcParams.orientationPortrait
            // The crop offset is multiplied by scale because the crop is in unscaled window pixels
            // while the translation applies after scaling. Only the cropped axis shifts: top in
            // portrait, left in landscape.
            val (cropTranslateX, cropTranslateY) =
                if (orientationPortrait) {
                    0f to (cropRect.top * scale)
                } else {
                    (cropRect.left * scale) to 0f
                }
            // Shifts the close rect's origin onto the current rect, adds the target position, then
            // removes the scaled crop offset. For example, current left 100, close left 0,
            // position 0, crop left 20 and scale 0.5 give x = 90.
            result.x = currentWindowRect.left - calcParams.closeWindowRect.left + position.x - cropTranslateX
            result.y = currentWindowRect.top - calcParams.closeWindowRect.top + position.y - cropTranslateY
            // Without handlerParams the base translation is returned unchanged.
            handlerParams?.let {
                val deviceProfile = handlerParams.deviceProfile
                val config = deviceProfile.config()
                val context = handlerParams.context
                val displayRotation = handlerParams.deviceState.rotationTouchHelper.displayRotation
                // Only in multi-window mode, when the launcher is not on the first screen, is one
                // axis replaced by an absolute value; the other axis keeps its base value.
                if (config.isMultiWindowMode && !SplitScreenBounds.INSTANCE.isLauncherOnFirstScreen(context, true)) {
                    // A vertical bar layout at ROTATION_90 corrects x; every other case corrects
                    // y. Each correction subtracts available size plus system window size minus
                    // insets minus close-window size along that axis.
                    if (config.isVerticalBarLayout && displayRotation == Surface.ROTATION_90) {
                        result.x = (currentWindowRect.left
                                - (config.availableWidthPx
                                + config.systemWindowRect.width() - config.insets.width()
                                - calcParams.closeWindowRect.width()))
                    } else {
                        result.y = (currentWindowRect.top
                                - (config.availableHeightPx + config.systemWindowRect.height()
                                - config.insets.height() - calcParams.closeWindowRect.height()))
                    }
                }
            }
            return result
        }

        fun calNonClosingWindowTransform(
            target: RemoteAnimationTargetCompat,
            params: CapsuleWindowAnimator.CapsuleWindowAnimationParams
        ): CapsuleWindowAnimator.CapsuleWindowAnimationParams {
            val matrix = Matrix()
            val cropRect = Rect()
            // Targets with localBounds are translated to that rect's top-left and cropped to it.
            // Otherwise the target position is used, with the screen-space bounds moved to the
            // origin as the crop.
            if (target.localBounds != null) {
                val rect = target.localBounds
                matrix.setTranslate(rect.left.toFloat(), rect.top.toFloat())
                cropRect.set(rect)
            } else {
                matrix.setTranslate(target.position.x.toFloat(), target.position.y.toFloat())
                cropRect.set(target.screenSpaceBounds)
                cropRect.offsetTo(0, 0)
            }
            // Corner radius 0 and alpha 1 are forced; every other field is carried over from
            // params by copy.
            return params.copy(
                transformMatrix = matrix,
                transformCornerRadius = 0f,
                transformCropRect = cropRect,
                transformWindowAlpha = 1f,
            )
        }

        /**
         * Returns false without using the transaction when the transaction is null or the surface
         * is null or invalid. Any Throwable from the blur calls is logged and also turns into
         * false, so true means only that the blur call finished without throwing.
         */
        fun setBackgroundMirrorBlur(
            transaction: SurfaceControl.Transaction?, surfaceControl: SurfaceControl?,
            startBlur: Float, mirrorScale: Float,
        ): Boolean {
            if (transaction == null) {
                LogUtils.i(TAG, "setBackgroundMirrorBlur: transaction is null, skip")
                return false
            }
            if (surfaceControl == null || !surfaceControl.isValid) {
                LogUtils.d(TAG, "setBackgroundMirrorBlur: surfaceControl is null or invalid, skip")
                return false
            }
            try {
                val blurParam = OplusBlurParam().apply {
                    setBlurType(5)
                    setMirrorParams(2, mirrorScale)
                }
                // startBlur is truncated to an integer radius.
                OplusBlurManager.setBackgroundBlurRadius(transaction,
                    surfaceControl, startBlur.toInt(), blurParam)
                return true
            } catch (e: Throwable) {
                LogUtils.w(TAG, "setBackgroundMirrorBlur failed: ${e.message}, surfaceControl=$surfaceControl")
                return false
            }
        }
    }

    val config = Config()
    val state: State = State()

    inner class Config {
        var isAppSupportCapsule = false

        // 各种常量
        val animation = CapsuleAnimationConstant.Animation
        val pinOperation = CapsuleAnimationConstant.PinOperation
        val bundleKeys = CapsuleAnimationConstant.BundleKeys
        val state = CapsuleAnimationConstant.State
        val api = CapsuleAnimationConstant.Api
        val feature = CapsuleAnimationConstant.Feature

        // Returns a (radius, scale) pair. Without a merge animation it uses fixed values: 400 and
        // 0.9, or 0 and 1 for predictive back. With a merge animation it prefers
        // CapsuleManager.currentBlur when its radius is above 0, and otherwise the initial pair
        // from the merge params.
        fun getContinueBlur(isPredictBack: Boolean = false): Pair<Float, Float> {
            val isMergeAnim = CapsuleAnimationUtil.isCapsuleMergeAnim()
            if (!isMergeAnim) {
                val startRadius = if (isPredictBack) 0f else 400f
                val scale = if (isPredictBack) 1.0f else 0.9f
                return startRadius to scale
            }
            val capsuleMergeAnimState = CapsuleManager.currentBlur
            val calculateInitParam = getInitContentStartRadiusAndScale()
            val radiusAndScale = if (capsuleMergeAnimState.first > 0f) {
                capsuleMergeAnimState
            } else {
                calculateInitParam
            }
            LogUtils.d(TAG, "getContinueBlur capsuleBlur=$capsuleMergeAnimState, " +
                    "mergeBlur=$calculateInitParam, result=$radiusAndScale")
            return radiusAndScale
        }

        // Returns the start radius (the merge param radius, or the system window corner when that
        // is zero or missing) and the target radius rescaled into close-window units. For example,
        // portrait with close width 1080, target radius 24 and target width 540 gives 48.
        fun getStartAndTargetCornerRadius(
            activity: Activity?, orientationPortrait: Boolean, targetRect: RectF, closeWindowRect: RectF
        ): Pair<Float, Float> {
            val systemRadius = LauncherRemoteAnimUtil.getWindowCorner(activity, true)
            val startRadius = CapsuleAnimationUtil.getCapsuleMergeAnimParam()
                ?.radius?.takeIf { it != 0f } ?: systemRadius
            // With no activity, the target radius falls back to half the system corner radius.
            val targetRadius = activity?.resources?.getDimensionPixelSize(R.dimen.target_window_radius_for_capsule)
                ?.toFloat() ?: (systemRadius / 2)
            // The target radius is rescaled into close-window units. Each branch divides by the
            // target size along its animation axis.
            val cornerRadius = if (orientationPortrait) { // 竖屏按关闭窗口宽度换算圆角
                (closeWindowRect.width() * targetRadius) / targetRect.width()
            } else { // 横屏按关闭窗口高度换算圆角
                (closeWindowRect.height() * targetRadius) / targetRect.height()
            }
            return startRadius to cornerRadius
        }

        // True, meaning the animation runs along the vertical axis, unless the device is a tablet
        // in wide size.
        val isOrientationPortrait: Boolean
            get() = !ScreenUtils.isTabletInWideSize() // 是否纵向动画

        // All three conditions must hold; a pinned capsule never uses the new warp effect.
        fun isSupportNewWarpEffect(isPinCapsule: Boolean): Boolean =
            LauncherAnimConfig.isLevelAOrAPlus &&
                !isPinCapsule && CapsuleManager.setWarpEffectMethod != null
    }

    /**
     * 状态类
     */
    class State {
        @Volatile
        var isToCapsuleAnim: Boolean = false

        @Volatile
        var isToRapidCapsule: Boolean = false

        @Volatile
        var pinParam: CapsuleAnimationController.PinCapsuleParam? = null

        override fun toString(): String = "State(isToCapsuleAnim=$isToCapsuleAnim, " +
                "isToRapidCapsule=$isToRapidCapsule, pinParam=$pinParam)"
    }

    /**
     * 通知胶囊动画状态变化
     */
    fun notifyCapsuleAnimatorState(state: Int) {
        // Sends the state under the "state" key. The CPU async UX hint is set to 1 only around the
        // SystemUI call and reset to 0 afterwards.
        val bundle = Bundle()
        bundle.putInt("state", state)
        LauncherBooster.cpu.setAsyncUx(1)
        SystemUiProxy.INSTANCE.get(
            LauncherApplication.getAppContext()
        ).notifyAppTransition(bundle)
        LauncherBooster.cpu.setAsyncUx(0)
    }
}
