/*
 * Animates a rectangle from a start rect to a target rect by driving one progress value toward 1,
 * using a spring when AppFeatureUtils.isSupportSpringAnimationAppStart is set and a timed
 * ObjectAnimator otherwise. Each progress write goes through RECT_PROGRESS or
 * RECT_PROGRESS_NO_SPRING into update(), which rebuilds mCurrentRect and passes it, the progress,
 * the crop flag and the transition param to the OnUpdateListener. Callers should set the update
 * listener and transition param before start(). Animator listeners receive start, end and cancel
 * callbacks, always with a null animator. TransitionAnimatorListener fans animator callbacks out
 * to its adapters on the main thread and drops callbacks whose animator is null.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.util.FloatProperty
import android.util.Log
import com.android.common.LauncherApplication
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.systemui.shared.system.AppTransitionParam
import com.oplus.animation.DynamicAnimation
import com.oplus.animation.FloatPropertyCompat
import com.oplus.animation.SpringAnimation
import com.oplus.animation.SpringForce

/**
 * mProgress is both the starting progress and the live value; both animation paths run it from its
 * current value up to 1.
 */
class AppTransitionSpringAnim(startRect: RectF, targetRect: RectF, deviceProfile: DeviceProfile, private var mIsOpening: Boolean, private var mProgress: Float) {
    private var mAppTransitionParam: AppTransitionParam? = null
    /**
     * True when the orientation handler chosen in init is PORTRAIT; it is passed unchanged to
     * every onUpdate call.
     */
    private var mCropHeight: Boolean
    private var mCurrentRect: RectF = RectF()
    /**
     * mStartY and mEndY hold the tracked edge or center from getTrackedYFromRect, not the rects'
     * tops.
     */
    private var mEndY: Float
    private val mListeners by lazy {
        ArrayList<Animator.AnimatorListener>()
    }
    private var mRectSpringAnim: SpringAnimation? = null
    private var mStartRect: RectF
    private var mStartY: Float
    private var mTargetRect: RectF
    // 0 tracks the top edge, 1 the vertical center, 2 the bottom edge
    private var mTracking: Int = 1
    private var mUpdateListener: OnUpdateListener? = null
    private var mValueAnimator: ObjectAnimator? = null

    /**
     * Interpolates width, height, center X and the tracked Y by mProgress, then anchors the height
     * on the tracked Y. With tracking 0, Y 100 and height 300, the rect spans 100 to 400; with
     * tracking 2 it spans -200 to 100.
     */
    private fun calculateCurrentRect(rectF: RectF) {
        val mapRange = Utilities.mapRange(mProgress, mStartRect.width(), mTargetRect.width())
        val mapRange2 = Utilities.mapRange(mProgress, mStartRect.height(), mTargetRect.height())
        val centerX = Utilities.mapRange(mProgress, mStartRect.centerX(), mTargetRect.centerX())
        val mapRange3 = Utilities.mapRange(mProgress, mStartY, mEndY)
        val width = centerX - mapRange / 2.0f
        val width2 = centerX + mapRange / 2.0f
        when (mTracking) {
            0 -> rectF.set(width, mapRange3, width2, mapRange2 + mapRange3)
            1 -> {
                val f = mapRange2 / 2.0f
                rectF.set(width, mapRange3 - f, width2, mapRange3 + f)
            }
            2 -> rectF.set(width, mapRange3 - mapRange2, width2, mapRange3)
        }
    }

    /**
     * One pixel of the larger height in progress units; with a larger height of 2000 this gives
     * 0.0005, so the spring settles once a step moves the height by less than a pixel.
     */
    private fun getMinimumVisibleChange(): Float {
        return 1.0f / Math.max(mStartRect.height(), mTargetRect.height())
    }

    private fun getTrackedYFromRect(rect: RectF): Float {
        return when (mTracking) {
            0 -> rect.top
            2 -> rect.bottom
            else -> rect.centerY()
        }
    }

    private fun initSpringForce(): SpringForce {
        var currentScale = 1.0f
        // Clamped to 0 or 1 because it indexes the two-row SPRING_PARAMS table.
        val boundedVal = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
        // A zero scale leaves currentScale at 1, so the stiffness division never divides by zero;
        // start() then jumps straight to the end.
        if (AppLaunchAnimSpeedHandler.sDurationScale != 0.0f) {
            // Stiffness is divided by the square of the scale, so a scale of 2 gives 618.76 / 4 ≈
            // 154.7 and a spring that settles about twice as slowly.
            var springDurationScale = AppLaunchAnimSpeedHandler.sDurationScale * AppLaunchAnimSpeedHandler.sDurationScale
            if (FeatureOption.isRLMDevice && !PlatformLevelUtils.isHighLevelAnimation(LauncherApplication.getAppContext())) {
                // On this branch the scale is first multiplied by 0.6, so a scale of 1 yields 0.36
                // and a stiffer, faster spring.
                val reducedScale = AppLaunchAnimSpeedHandler.sDurationScale * 0.6f
                springDurationScale = reducedScale * reducedScale
            }
            currentScale = springDurationScale
        }
        LogUtils.d(TAG, "initSpringForce, speed = $boundedVal, springDurationScale = $currentScale")
        val springParams = SPRING_PARAMS[boundedVal]
        return SpringForce(1.0f).setStiffness(springParams[0] / currentScale).setDampingRatio(springParams[1])
    }

    private fun update() {
        calculateCurrentRect(mCurrentRect)
        // Without a param set beforehand, a new one is made from mIsOpening, so the non-null
        // assertion below cannot fail.
        if (mAppTransitionParam == null) {
            Log.e(TAG, "We haven't set the transition param")
            mAppTransitionParam = AppTransitionParam(mIsOpening)
        }
        val transitionParam = mAppTransitionParam
        transitionParam?.animProgress = mProgress
        val updateListener = mUpdateListener
        updateListener?.onUpdate(mCurrentRect, mProgress, mCropHeight, transitionParam!!)
    }

    fun addAnimatorListener(listener: Animator.AnimatorListener) {
        mListeners.add(listener)
    }

    /**
     * Only takes effect after start() in spring mode; before that mRectSpringAnim is null and the
     * listener is dropped.
     */
    fun addEndListener(onAnimationEndListener: DynamicAnimation.OnAnimationEndListener) {
        mRectSpringAnim?.addEndListener(onAnimationEndListener)
    }

    /**
     * In spring mode the registered listeners are told of the cancel here directly; in timed mode
     * the ObjectAnimator's own listener relays it.
     */
    fun cancel() {
        if (AppFeatureUtils.isSupportSpringAnimationAppStart) {
            mRectSpringAnim?.cancel()
            for (listener in mListeners) {
                listener.onAnimationCancel(null)
            }
            return
        }
        mValueAnimator?.cancel()
    }

    fun isRunning(): Boolean {
        if (!AppFeatureUtils.isSupportSpringAnimationAppStart) {
            val objectAnimator = mValueAnimator
            return objectAnimator != null && objectAnimator.isRunning
        }
        val spring = mRectSpringAnim
        return spring != null && spring.isRunning
    }

    fun setAppTransitionParam(transitionParam: AppTransitionParam) {
        mAppTransitionParam = transitionParam
    }

    fun setUpdateListener(onUpdateListener: OnUpdateListener) {
        mUpdateListener = onUpdateListener
    }

    fun skipToEnd() {
        if (AppFeatureUtils.isSupportSpringAnimationAppStart) {
            val spring = mRectSpringAnim
            // If the spring cannot skip to its end, the call does nothing and the spring keeps
            // running.
            if (spring != null && spring.canSkipToEnd()) {
                mRectSpringAnim?.skipToEnd()
                return
            }
            return
        }
        mValueAnimator?.end()
    }

    fun start() {
        if (AppFeatureUtils.isSupportSpringAnimationAppStart) {
            // The spring's target and upper bound are both 1; each frame writes progress through
            // RECT_PROGRESS, which calls update().
            mRectSpringAnim = SpringAnimation(this, RECT_PROGRESS).setSpring(initSpringForce()).setMaxValue(1.0f).setMinimumVisibleChange(getMinimumVisibleChange()).addEndListener { _, _, _, _ ->
                mAppTransitionParam?.apply {
                    hasInterrupted = false
                    needInterceptIconSurface = false
                }
                for (listener in mListeners) {
                    listener.onAnimationEnd(null)
                }
            }
            mRectSpringAnim?.start()
            mAppTransitionParam?.apply {
                hasInterrupted = false
                needInterceptIconSurface = false
            }
            for (listener in mListeners) {
                listener.onAnimationStart(null)
            }
            // With a zero duration scale the spring is started and then skipped to its end, so
            // listeners still get start and end.
            if (AppLaunchAnimSpeedHandler.sDurationScale == 0.0f) {
                skipToEnd()
                return
            }
            return
        }
        // Animates from the current mProgress to 1 with the launch duration and interpolator.
        mValueAnimator = ObjectAnimator.ofFloat(this, RECT_PROGRESS_NO_SPRING, 1.0f)
        mValueAnimator?.apply {
            setDuration(OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDuration())
            setInterpolator(OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimInterpolator(mIsOpening))
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                        for (listener in mListeners) {
                            listener.onAnimationCancel(null)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mAppTransitionParam?.apply {
                            hasInterrupted = false
                            needInterceptIconSurface = false
                        }
                        for (listener in mListeners) {
                            listener.onAnimationEnd(null)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        mAppTransitionParam?.apply {
                            hasInterrupted = false
                            needInterceptIconSurface = false
                        }
                        for (listener in mListeners) {
                            listener.onAnimationStart(null)
                        }
                    }
                }
            )
            start()
        }
    }

    interface OnUpdateListener {
        fun getAppTransitionParam(param: AppTransitionParam, rect: RectF, progress: Float)
        fun onUpdate(rect: RectF, progress: Float, cropHeight: Boolean, param: AppTransitionParam)
    }

    companion object {
        private const val TAG = "AppTransitionSpringAnim"
        /**
         * Rows are indexed by the clamped speed level; element 0 is the stiffness before scaling
         * and element 1 the damping ratio.
         */
        val SPRING_PARAMS = arrayOf(floatArrayOf(618.76f, 1.126f), floatArrayOf(520.0f, 1.26f))
        private val RECT_PROGRESS = object : FloatPropertyCompat<AppTransitionSpringAnim>("rectScaleProgress") {
            override fun getValue(anim: AppTransitionSpringAnim): Float {
                return anim.mProgress
            }

            override fun setValue(anim: AppTransitionSpringAnim, value: Float) {
                anim.mProgress = value
                anim.update()
            }
        }
        private val RECT_PROGRESS_NO_SPRING = object : FloatProperty<AppTransitionSpringAnim>("rectScaleProgress") {
            override fun get(anim: AppTransitionSpringAnim): Float {
                return anim.mProgress
            }

            override fun setValue(anim: AppTransitionSpringAnim, value: Float) {
                anim.mProgress = value
                anim.update()
            }
        }

        @JvmStatic
        fun getTracking(deviceHeight: Int, targetRect: RectF): Int {
            // f is 40% of the screen height, so centers above 80% track the bottom edge and those
            // below 40% the top. With heightPx 2000, f is 800 and a center Y of 1700 exceeds 1600,
            // giving 2.
            val f = (deviceHeight / 5.0f) * 2.0f
            return when {
                targetRect.centerY() > 2.0f * f -> 2
                targetRect.centerY() < f -> 0
                else -> 1
            }
        }
    }

    init {
        mStartRect = startRect
        mTargetRect = targetRect
        // Tracking is chosen from the start rect when opening and from the target rect when
        // closing.
        mTracking = getTracking(deviceProfile.heightPx, if (mIsOpening) startRect else targetRect)
        mStartY = getTrackedYFromRect(startRect)
        mEndY = getTrackedYFromRect(targetRect)
        // The rect pair is passed to getAnimOrientationHandler in swapped order when opening, so
        // the same rect is always the first argument.
        mCropHeight = (if (mIsOpening) {
            AnimationConstant.getAnimOrientationHandler(targetRect, startRect)
        } else {
            AnimationConstant.getAnimOrientationHandler(startRect, targetRect)
        }).first == PagedOrientationHandler.PORTRAIT
        Log.i(TAG, "startRect = $mStartRect, targetRect = $mTargetRect, mTracking = $mTracking, mCropHeight = $mCropHeight, startProgress = $mProgress, mIsOpening = $mIsOpening")
    }
}
