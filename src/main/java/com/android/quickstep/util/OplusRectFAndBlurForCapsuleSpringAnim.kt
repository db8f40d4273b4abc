/*
 * Extends OplusRectFSpringAnim with a second spring that drives a screen-blur value for capsule
 * animations. When start runs with isCapsule set and a warp controller present, it builds a
 * SpringAnimation on OPLUS_SCREEN_BLUR_PROGRESS. Each step stores mCurrentScreenBlur, passes the
 * value to the controller's blur radius through a shared SurfaceControl.Transaction, and calls
 * onUpdate. isEnded requires both the base animation and this blur spring to be done. The blur end
 * listener calls maybeOnEnd so ending can be re-checked. setWarpEffectController must run before
 * start for the blur spring to be created.
 */
package com.android.quickstep.util

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.FloatProperty
import android.view.SurfaceControl
import com.android.launcher3.DeviceProfile
import com.android.launcher3.capsule.OplusBackToCapsuleManager
import com.android.quickstep.util.animation.SpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SwipeUpSpringAnim

open class OplusRectFAndBlurForCapsuleSpringAnim : OplusRectFSpringAnim {
    private var warpEffectAnimController: OplusBackToCapsuleManager.WarpEffectAnimController? = null
    /**
     * One transaction is reused for every blur update on this instance.
     */
    private val transaction = SurfaceControl.Transaction()
    companion object {
        private const val TAG = "OplusRectFAndBlurForCapsuleSpringAnim"
        // This property is how the spring reads and writes the blur. setValue also pushes each new
        // value out through updateScreenBlur.
        private val OPLUS_SCREEN_BLUR_PROGRESS: FloatProperty<OplusRectFAndBlurForCapsuleSpringAnim> =
            object : FloatProperty<OplusRectFAndBlurForCapsuleSpringAnim>("screenblurprogress") {
                override fun get(anim: OplusRectFAndBlurForCapsuleSpringAnim): Float {
                    return anim.mCurrentScreenBlur
                }

                override fun setValue(
                    anim : OplusRectFAndBlurForCapsuleSpringAnim, value: Float) {
                    anim.mCurrentScreenBlur = value
                    anim.updateScreenBlur(value)
                }
            }
    }

    constructor(startRect: RectF, targetRect: RectF, context: Context, deviceProfile: DeviceProfile) : super(
        startRect,
        targetRect,
        context,
        deviceProfile
    )
    
    constructor(startRect: RectF, targetRect: RectF, context: Context, deviceProfile: DeviceProfile, withAssistant: Boolean, viewSupportAsync: Boolean) : super(
        startRect,
        targetRect,
        context,
        deviceProfile,
        withAssistant, 
        viewSupportAsync
    )

    constructor(startRect: RectF, targetRect: RectF, context: Context, deviceProfile: DeviceProfile, withAssistant: Boolean) : super(
        startRect,
        targetRect,
        context,
        deviceProfile, 
        withAssistant
    )

    constructor(startRect: RectF, targetRect: RectF, context: Context, isCapsule: Boolean, deviceProfile: DeviceProfile) : super(
        startRect,
        targetRect,
        context,
        isCapsule,
        deviceProfile
    )

    override fun isEnded(): Boolean {
        // Both conditions must hold, so the whole animation only counts as ended once the blur
        // spring has also finished.
        return super.isEnded() && mCurrentScreenBlurAnimEnded
    }

    fun setWarpEffectController(warpEffectAnimController: OplusBackToCapsuleManager.WarpEffectAnimController?) {
        this.warpEffectAnimController = warpEffectAnimController
    }

    override fun start(velocityPxPerMs: PointF) {
        super.start(velocityPxPerMs)
        // Without a capsule or a controller, no blur spring is built and only the base animation
        // runs.
        if (isCapsule && warpEffectAnimController != null) {
            // The start velocity is the y velocity scaled by miniVisibilityChange. For example, 2
            // px/ms with a minimum change of 0.01 gives 0.02.
            mScreenBlurAnim = SpringAnimation(this, OPLUS_SCREEN_BLUR_PROGRESS)
                .setSpring(SwipeUpSpringAnim.initSpringForce(1f,
                    5,
                    isCapsule,
                    false))
                .setStartVelocity(velocityPxPerMs.y * miniVisibilityChange)
                .setMinimumVisibleChange(miniVisibilityChange)
                .addEndListener { _, canceled, value, velocity ->
                    LogUtils.i("", TAG, "mScreenBlurAnim end. isRunning?=${mScreenBlurAnim?.isRunning}")
                    // The canceled flag is ignored, so a canceled spring is also marked ended.
                    mCurrentScreenBlurAnimEnded = true
                    maybeOnEnd()
                }
            // Cleared after the spring is built and before it starts, so isEnded stays false while
            // the blur runs.
            mCurrentScreenBlurAnimEnded = false
            mScreenBlurAnim?.start()
        }
    }

    fun updateScreenBlur(value: Float) {
        // With a null controller, no blur is applied, but onUpdate still runs.
        warpEffectAnimController?.updateBlurSurfaceRadius(transaction, value)
        onUpdate()
    }
}
