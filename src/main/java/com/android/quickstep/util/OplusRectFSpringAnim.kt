/*
 * Moves a window rectangle from a start rect to a target rect using separate springs for centre X,
 * tracked Y and a scale progress that runs from 0 to 1. It can also run blur, drag-scale, an
 * assistant fade-in and a flexible-window animation. Each spring writes its value through a
 * FloatProperty in the companion object, which stores the value in a field and lets onUpdateIfNeed
 * decide whether to rebuild mCurrentRect and notify the update listeners. End callbacks set
 * per-animation ended flags and call maybeOnEnd, which finishes only after start() has run and
 * isEnded() sees all of its flags true. end(), reallyCancel() and the cancel variants each force
 * those flags and notify listeners in their own way. While isReverse is set, frames come from
 * ReverseParams instead of interpolating from start to target.
 */
package com.android.quickstep.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.FloatProperty
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.util.DisplayController
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.util.animation.SpringAnimation
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.anim.AbsLauncherContentAnim
import com.oplus.quickstep.anim.OplusStaggeredWorkspaceAnim
import com.oplus.quickstep.anim.RecentToHomeAnimWindowParam
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.SwipeUpSpringAnim
import com.oplus.systemui.shared.panoramic.AnimationFlag
import java.util.function.Consumer
import kotlin.math.abs
import kotlin.math.withSign

/**
 * Reuses the parent's mCurrentCenterX, mCurrentY, mCurrentScaleProgress, mTracking, rects and
 * listener lists, and overrides its update, end and cancel handling.
 */
open class OplusRectFSpringAnim : RectFSpringAnim {
    companion object {
        private const val TAG = "OplusRectFSpringAnim"
        /**
         * Caps in px per ms on the swipe velocity given to the X and Y springs. adjustVelocityX
         * and adjustVelocityY clamp to these caps and keep the sign.
         */
        private const val DEFAULT_SWIPE_MAX_VELOCITY_X = 18f
        private const val DEFAULT_SWIPE_MAX_VELOCITY_Y = 18f
        /**
         * Lower Y cap, used instead of the default when the device is a tablet and the display was
         * at 90 or 270 degrees when the object was constructed.
         */
        private const val TABLET_HORIZONTAL_SWIPE_MAX_VELOCITY = 16F

        private val mExtras = Bundle()
        const val ANIMATOR_LISTENER_FLAGS_DELAY_SUCCESS_ON_RECENTS_ANIM_RUNNING = 1073741824
        private const val UXENABLE = "uxEnable"
        private const val ACTION_WALLPAPER_SET_THREADUX = "wallpaper.set.animationThreadUx"

        val REVERSE_SPRING_PARAMS = arrayOf(
            floatArrayOf(618.76f, 1.126f),
            floatArrayOf(220f, 1f)
        )

        /**
         * The setter stores the new centre X and then asks for a redraw. onUpdateIfNeed drops that
         * redraw while the Y or scale spring is still running.
         */
        private val OPLUS_RECT_CENTER_X: FloatProperty<OplusRectFSpringAnim> =
            object : FloatProperty<OplusRectFSpringAnim>("rectCenterXSpring") {
                override fun setValue(anim: OplusRectFSpringAnim, centerX: Float) {
                    anim.mCurrentCenterX = centerX
                    anim.onUpdateIfNeed(TYPE.TYPE_X)
                }

                override fun get(`object`: OplusRectFSpringAnim): Float {
                    return `object`.mCurrentCenterX
                }
            }

        /**
         * The Y setter only leads to a redraw once the scale spring has ended.
         */
        private val OPLUS_RECT_Y: FloatProperty<OplusRectFSpringAnim> =
            object : FloatProperty<OplusRectFSpringAnim>("rectYSpring") {
                override fun setValue(anim: OplusRectFSpringAnim, rectY: Float) {
                    anim.mCurrentY = rectY
                    anim.onUpdateIfNeed(TYPE.TYPE_Y)
                }

                override fun get(`object`: OplusRectFSpringAnim): Float {
                    return `object`.mCurrentY
                }
            }

        /**
         * Scale-progress frames always reach onUpdate, so while the scale spring runs it is the
         * one that rebuilds the rect. The value is also mirrored into recentToHomeAnimWindowParam
         * when that is set.
         */
        private val OPLUS_RECT_SCALE_PROGRESS: FloatProperty<OplusRectFSpringAnim> =
            object : FloatProperty<OplusRectFSpringAnim>("rectScaleProgress") {
                override fun setValue(anim: OplusRectFSpringAnim, scaleProgress: Float) {
                    anim.recentToHomeAnimWindowParam?.currentValue = scaleProgress
                    anim.mCurrentScaleProgress = scaleProgress
                    anim.onUpdateIfNeed(TYPE.TYPE_SCALE)
                }

                override fun get(`object`: OplusRectFSpringAnim): Float {
                    return `object`.mCurrentScaleProgress
                }
            }

        /**
         * The blur and drag-scale setters skip onUpdateIfNeed and push their values straight to
         * the launcher content animation, so they never rebuild the rect.
         */
        private val OPLUS_BLUR_SCALE_PROGRESS: FloatProperty<OplusRectFSpringAnim> =
            object : FloatProperty<OplusRectFSpringAnim>("rectBlurProgress") {
                override fun setValue(anim: OplusRectFSpringAnim, blurProgress: Float) {
                    anim.mCurrentBlur = blurProgress
                    anim.upDateBlur(blurProgress)
                }

                override fun get(`object`: OplusRectFSpringAnim): Float {
                    return `object`.mCurrentBlur
                }
            }

        private val OPLUS_DRAG_SCALE_PROGRESS: FloatProperty<OplusRectFSpringAnim> =
            object : FloatProperty<OplusRectFSpringAnim>("rectDragScaleProgress") {
                override fun setValue(anim: OplusRectFSpringAnim, dragScale: Float) {
                    anim.mCurrentDragScale = dragScale
                    anim.upDateScale(dragScale)
                }

                override fun get(`object`: OplusRectFSpringAnim): Float {
                    return `object`.mCurrentDragScale
                }
            }

        /**
         * Maps the 0..1 animator value onto assistant scale 0.9..1 and alpha 0..1. For example,
         * 0.5 gives scale 0.95 and alpha 0.5.
         */
        private fun applyAssistantAnimValue(troubleShootOpenAnim: OplusRectFSpringAnim, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            troubleShootOpenAnim.assistantScale = Utilities.mapRange(value, 0.9f, 1.0f)
            troubleShootOpenAnim.assistantAlpha = Utilities.mapRange(value, 0f, 1f)
            troubleShootOpenAnim.onUpdateIfNeed(TYPE.TYPE_ASSIST)
        }

        @JvmStatic
        private fun markRectXEnded(anim: OplusRectFSpringAnim) {
            LogUtils.d("", TAG, "mRectXAnimEnded = true")
            anim.mRectXAnimEnded = true
            anim.maybeOnEnd()
        }

        @JvmStatic
        private fun markRectYEnded(anim: OplusRectFSpringAnim) {
            LogUtils.d("", TAG, "mRectYAnimEnded = true")
            anim.mRectYAnimEnded = true
            anim.maybeOnEnd()
        }

        /**
         * Sets a flag that isEnded() does not read. The maybeOnEnd call still lets the other flags
         * complete the end.
         */
        @JvmStatic
        private fun markRectBlurEnded(anim: OplusRectFSpringAnim, animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
            anim.mRectBlurAnimEnded = true
            anim.maybeOnEnd()
        }

        @JvmStatic
        private fun markDragScaleEnded(anim: OplusRectFSpringAnim, animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
            anim.mRectDragScaleAnimEnded = true
            anim.maybeOnEnd()
        }

        /**
         * An end callback that arrives while the wrapper still reports running leaves
         * mRectScaleAnimEnded false. The same is true when mRectScaleAnim is null, because null ==
         * false is false. maybeOnEnd is called either way.
         */
        @JvmStatic
        private fun onRectScaleEnd(anim: OplusRectFSpringAnim) {
            LogUtils.i(
                "",
                TAG,
                "mRectScaleAnim end. isRunning?=${anim.mRectScaleAnim?.isRunning()}"
            )
            if (anim.mRectScaleAnim?.isRunning() == false) {
                anim.mRectScaleAnimEnded = true
            }
            anim.maybeOnEnd()
        }

        @JvmStatic
        private fun applyContentProgress(anim: OplusRectFSpringAnim, progress: Float) {
            anim.mDragLayerContentAnim?.update(progress, anim.isReverse)
        }

        /**
         * Does nothing when no content animation is set. Otherwise the reverse-mapped progress is
         * applied on the main executor.
         */
        @JvmStatic
        private fun dispatchContentProgress(anim: OplusRectFSpringAnim, scaleProgress: Float) {
            if (anim.mDragLayerContentAnim != null) {
                anim.switchToMainThread { applyContentProgress(anim, scaleProgress) }
            }
        }

        /**
         * Spring end callbacks are sent through MAIN_EXECUTOR, so the ended flags and maybeOnEnd
         * are written on the main thread.
         */
        @JvmStatic
        private fun postRectXAnimEnd(anim: OplusRectFSpringAnim, animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
            anim.switchToMainThread { markRectXEnded(anim) }
        }

        @JvmStatic
        private fun postRectYAnimEnd(anim: OplusRectFSpringAnim, animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
            anim.switchToMainThread { markRectYEnded(anim) }
        }

        /**
         * By operator precedence this reads as: isCapsule, or (not multi-open and not all recents
         * animations ended). Capsule animations therefore always push the current scale progress
         * to the content animation.
         */
        @JvmStatic
        private fun updateContentAnimFlags(anim: OplusRectFSpringAnim, isReverse: Boolean) {
            if (anim.isCapsule || !OplusAnimManager.getAnimController().isMultiOpen() && !OplusAnimManager.getAnimController().allRecentsAnimationEnd()) {
                anim.mDragLayerContentAnim?.update(anim.mCurrentScaleProgress, isReverse)
            }
        }

        /**
         * Keeps the latest velocity of the scale spring, as reported by its update listener.
         */
        @JvmStatic
        private fun updateScaleVelocity(anim: OplusRectFSpringAnim, animation: DynamicAnimation<*>, value: Float, velocity: Float) {
            anim.scaleAnimVelocity = velocity
        }
    }

    /**
     * Receives blur, scale and progress updates. While it is null, all of those updates are
     * silently dropped.
     */
    private var mDragLayerContentAnim: AbsLauncherContentAnim? = null
    var isReverse: Boolean = false
    /**
     * Upper end of the input range that upDateBlur and upDateScale map onto 1..0 while reversing.
     */
    private var reverseEnd: Float = 0f
    var mRectDragScaleAnimEnded: Boolean = false
    private var mRectDragScaleAnim: SpringAnimation? = null
    var mRectBlurAnimEnded: Boolean = false
    private var mRectBlurAnim: SpringAnimation? = null
    /**
     * Public screen-blur spring. end() and reallyCancel() skip it to its end when they can. Its
     * flag starts true so it never holds back an end.
     */
    var mScreenBlurAnim: SpringAnimation? = null
    var mCurrentScreenBlurAnimEnded: Boolean = true
    var mCurrentScreenBlur: Float = 0f
    /**
     * Set only by initFlexibleWindowAnim. The ended flag starts true, so an animation that was
     * never prepared or started does not block isEnded().
     */
    private var flexibleWindowAnimation: FlexibleWindowAnimatorSet? = null
    private var flexibleWindowAnimListener: FlexibleWindowAnimatorSet.OnAnimationEndListener? = null
    private var flexibleWindowAnimEnded = true
    /**
     * Lower ends of the reverse input ranges for blur and drag scale respectively.
     */
    private var reverseBlurStart: Float = 0f
    private var reverseScaleStart: Float = 0f
    private var mCurrentBlur: Float = 0f

    private var mCurrentDragScale: Float = 0f
    private var withAssistant = false
    private var viewSupportAsync = false
    private var assistantScale = 0f
    private var assistantAlpha = 0f
    private var assistantAnim: ValueAnimator? = null
    var assistantAnimEnded = false
    /**
     * Set by cancel() and reallyCancel(). maybeOnEnd then skips resetting the content animation's
     * reverse-scene state.
     */
    private var isCancel = false
    val isCanceled: Boolean
        get() = isCancel
    /**
     * Chooses the recents-reverse path in cancel() and cancelWithoutEndAnim(). end() and
     * reallyCancel() clear it.
     */
    var hasInterruptFromRecent: Boolean = false
    private var recentToHomeAnimWindowParam: RecentToHomeAnimWindowParam? = null
    private var scaleAnimVelocity = 0f
    /**
     * One pixel expressed as a fraction of the start height. For a height of 2000 this is 0.0005.
     * start() uses it as the minimum visible change and as the velocity factor for the progress
     * springs.
     */
    var miniVisibilityChange: Float = 0f
    var isCapsule = false

    private var isLandscape: Boolean = false

    /**
     * Wrappers built in start(). viewSupportAsync is passed to each one, and start() assigns both
     * X and Y before setting mAnimsStarted.
     */
    private var mRectXAnim: OplusAsyncSwipeUpSpringAnimWrapper? = null
    private var mRectYAnim: OplusAsyncSwipeUpSpringAnimWrapper? = null
    private var mRectScaleAnim: OplusAsyncSpringAnimWrapper? = null
    /**
     * Only read in onUpdate. While it is null, reverse frames leave mCurrentRect unchanged.
     */
    private var mReverseParams: ReverseParams? = null

    /**
     * isLandscape is read once from the display rotation here. Later rotations do not change the Y
     * velocity cap.
     */
    constructor(startRect: RectF, targetRect: RectF, context: Context?, deviceProfile: DeviceProfile?) :
        super(startRect, targetRect, context, deviceProfile) {
        LogUtils.i("", TAG, "mStartRect=$mStartRect, mTargetRect=$mTargetRect")

        assistantScale = 1f
        assistantAlpha = 1f
        miniVisibilityChange = 1 / mStartRect.height()
        mCurrentScreenBlurAnimEnded = true
        flexibleWindowAnimEnded = true
        isLandscape = false
        context?.let {
            val rotation = DisplayController.INSTANCE.get(it).info.rotation
            isLandscape = (Surface.ROTATION_90 == rotation) || (Surface.ROTATION_270 == rotation)
        }
    }

    constructor(
        startRect: RectF,
        targetRect: RectF,
        context: Context?,
        deviceProfile: DeviceProfile?,
        withAssistant: Boolean
    ) : super(startRect, targetRect, context, deviceProfile) {
        LogUtils.i("", TAG, "mStartRect=$mStartRect, mTargetRect=$mTargetRect")
        assistantScale = 1f
        assistantAlpha = 1f
        miniVisibilityChange = 1 / mStartRect.height()
        mCurrentScreenBlurAnimEnded = true
        flexibleWindowAnimEnded = true
        this.withAssistant = withAssistant
        isLandscape = false
        context?.let {
            val rotation = DisplayController.INSTANCE[it].info.rotation
            isLandscape = (Surface.ROTATION_90 == rotation) || (Surface.ROTATION_270 == rotation)
        }
    }

    /**
     * Unlike the other constructors, this one does not read the rotation, so isLandscape stays
     * false and the tablet landscape Y cap never applies.
     */
    constructor(
        startRect: RectF,
        targetRect: RectF,
        context: Context?,
        deviceProfile: DeviceProfile?,
        withAssistant: Boolean,
        viewSupportAsync: Boolean
    ) : super(startRect, targetRect, context, deviceProfile) {
        LogUtils.i("", TAG, "mStartRect=$mStartRect, mTargetRect=$mTargetRect")
        assistantScale = 1f
        assistantAlpha = 1f
        miniVisibilityChange = 1 / mStartRect.height()
        mCurrentScreenBlurAnimEnded = true
        flexibleWindowAnimEnded = true
        this.withAssistant = withAssistant
        this.viewSupportAsync = viewSupportAsync
    }

    /**
     * isCapsule is assigned after super and before start(). It is passed into every spring and
     * forces content updates in updateContentAnimFlags.
     */
    constructor(
        startRect: RectF,
        targetRect: RectF,
        context: Context?,
        isCapsule: Boolean,
        deviceProfile: DeviceProfile?
    ) : super(startRect, targetRect, context, deviceProfile) {
        LogUtils.i("", TAG, "mStartRect=$mStartRect, mTargetRect=$mTargetRect")
        assistantScale = 1f
        assistantAlpha = 1f
        miniVisibilityChange = 1 / mStartRect.height()
        mCurrentScreenBlurAnimEnded = true
        flexibleWindowAnimEnded = true
        isLandscape = false
        context?.let {
            val rotation = DisplayController.INSTANCE[it].info.rotation
            isLandscape = (Surface.ROTATION_90 == rotation) || (Surface.ROTATION_270 == rotation)
        }
        this.isCapsule = isCapsule
    }

    /**
     * Examples: -25 becomes -18, and 12 stays 12.
     */
    private fun adjustVelocityX(velocityX: Float): Float {
        return if (abs(velocityX) < DEFAULT_SWIPE_MAX_VELOCITY_X) velocityX else
            DEFAULT_SWIPE_MAX_VELOCITY_X.withSign(velocityX)
    }

    /**
     * On a landscape tablet, 17 becomes 16 and -10 stays -10. Elsewhere the cap is 18.
     */
    private fun adjustVelocityY(velocityY: Float): Float {
        val maxVelocityY =
            if (AppFeatureUtils.isTablet() && isLandscape)
                TABLET_HORIZONTAL_SWIPE_MAX_VELOCITY
            else
                DEFAULT_SWIPE_MAX_VELOCITY_Y

        return if (abs(velocityY) < maxVelocityY) velocityY else
            maxVelocityY.withSign(velocityY)
    }

    /**
     * Posts the runnable, so the work runs on a later main-thread turn even when the caller is
     * already on the main thread.
     */
    private fun switchToMainThread(runnable: Runnable) {
        Executors.MAIN_EXECUTOR.execute(runnable)
    }

    /**
     * Builds all springs from the release velocity, starts X, Y, scale, the assistant animation
     * and any prepared flexible-window animation, then marks the animation started and notifies
     * the nullable animator listeners.
     */
    open fun start(velocityPxPerMs: PointF) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "start: velocity=$velocityPxPerMs, isLandscape=$isLandscape")
        }

        val listener = DynamicAnimation.OnAnimationEndListener { animation, cancel, value, endVelocity ->
            postRectXAnimEnd(this, animation, cancel, value, endVelocity)
        }
        val yEndListener = DynamicAnimation.OnAnimationEndListener { animation, cancel, value, endVelocity ->
            postRectYAnimEnd(this, animation, cancel, value, endVelocity)
        }
        // The clamped px-per-ms velocity is multiplied by 1000 to get px per second. The X spring
        // is retargeted to the target centre right away.
        mRectXAnim = OplusAsyncSwipeUpSpringAnimWrapper(
            SwipeUpSpringAnim(this, OPLUS_RECT_CENTER_X, mCurrentCenterX,
                mTargetRect.centerX(), adjustVelocityX(velocityPxPerMs.x) * 1000f, 1f,
                listener, 0, true, isCapsule,
                viewSupportAsync),
            viewSupportAsync
        )
        mRectXAnim?.updatePosition(mCurrentCenterX, mTargetRect.centerX())

        val yTarget = getTrackedYFromRect(mTargetRect)
        // The fourth argument grows with speed: 0.1 + |v|*0.9/20000. For example, 10 px/ms gives
        // 10000 px/s, so the value is 0.1 + 0.45 = 0.55. At the 18 px/ms cap it is 0.91.
        mRectYAnim = OplusAsyncSwipeUpSpringAnimWrapper(
            SwipeUpSpringAnim(this, OPLUS_RECT_Y, mCurrentY, yTarget,
                adjustVelocityY(velocityPxPerMs.y) * 1000f, (0.1f + (abs(
                    adjustVelocityY(velocityPxPerMs.y) * 1000f
                ) * 0.9f) / (20000.0f)),
                yEndListener, 1, false, isCapsule,
                viewSupportAsync),
            viewSupportAsync
        )
        mRectYAnim?.updatePosition(mCurrentY, yTarget)
        // For example, a start height of 2000 gives 0.0005. A negative height gives a negative
        // value, which the check below replaces with 0.002.
        var minimumBlurValue = miniVisibilityChange
        // Fall back to a small positive step when the start rect has no usable height.
        if (minimumBlurValue <= 0f) {
            LogUtils.i("", TAG, "Get minimum visible change less than 0, $minimumBlurValue, ${mStartRect.height()}")
            minimumBlurValue = 0.002f
        }
        // The start velocity is the Y velocity times the step. For example, 4 px/ms with a step of
        // 0.0005 gives 0.002. The end callback goes through the main executor before the running
        // check in onRectScaleEnd.
        val scaleAnim = SpringAnimation(this, OPLUS_RECT_SCALE_PROGRESS)
            .setSpring(SwipeUpSpringAnim.initSpringForce(1f, 2, isCapsule, false))
            .setStartVelocity(velocityPxPerMs.y * minimumBlurValue)
            .setMinimumVisibleChange(minimumBlurValue)
            .addEndListener { _, _, _, _ -> switchToMainThread { onRectScaleEnd(this) } }
        mRectScaleAnim = OplusAsyncSpringAnimWrapper(scaleAnim, viewSupportAsync)
        mRectScaleAnim?.addOnUpdateListener { animation, value, velocity -> updateScaleVelocity(this, animation, value, velocity) }
        // The blur and drag-scale springs are built and given end listeners here, but this method
        // does not start them.
        mRectBlurAnim = SpringAnimation(this, OPLUS_BLUR_SCALE_PROGRESS)
            .setSpring(SwipeUpSpringAnim.initSpringForce(1f, 3, isCapsule, false))
            .setStartVelocity(velocityPxPerMs.y * minimumBlurValue)
            .setMinimumVisibleChange(minimumBlurValue)
        mRectBlurAnim?.addEndListener { animation, canceled, value, velocity ->
            markRectBlurEnded(this, animation, canceled, value, velocity)
        }
        mRectDragScaleAnim = SpringAnimation(this, OPLUS_DRAG_SCALE_PROGRESS)
            .setSpring(SwipeUpSpringAnim.initSpringForce(1f, 4, isCapsule, false))
            .setStartVelocity(velocityPxPerMs.y * minimumBlurValue)
            .setMinimumVisibleChange(minimumBlurValue)
        mRectDragScaleAnim?.addEndListener { animation, canceled, value, velocity ->
            markDragScaleEnded(this, animation, canceled, value, velocity)
        }

        // Without an assistant the flag is set true at once, so isEnded() does not wait for an
        // animator that never exists.
        if (withAssistant) {
            createAssistantScreenEnterAnim()
        } else {
            assistantAnimEnded = true
        }

        mRectXAnim?.start()
        mRectYAnim?.start()
        mRectScaleAnim?.start()

        assistantAnim?.start()

        // Only starts when initFlexibleWindowAnim ran before start(). The flag then stays false
        // until that animation's end listener fires.
        flexibleWindowAnimation?.let {
            flexibleWindowAnimEnded = false
            it.start(false)
        }
        // Set after the animations are started. maybeOnEnd ignores all end callbacks until this
        // flag is true.
        mAnimsStarted = true
        for (idx in mAnimatorListeners.indices) {
            val listener = mAnimatorListeners[idx]
            (listener as? NullableAnimatorListener)?.onAnimationStart(null)
        }
    }

    /**
     * Asks the panorama runner to prepare an animator set and its end listener. When prepareAnim
     * returns null, the earlier values are kept. The added listener marks the flexible animation
     * ended and rechecks the end.
     */
    fun initFlexibleWindowAnim(animScene: AnimationFlag, flexibleApp: Array<RemoteAnimationTargetCompat>?, applier: SurfaceTransactionApplier? = null)  {
        val pair = PanoramaUtil.getPanoramaAnimRunner().prepareAnim(flexibleApp, animScene, applier)
        if (pair != null) {
            flexibleWindowAnimation = pair.first as FlexibleWindowAnimatorSet?
            flexibleWindowAnimListener = pair.second as FlexibleWindowAnimatorSet.OnAnimationEndListener?
        }
        flexibleWindowAnimation?.addAnimEndListener(object : FlexibleWindowAnimatorSet.OnAnimationEndListener {
            override fun onAnimationEnd(animation: FlexibleWindowAnimatorSet, cancel: Boolean) {
                LogUtils.i(TAG, "flexible window anim ended.")
                flexibleWindowAnimEnded = true
                maybeOnEnd()
            }
        })
    }

    /**
     * Forward blur is passed through unchanged. In reverse, mCurrentBlur is mapped linearly from
     * [reverseBlurStart, reverseEnd] onto [1, 0]. For example, with a start of 0.2 and an end of
     * 1, a value of 0.6 becomes 0.5.
     */
    fun upDateBlur(value: Float) {
        if (!isReverse) {
            mDragLayerContentAnim?.updateBlur(value)
        } else {
            val blurMapped = Utilities.mapToRange(mCurrentBlur, reverseBlurStart, reverseEnd, 1f, 0f, Interpolators.LINEAR)
            mDragLayerContentAnim?.updateBlur(blurMapped)
        }
    }

    /**
     * The same mapping as upDateBlur, using reverseScaleStart as the lower end.
     */
    fun upDateScale(value: Float) {
        if (!isReverse) {
            mDragLayerContentAnim?.updateScale(value)
        } else {
            val dragScaleMapped = Utilities.mapToRange(mCurrentDragScale, reverseScaleStart, reverseEnd, 1f, 0f, Interpolators.LINEAR)
            mDragLayerContentAnim?.updateScale(dragScaleMapped)
        }
    }

    /**
     * Does nothing once every tracked flag is true. The rect is only rebuilt when update listeners
     * exist, then all listeners receive it along with the assistant values.
     */
    override fun onUpdate() {
        if (isEnded()) {
            return
        }
        if (mOnUpdateListeners.isNotEmpty()) {
            // Copied to a local so the posted lambda uses this frame's direction even if isReverse
            // changes before it runs.
            val isReverse = this.isReverse
            if (!isReverse) {
                // Linear interpolation, start + p*(target - start). For example, p = 0.25 with
                // widths 1000 and 200 gives 800.
                val width = Utilities.mapRange(
                    mCurrentScaleProgress,
                    mStartRect.width(),
                    mTargetRect.width()
                )
                val height = Utilities.mapRange(
                    mCurrentScaleProgress,
                    mStartRect.height(),
                    mTargetRect.height()
                )
                val halfWidth = width / 2

                // Posted on every rebuilt frame, so content updates trail the rect by one
                // main-thread turn.
                switchToMainThread { updateContentAnimFlags(this, isReverse) }
                // mTracking sets what mCurrentY means: 0 is the top edge, 1 is the centre and 2 is
                // the bottom edge. For example, with tracking 1, Y = 500 and height 800, the rect
                // runs from 100 to 900.
                when (mTracking) {
                    0 -> {
                        mCurrentRect.set(
                            mCurrentCenterX - halfWidth, mCurrentY,
                            mCurrentCenterX + halfWidth, mCurrentY + height
                        )
                    }
                    1 -> {
                        val halfHeight = height / 2
                        mCurrentRect.set(
                            mCurrentCenterX - halfWidth, mCurrentY - halfHeight,
                            mCurrentCenterX + halfWidth, mCurrentY + halfHeight
                        )
                    }
                    2 -> mCurrentRect.set(
                        mCurrentCenterX - halfWidth,
                        mCurrentY - height,
                        mCurrentCenterX + halfWidth,
                        mCurrentY
                    )
                }
            } else {
                // Reverse frames interpolate between the ReverseParams rects instead. The mapped
                // progress is then forwarded to the content animation on the main thread.
                mReverseParams?.getNextFrameRectF(
                    mTracking, mCurrentScaleProgress, mCurrentRect
                ) { progress: Float -> dispatchContentProgress(this, progress) }
            }
        }
        doOnUpdate()
    }

    override fun doOnUpdate() {
        for (updateListener in mOnUpdateListeners) {
            updateListener.onUpdate(
                mCurrentRect, mCurrentScaleProgress, assistantScale,
                assistantAlpha
            )
        }
    }

    /**
     * Runs the local cleanup only after start() and only when every tracked flag is true. It
     * clears isReverse, resets the reverse-scene state unless the animation was canceled, and
     * hands the flexible listener the cancel state before the parent's end handling.
     */
    override fun maybeOnEnd() {
        if (mAnimsStarted && isEnded()) {
            isReverse = false
            if (!isCancel) {
                mDragLayerContentAnim?.setReverseSceneState(false)
            }
            flexibleWindowAnimListener?.onAnimationEnd(flexibleWindowAnimation!!, isCancel)
        }
        super.maybeOnEnd()
    }

    /**
     * Stops everything where it stands, unlike end(), which jumps to the final values. Listeners
     * get onCancel(false), every flag is forced true and maybeOnEnd finishes with isCancel set.
     */
    fun reallyCancel() {
        LogUtils.i(TAG, "reallyCancel")
        isCancel = true
        if (mAnimsStarted) {
            val listenerCount = mOnUpdateListeners.size
            for (i in 0 until listenerCount) {
                mOnUpdateListeners[i].onCancel(false)
            }
            mRectXAnim?.cancel()
            mRectYAnim?.cancel()
            // Retargets the scale spring to its current progress before canceling, so it does not
            // jump toward 1.
            mRectScaleAnim?.animateToFinalPosition(mCurrentScaleProgress)
            mRectScaleAnim?.cancel()
            if(mRectBlurAnim?.canSkipToEnd()==true){
                mRectBlurAnim?.skipToEnd()
            }
            if(mRectDragScaleAnim?.canSkipToEnd()==true){
                mRectDragScaleAnim?.skipToEnd()
            }
            if(mScreenBlurAnim?.canSkipToEnd()==true){
                mScreenBlurAnim?.skipToEnd()
            }
            assistantAnim?.end()
            flexibleWindowAnimation?.let { it.end() }
        }
        // Flags are forced even when start() never ran. maybeOnEnd still waits for mAnimsStarted.
        mRectXAnimEnded = true
        mRectYAnimEnded = true
        mRectScaleAnimEnded = true
        mRectBlurAnimEnded = true
        mRectDragScaleAnimEnded = true
        assistantAnimEnded = true
        flexibleWindowAnimEnded = true
        hasInterruptFromRecent = false
        mCurrentScreenBlurAnimEnded = true
        maybeOnEnd()
    }

    /**
     * Marks the cancel first so maybeOnEnd skips the reverse-scene reset. The recents-interrupt
     * case adds listener notifications before the parent cancel.
     */
    override fun cancel() {
        isCancel = true
        if (hasInterruptFromRecent) {
            cancelInRecentReverseInterrupt()
        } else {
            super.cancel()
        }
    }

    /**
     * Each update listener hears interruptInRecentReverse and then onCancel, but only if the
     * springs have started. The parent cancel runs in both cases.
     */
    private fun cancelInRecentReverseInterrupt() {
        if (mAnimsStarted) {
            mOnUpdateListeners.forEach {
                it.interruptInRecentReverse()
                it.onCancel()
            }
        }
        super.cancel()
    }

    /**
     * Skips each animation to its final value where possible, then forces every flag true and
     * calls maybeOnEnd. Before start(), only the flags change, and maybeOnEnd does nothing because
     * mAnimsStarted is false.
     */
    override fun end() {
        if (mAnimsStarted) {
            mRectXAnim!!.end()
            mRectYAnim!!.end()
            if (mRectScaleAnim?.canSkipToEnd() == true) {
                mRectScaleAnim?.skipToEnd()
            }
            if (mRectBlurAnim?.canSkipToEnd() == true) {
                mRectBlurAnim?.skipToEnd()
            }
            if (mRectDragScaleAnim?.canSkipToEnd() == true) {
                mRectDragScaleAnim?.skipToEnd()
            }
            if (mScreenBlurAnim?.canSkipToEnd() == true) {
                mScreenBlurAnim?.skipToEnd()
            }
            assistantAnim?.end()
            flexibleWindowAnimation?.let { it.end() }
        } else {
            LogUtils.i("", TAG, "end: mAnimsStarted = false")
        }
        mRectXAnimEnded = true
        mRectYAnimEnded = true
        mRectScaleAnimEnded = true
        mRectBlurAnimEnded = true
        mRectDragScaleAnimEnded = true
        assistantAnimEnded = true
        flexibleWindowAnimEnded = true
        hasInterruptFromRecent = false
        mCurrentScreenBlurAnimEnded = true
        maybeOnEnd()
    }

    /**
     * In the recents-interrupt case this only notifies listeners and reports the end itself: the
     * springs keep running, and mAleardyNotifyAnimEnd records that the end was already sent. If
     * the animation has not started, nothing happens and the interrupt flag stays set.
     */
    override fun cancelWithoutEndAnim() {
        DualBoolLogHelper.log("cancelWithoutEndAnim: hasInterruptFromRecent = ", hasInterruptFromRecent, ", mAnimsStarted = ", mAnimsStarted, TAG)
        if (hasInterruptFromRecent) {
            if (mAnimsStarted) {
                mOnUpdateListeners.forEach {
                    it.interruptInRecentReverse()
                }
                mAleardyNotifyAnimEnd = true
                setCanRelease(true)
                mAnimatorListeners.forEach {
                    (it as? NullableAnimatorListener)?.onAnimationEnd(null)
                }
                hasInterruptFromRecent = false
            }
        } else {
            super.cancel()
        }
    }

    /**
     * Retargets only when the target has moved, so repeated calls with the same rect leave the
     * springs alone. The Y target edge follows the same mTracking meaning as onUpdate.
     */
    override fun onTargetPositionChanged() {
        if (mRectXAnim?.targetPosition != mTargetRect.centerX()) {
            mRectXAnim?.updatePosition(mCurrentCenterX, mTargetRect.centerX())
        }
        val rectYAnim = mRectYAnim
        if (rectYAnim != null) {
            when (mTracking) {
                0 -> {
                    if (rectYAnim.targetPosition != mTargetRect.top) {
                        rectYAnim.updatePosition(mCurrentY, mTargetRect.top)
                    }
                }
                1 -> {
                    if (rectYAnim.targetPosition != mTargetRect.centerY()) {
                        rectYAnim.updatePosition(mCurrentY, mTargetRect.centerY())
                    }
                }
                2 -> {
                    if (rectYAnim.targetPosition != mTargetRect.bottom) {
                        rectYAnim.updatePosition(mCurrentY, mTargetRect.bottom)
                    }
                }
            }
        }
    }

    /**
     * The speed level is clamped to 0..1 and used to pick the interpolator and duration. On end,
     * scale and alpha snap to 1 and the flag completes that part of the end check.
     */
    private fun createAssistantScreenEnterAnim() {
        assistantAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            val speedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            interpolator = OplusStaggeredWorkspaceAnim.ANIMATION_INTERPOLATORS[speedLevel]
            duration = OplusStaggeredWorkspaceAnim.ANIMATION_DURATION_MS[speedLevel].toLong()
            addUpdateListener { animation -> applyAssistantAnimValue(this@OplusRectFSpringAnim, animation) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    assistantScale = 1.0F
                    assistantAlpha = 1.0F
                    assistantAnimEnded = true
                    maybeOnEnd()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * The blur and drag-scale flags are not part of this check, so those springs can still be
     * running when the animation ends.
     */
    override fun isEnded(): Boolean {
        return mRectXAnimEnded && mRectYAnimEnded && mRectScaleAnimEnded && assistantAnimEnded && flexibleWindowAnimEnded
    }

    fun setLauncherContentAnim(launcherContentAnim: AbsLauncherContentAnim?) {
        LogUtils.i("", TAG, "setLauncherContentAnim: $launcherContentAnim.")
        mDragLayerContentAnim = launcherContentAnim
    }

    /**
     * Only logs the reverse state. It computes nothing.
     */
    fun computeNextFrameAnimValue() {
        DebugLogUtils.logFlag("computeNextFrameAnimValue, isReverse = ", "MultiAppLaunchInterrupt", isReverse)
    }

    fun copyContentParamFromOpenAnim(openParam: AbsLauncherContentAnim.LauncherContentAnimParam?) {
        LogUtils.i("MultiAppLaunchInterrupt", "copyContentParamFromOpenAnim, openParam = $openParam")
        mDragLayerContentAnim?.copyFromLastParam(openParam)
    }

    /**
     * Without updateImmediately only the rect is stored. The running springs keep their old
     * targets until onTargetPositionChanged is called.
     */
    fun updateTargetRect(targetRect: RectF, updateImmediately: Boolean = false) {
        mTargetRect.set(targetRect)
        if (updateImmediately) {
            LogUtils.i("", TAG, "updateTargetRect: mTargetRect == ${mTargetRect.toShortString()}")
            onTargetPositionChanged()
        }
    }

    /**
     * Cancels only the blur and drag-scale springs. Their end listeners then set their flags and
     * call maybeOnEnd.
     */
    fun cancelLauncherContentAnim() {
        LogUtils.i("", TAG,  "cancelLauncherContentAnim()")
        mRectDragScaleAnim?.let {
            if (it.isRunning) it.cancel()
        }
        mRectBlurAnim?.let {
            if (it.isRunning) it.cancel()
        }
    }

    /**
     * Holds the endpoints for a reverse run. Progress between reverseStart and reverseEnd moves
     * the rect from startRectF back to endRectF.
     */
    class ReverseParams {
        var startRectF: RectF = RectF()
        var endRectF: RectF = RectF()
        var reverseEnd: Float = 0f
        var startY: Float = 0f
        var endY: Float = 0f
        fun getNextFrameRectF(tracking: Int, progress: Float, rect: RectF, viewUpdate: Consumer<Float>) {
            // For example, with reverseStart 0.2 and reverseEnd 1, progress 0.2 maps to 1, which
            // gives startRectF, and progress 1 maps to 0, which gives endRectF. Progress 0.6 lands
            // halfway between them.
            val mappedProgress = Utilities.mapToRange(progress, reverseStart, reverseEnd, 1f, 0f, Interpolators.LINEAR)
            val x: Float = Utilities.mapRange(mappedProgress, endRectF.centerX(), startRectF.centerX())
            val y: Float = Utilities.mapRange(mappedProgress, endY, startY)
            val width: Float = Utilities.mapRange(mappedProgress, endRectF.width(), startRectF.width())
            val height: Float = Utilities.mapRange(mappedProgress, endRectF.height(), startRectF.height())
            val halfWidth: Float = width / 2
            when (tracking) {
                0 -> rect.set(x - halfWidth, y, x + halfWidth, y + height)
                1 -> {
                    val halfHeight: Float = height / 2
                    rect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
                }
                2 -> rect.set(x - halfWidth, y - height, x + halfWidth, y)
            }
            // Receives the mapped 1..0 value, not the raw progress.
            viewUpdate.accept(mappedProgress)
        }

        var reverseStart: Float = 0f
    }

    /**
     * Shown code passes TYPE_X, TYPE_Y, TYPE_SCALE and TYPE_ASSIST to onUpdateIfNeed. Any other
     * entry falls into its else branch and always redraws.
     */
    enum class TYPE {
        TYPE_X, TYPE_Y, TYPE_SCALE, TYPE_ASSIST, TYPE_BLUR, TYPE_DRAG_SCALE, TYPE_DRAG_ALPHA
    }

    // Assistant, X and Y updates only redraw once the animations driving the rect before them have ended.
    fun onUpdateIfNeed(type: TYPE) {
        // TYPE_SCALE always redraws. For example, while the scale spring runs, X and Y frames only
        // store their values, and the next scale frame uses them.
        when (type) {
            TYPE.TYPE_ASSIST -> {
                if (!mRectXAnimEnded || !mRectYAnimEnded || !mRectScaleAnimEnded) {
                    return
                }
            }
            TYPE.TYPE_X -> {
                if (!mRectYAnimEnded || !mRectScaleAnimEnded) {
                    return
                }
            }
            TYPE.TYPE_Y -> if (!mRectScaleAnimEnded) {
                return
            }
            else -> {
            }
        }
        onUpdate()
    }
}
