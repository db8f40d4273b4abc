/*
 * Builds and applies animations for wallpaper blur, mirror blur, icon blur and zoom-out on an
 * OplusDepthController. Each of the three nested AbsAnimation subclasses pairs one FloatProperty,
 * which reads the controller's current value and writes it back without animation, with a fixed
 * type number. Public methods set up the AnimInfo (spring or not, scene flag, strategy), call
 * buildAnimation, then return the result only if it is the animation class the caller asked for,
 * and null otherwise. WallpaperBlurAnim serves both wallpaper and mirror blur, so every path that
 * uses it first sets mirrorBlurScene. Mirror paths can also attach a listener that moves the
 * controller's mirror scale along with the blur.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.FloatProperty
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.oplus.basecommon.log.LogUtils

/**
 * A helper class to manage launcher animation
 */
class DepthAnimImpl(private val mDepthController: OplusDepthController) {

    companion object {
        const val TAG = "DepthAnimImpl"

        /**
         * Animation frames write straight into the controller's depth through the non-animating
         * setter, so the animator is the only thing driving the value while it runs.
         */
        private val ZOOM_OUT: FloatProperty<OplusDepthController> =
            object : FloatProperty<OplusDepthController>("ZOOM_OUT") {
                override fun get(depthController: OplusDepthController): Float {
                    return depthController.currentDepth
                }

                override fun setValue(depthController: OplusDepthController, value: Float) {
                    depthController.setDepthWithoutAnim(value)
                }
            }

        private val BLUR: FloatProperty<OplusDepthController> =
            object : FloatProperty<OplusDepthController>("BLUR") {
                override fun get(depthController: OplusDepthController): Float {
                    return depthController.currentBlur
                }

                override fun setValue(depthController: OplusDepthController, value: Float) {
                    depthController.setBlurWithoutAnim(value)
                }
            }

        private val ICON_BLUR: FloatProperty<OplusDepthController> =
            object : FloatProperty<OplusDepthController>("ICON_BLUR") {
                override fun get(depthController: OplusDepthController): Float {
                    return depthController.currentIconBlur
                }

                override fun setValue(depthController: OplusDepthController, value: Float) {
                    depthController.setIconBlurWithoutAnim(value)
                }
            }

        /**
         * Reads the same currentBlur as BLUR; the only difference is the extra true passed to
         * setBlurWithoutAnim, so wallpaper and mirror blur animate one shared value.
         */
        private val MIRROR_BLUR: FloatProperty<OplusDepthController> =
            object : FloatProperty<OplusDepthController>("MIRROR_BLUR") {
                override fun get(depthController: OplusDepthController): Float {
                    return depthController.currentBlur
                }

                override fun setValue(depthController: OplusDepthController, value: Float) {
                    depthController.setBlurWithoutAnim(value, true)
                }
            }
    }

    /**
     * One instance of each kind is kept for the life of this object and reused by every call, so
     * whatever AbsAnimation tracks, such as running animations or hand-follow flags, carries over
     * between calls.
     */
    private val mWallpaperBlurAnim = WallpaperBlurAnim(mDepthController)
    private val mIconBlurAnim = IconBlurAnim(mDepthController)
    private val mZoomOutAnim = ZoomOutAnim(mDepthController)

    class WallpaperBlurAnim(depthController: OplusDepthController) :
        AbsAnimation<OplusDepthController>(depthController) {

        // The floatProperty getter reads this flag on each access, so it must be set before
        // buildAnimation or setValueWithoutAnim; a leftover value from an earlier mirror call
        // would otherwise send wallpaper blur through MIRROR_BLUR.
        var mirrorBlurScene = false

        override val floatProperty: FloatProperty<OplusDepthController> get() {
            return if (mirrorBlurScene) MIRROR_BLUR else BLUR
        }

        // Each subclass returns a different constant here: 4, 8 and 16.
        override val type: Int get() {
            return 4
        }

    }

    class IconBlurAnim(depthController: OplusDepthController) :
        AbsAnimation<OplusDepthController>(depthController) {
        override val floatProperty: FloatProperty<OplusDepthController> get() {
            return ICON_BLUR
        }

        override val type: Int get() {
            return 8
        }
    }

    class ZoomOutAnim(depthController: OplusDepthController) :
        AbsAnimation<OplusDepthController>(depthController) {
        override val floatProperty: FloatProperty<OplusDepthController> get() {
            return ZOOM_OUT
        }

        override val type: Int get() {
            return 16
        }
    }

    fun clearIconBlurHandFollowFlag(clearedScene: AbsAnimation.HandFollowScene?) {
        mIconBlurAnim.clearHandFollowFlag(clearedScene)
    }

    fun clearWallpaperBlurHandFollowFlag(clearedScene: AbsAnimation.HandFollowScene?) {
        mWallpaperBlurAnim.clearHandFollowFlag(clearedScene)
    }

    fun createIconBlurAnim(animInfo: AnimInfo): Animator? {
        // The info is forced to non-spring, and a result that is not an Animator is dropped as
        // null rather than failing.
        val animation = mIconBlurAnim.buildAnimation(animInfo.setSpring(false))
        return if (animation is Animator) animation else null
    }

    fun createIconBlurHandFollowAnim(animInfo: AnimInfo): HandFollowSpringAnimProxy? {
        // Both this method and the spring variant below force spring mode; which of the two
        // returns non-null depends only on the object buildAnimation hands back.
        val animation = mIconBlurAnim.buildAnimation(animInfo.setSpring(true))
        return if (animation is HandFollowSpringAnimProxy) animation else null
    }

    fun createIconBlurSpringAnim(animInfo: AnimInfo): SpringAnimation? {
        val animation = mIconBlurAnim.buildAnimation(animInfo.setSpring(true))
        return if (animation is SpringAnimation) animation else null
    }

    fun createMirrorBlurAnim(animInfo: AnimInfo, scaleRange: FloatArray): Animator? {
        // Forced non-spring, so the result is expected to be a ValueAnimator, which gets the
        // fraction-based scale listener. If the result is null, the listener helper only logs a
        // warning.
        mWallpaperBlurAnim.mirrorBlurScene = true
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo.setSpring(false))
        val animator: Animator? = if (animation is Animator) animation else null
        addMirrorScaleUpdateListener(animator, scaleRange)
        return animator
    }

    fun createMirrorBlurSpringAnim(animInfo: AnimInfo): SpringAnimation? {
        mWallpaperBlurAnim.mirrorBlurScene = true
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo.setSpring(true))
        return if (animation is SpringAnimation) animation else null
    }

    fun createWallpaperBlurAnim(animInfo: AnimInfo): Animator? {
        mWallpaperBlurAnim.mirrorBlurScene = false
        // Unlike the other creators, the caller's spring setting is passed through unchanged. If
        // it produces a non-Animator, the result is null.
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo)
        return if (animation is Animator) animation else null
    }

    fun createWallpaperBlurHandFollowAnim(animInfo: AnimInfo): HandFollowSpringAnimProxy? {
        mWallpaperBlurAnim.mirrorBlurScene = false
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo.setSpring(true))
        return if (animation is HandFollowSpringAnimProxy) animation else null
    }

    fun createWallpaperBlurSpringAnim(animInfo: AnimInfo): SpringAnimation? {
        mWallpaperBlurAnim.mirrorBlurScene = false
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo.setSpring(true))
        return if (animation is SpringAnimation) animation else null
    }

    fun createZoomOutAnim(animInfo: AnimInfo): Animator? {
        val animation = mZoomOutAnim.buildAnimation(animInfo.setSpring(false))
        return if (animation is Animator) animation else null
    }

    fun ismWallpaperBlurAnimRunning(): Boolean {
        return mWallpaperBlurAnim.hasRunningAnim()
    }

    /**
     * Per-call setters default to scene flag 128; the state-switch methods below use 2 instead.
     */
    fun setIconBlurWithoutAnim(value: Float, sceneFlag: Int = 128) {
        mIconBlurAnim.setValueWithoutAnim(value, sceneFlag)
    }

    fun setMirrorBlurWithoutAnim(value: Float, sceneFlag: Int = 128) {
        mWallpaperBlurAnim.mirrorBlurScene = true
        mWallpaperBlurAnim.setValueWithoutAnim(value, sceneFlag)
    }

    fun setWallpaperBlurWithoutAnim(value: Float, sceneFlag: Int = 128) {
        mWallpaperBlurAnim.mirrorBlurScene = false
        mWallpaperBlurAnim.setValueWithoutAnim(value, sceneFlag)
    }

    fun setZoomOutWithoutAnim(value: Float, sceneFlag: Int = 128) {
        mZoomOutAnim.setValueWithoutAnim(value, sceneFlag)
    }

    /**
     * Switch and animate launcher mirror blur
     */
    fun stateSwitchForMirrorBlur(
        animate: Boolean,
        endValue: Float,
        scaleRange: FloatArray?
    ): Animator? {
        mWallpaperBlurAnim.mirrorBlurScene = true
        var animation: Animator? = null
        // With no animation, the blur jumps to endValue and the method returns before any scale
        // listener is attached, so mirror scale is left as it is.
        if (!animate) {
            mWallpaperBlurAnim.setValueWithoutAnim(endValue, 2)
            return null
        } else {
            // The animation starts from the controller's live blur rather than a cached value, so
            // a switch begun mid-animation continues from where the blur currently is.
            val animInfo = AnimInfo(
                mDepthController.currentBlur, endValue
            ).setSceneFlag(2)
                .setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
            val result = mWallpaperBlurAnim.buildAnimation(animInfo)
            if (result is Animator) animation = result
        }
        // No AnimInfo is passed here, so if the result were a SpringAnimation it would map against
        // the default 0 to 1 range.
        addMirrorScaleUpdateListener(animation, scaleRange)
        return animation
    }

    /**
     * Switch and animate launcher wallpaper blur
     */
    fun stateSwitchForWallpaperBlur(animate: Boolean, endValue: Float): Animator? {
        // Reset here so that an earlier mirror call cannot leave this path writing through
        // MIRROR_BLUR.
        mWallpaperBlurAnim.mirrorBlurScene = false
        var animation: Animator? = null
        if (!animate) {
            mWallpaperBlurAnim.setValueWithoutAnim(endValue, 2)
        } else {
            val animInfo = AnimInfo(
                mDepthController.currentBlur, endValue
            ).setSceneFlag(2)
                .setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
            val result = mWallpaperBlurAnim.buildAnimation(animInfo)
            if (result is Animator) animation = result
        }
        return animation
    }

    /**
     * Switch and animate launcher zoom out
     */
    fun stateSwitchForZoomOut(animate: Boolean, endValue: Float): Animator? {
        var animation: Animator? = null
        if (!animate) {
            mZoomOutAnim.setValueWithoutAnim(endValue, 2)
        } else {
            // Starts from the controller's current depth, the same value the ZOOM_OUT property
            // reads.
            val animInfo = AnimInfo(
                mDepthController.currentDepth, endValue
            ).setSceneFlag(2)
                .setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
            val result = mZoomOutAnim.buildAnimation(animInfo)
            if (result is Animator) animation = result
        }
        return animation
    }

    private fun addMirrorScaleUpdateListener(
        anim: Any?,
        scaleRange: FloatArray?,
        animInfo: AnimInfo? = null
    ) {
        // Index 0 is the start scale and index 1 the end scale. A null or shorter array skips
        // scale handling entirely.
        if (scaleRange != null && scaleRange.size >= 2) {
            // The comparison is exact float equality, so an end scale that differs only slightly
            // still attaches a listener.
            if (mDepthController.mirrorScale == scaleRange[1]) { // No need to do animation
                LogUtils.d(
                    TAG,
                    "addUpdateListenerForMirrorScale, current mirrorScale is the animation final mirror scale, no need to do animation"
                )
                return
            }
            if (anim is ValueAnimator) {
                // Maps the animator's fraction linearly onto the scale range. For example, a
                // fraction of 0.25 with the range [1.0, 0.9] gives 1.0 + 0.25 × (0.9 − 1.0) =
                // 0.975.
                anim.addUpdateListener { animation ->
                    val valueRange = Utilities.mapRange(
                        animation.animatedFraction, scaleRange[0], scaleRange[1]
                    )
                    mDepthController.updateMirrorScaleValue(valueRange)
                }
            } else if (anim is SpringAnimation) {
                // A spring reports raw values rather than a fraction, so each value is mapped from
                // the AnimInfo's start and end onto the scale range. For example, start 0, end 10
                // and value 5 with the range [1.0, 0.9] gives 0.95. Without an AnimInfo, the
                // source range defaults to 0 to 1.
                anim.addUpdateListener { _, value, _ ->
                    val valueRange = Utilities.mapToRange(
                        value,
                        animInfo?.startValue ?: 0.0f,
                        animInfo?.endValue ?: 1.0f,
                        scaleRange[0],
                        scaleRange[1],
                        Interpolators.LINEAR
                    )
                    mDepthController.updateMirrorScaleValue(valueRange)
                }
            } else {
                // Any other type, including null, gets no listener and is only logged.
                LogUtils.w(TAG, "addMirrorScaleUpdateListener Unsupported animation type: $anim")
            }
        }
    }

    /**
     * Unlike the single-argument overload, this one attaches the scale listener and passes
     * animInfo, so spring values are normalized against that info's start and end values.
     */
    fun createMirrorBlurSpringAnim(
        animInfo: AnimInfo,
        scaleRange: FloatArray
    ): SpringAnimation? {
        mWallpaperBlurAnim.mirrorBlurScene = true
        val animation = mWallpaperBlurAnim.buildAnimation(animInfo.setSpring(true))
        val springAnimation: SpringAnimation? =
            if (animation is SpringAnimation) animation else null
        addMirrorScaleUpdateListener(springAnimation, scaleRange, animInfo)
        return springAnimation
    }
}
