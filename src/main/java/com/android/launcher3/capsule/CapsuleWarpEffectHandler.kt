/*
 * Tilts and warps an app surface during a capsule window animation and drives a blur on a separate
 * container layer. init must run first. It derives the end rotation and its sign from the start
 * and target rects and the fling velocity, records a cutoff at two thirds of the window height,
 * and creates a container layer placed relative to the app leash. Each frame,
 * updateWindowWrapEffect and updateBlurSurface map progress onto rotation, skew, warp and blur
 * radius using that shared state. release removes the layer again.
 */
package com.android.launcher3.capsule

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.SurfaceControl

import com.android.common.config.ScreenInfo
import com.android.launcher3.Utilities
import com.android.launcher3.Utilities.mapToRange
import com.android.launcher3.anim.Interpolators
import com.oplus.animation.BezierWarpParamsHelper
import com.oplus.basecommon.log.LogUtils

import java.util.Arrays

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.withSign

class CapsuleWarpEffectHandler {
    private val TAG = "CapsuleWarpEffectHandler"

    private val BLUR_SURFACE_NAME = "blur_leash_for_capsule"

    /**
     * Container layer created by init and removed by release; whether it is set is what
     * isInitialized reports.
     */
    private var mBlurSurfaceControl: SurfaceControl? = null
    /**
     * Stays 0 until init runs, so updateWindowWrapEffect then yields no rotation, skew or warp.
     */
    private var mTargetRotation: Float = 0f
    /**
     * Two thirds of the window height once init runs. While it is still 0, updateWindowWrapEffect
     * returns early for any rect whose bottom is above 0.
     */
    private var mScreenHeight = 0f
    private var mSign = 1

    /**
     * Twelve two-value rows, passed unchanged to BezierWarpParamsHelper.build, which runs lazily
     * on the first warp update.
     */
    private val warpParamsOffsetArray = arrayOf(
        floatArrayOf(0.5f, 0f),
        floatArrayOf(-0.5f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(-1f, 0f),
        floatArrayOf(-0.5f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(0f, 0f),
        floatArrayOf(-0.5f, 0f),
        floatArrayOf(-1f, 0f),
    )

    private val bezierWarpParamsHelper by lazy {
        BezierWarpParamsHelper().build(warpParamsOffsetArray)
    }

    private fun calculateEndRotationAndSign(
        startRect: RectF, targetRect: RectF, velocityPxPerMs: PointF): Pair<Float, Int> {
        val deltaX = startRect.centerX() - targetRect.centerX()
        // 预估最后的落点
        val screenWidth = ScreenInfo.getWindowBounds().centerX()
        // A deltaX of exactly 0 takes sign -1.
        val sign = if (deltaX > 0) 1 else -1
        // The tilt before scaling is 25 degrees with the opposite sign: -25 when the start is
        // right of the target.
        val targetEndRotation = sign * -1 * 25f

        // Clamps the horizontal velocity to ±20 px/ms, keeping its direction.
        val velocity = when (abs(velocityPxPerMs.x) < 20) {
            true -> velocityPxPerMs.x
            false -> 20f.withSign(velocityPxPerMs.x)
        }

        // 速度超过20px/ms只做阈值处理
        var extraX = 0f
        // Example: deltaX 300 and velocity 14 px/ms give 14000, mapped linearly from 8000..20000
        // onto 0..300, so extraX is 150; speeds up to 8 add nothing.
        if (abs(velocity) > 8) {
            val mapVelocity = abs(velocity) * 1000
            val absLimitDelta = abs(deltaX)
            // 移动速度小于8， 映射到0，移动速度大于20的等同于小于20的效果，速度在8-20内部做线性映射
            extraX = mapToRange(mapVelocity, 8000f, 20000f, 0f,
                absLimitDelta, Interpolators.LINEAR)
        }
        // Divides by the window bounds' centre x. Continuing the example with a centre of 540, the
        // ratio is 450/540 ≈ 0.83 and the end rotation about -20.8 degrees.
        val ratio = min((abs(deltaX) + extraX) / screenWidth, 1f)
        val toDegress = targetEndRotation * ratio

        LogUtils.i(TAG, "calculateEndRotationAndSign: velocity=$velocity, " +
                "extraX=$extraX, deltaX=$deltaX, startRect=$startRect, targetRect=$targetRect, " +
                "targetEndRotationRatio=${ratio}, targetEndRotation=${toDegress} sign=$sign")
        return Pair(toDegress, sign)
    }

    fun init(parentSurface: SurfaceControl, appLeash: SurfaceControl,
             startRect: RectF, targetRect: RectF, velocity: PointF) {
        mScreenHeight = ScreenInfo.getWindowBounds().height() * (2 / 3f)
        val pair = calculateEndRotationAndSign(startRect, targetRect, velocity)
        mTargetRotation = pair.first
        mSign = pair.second
        // Any earlier handle is released before a new hidden container layer is built under
        // parentSurface.
        mBlurSurfaceControl?.release()
        mBlurSurfaceControl = SurfaceControl.Builder()
            .setName(BLUR_SURFACE_NAME).setContainerLayer().setHidden(true)
           .setParent(parentSurface).build()
        val transaction = SurfaceControl.Transaction()
        LogUtils.i(TAG, "initBlurSurface: blurSurfaceControl setRelativeLayer, target=$appLeash")
        // Shown in the same transaction that places it 100 layers above appLeash, relative to it.
        transaction.show(mBlurSurfaceControl)
            .setRelativeLayer(mBlurSurfaceControl, appLeash, 100).apply()
    }

    fun isInitialized(): Boolean  = mBlurSurfaceControl != null

    fun release() {
        LogUtils.i(TAG, "release")
        mBlurSurfaceControl?.let {
            // Removed from the hierarchy before its handle is released; clearing the field makes a
            // second release do nothing.
            SurfaceControl.Transaction().remove(it).apply()
            it.release()
            mBlurSurfaceControl = null
        }
    }

    fun updateBlurSurface(transaction: SurfaceControl.Transaction, progress: Float, toRadius: Float) {
        // Progress 0..1 maps onto a blur radius of 0..toRadius through the WARPPARAM interpolator.
        val blurRadius = mapToRange(progress, 0.0f, 1f, 0f,
            toRadius, Interpolators.WARPPARAM)
        // The caller's transaction is applied here, and only when the blur layer exists.
        mBlurSurfaceControl?.let{
            CapsuleAnimationHelper.setBackgroundMirrorBlur(transaction, it, blurRadius, 1f)
            transaction.apply()
        }
    }

    fun updateWindowWrapEffect(progress: Float, currentRect: RectF, appLeash: SurfaceControl,
                               matrix: Matrix, transaction: SurfaceControl.Transaction) {
        // Once the rect's bottom passes two thirds of the window height, nothing is updated for
        // that frame.
        if (currentRect.bottom > mScreenHeight) return
        var skewXRatio = 1f
        val RATIO_RANGE = 0.7f
        var coefficient = Utilities.boundToRange(progress, 0.0f, 1.0f)
        // Skew ramps in over the first 70% of progress: progress 0.35 gives skewXRatio 0.5, and
        // from 0.7 on it stays 1.
        if (coefficient < RATIO_RANGE) {
            skewXRatio = coefficient / RATIO_RANGE
        }
        // Rotation grows linearly from 0 to mTargetRotation. With a target of -20 and progress
        // 0.35 it is -7 degrees, giving a ratio of about -0.078 and a skewX of about 0.039.
        val rotation = Utilities.mapRange(coefficient, 0f, mTargetRotation)
        val ratio = rotation / 90f
        val skewX = -1f * ratio * skewXRatio
        // rotation
        matrix.postRotate(rotation, currentRect.centerX(), currentRect.centerY())
        matrix.postSkew(skewX, 0f)

        // Warp grows with both tilt and progress: in the example, 0.078 × 3.5 ≈ 0.27, and times
        // 0.35 that gives about 0.095.
        val baseValue = abs(ratio) * 3.5f
        val warpAmount = coefficient * baseValue
        val warpParams = bezierWarpParamsHelper.generateWarpedRectangle(warpAmount, mSign)
        val targetArray = FloatArray(warpParams.size)
        // Copied element by element into a fresh FloatArray, which is what setWarpEffect receives.
        for (index in warpParams.indices) {
            targetArray[index] = warpParams[index]
        }
        // The platform transaction is wrapped so the warp is queued on it; this method does not
        // apply it.
        val transactionWrapper = com.oplus.wrapper.view.SurfaceControl.Transaction(transaction)
        transactionWrapper.setWarpEffect(appLeash, true, targetArray)

        LogUtils.d(TAG, "updateWindowWrapEffect: warpParams=${Arrays.toString(warpParams)} " +
                "warpAmount=$warpAmount, currentRect=$currentRect, skewProgress=$skewXRatio " +
                "rotation=$rotation, ratio=$ratio, currentSkewX=$skewX")
    }
}
