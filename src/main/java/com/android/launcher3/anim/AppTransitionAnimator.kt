/*
 * Animates an app window between a start and a target rect, along with an icon rect, by driving
 * one progress value from its initial value to 1. An ObjectAnimator writes that value through
 * RECT_PROGRESS, whose setter calls update(). update() replaces the value with a frame-counted
 * progress from optimizeProgress() and derives the current window and icon rects with
 * calculateCurrentRect(). It then stores the progress in the shared AppTransitionParam and hands
 * everything to the OnUpdateListener. Tracking codes and anchor Y values are fixed in init from
 * the launcher's screen height, and the param and update listener should be set before the first
 * frame.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.RectF
import android.util.FloatProperty
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.android.common.LauncherApplication
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.Launcher
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.Utilities
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceHolder
import com.android.launcher3.anim.iconsurfacemanager.IconTransitionParam
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.systemui.shared.system.AppTransitionParam
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager

import kotlin.jvm.JvmStatic

/**
 * mProgress is both the value the animation starts from and the live progress. mIsOpening and
 * mIsDockIcon pick the duration, the interpolator and the per-axis easing. The four rects are kept
 * by reference.
 */
class AppTransitionAnimator(
    startRect: RectF,
    targetRect: RectF,
    startIconRect: RectF,
    targetIconRect: RectF,
    private var mIsOpening: Boolean,
    private var mProgress: Float,
    launcher: Launcher,
    val isAsync: Boolean,
    private val mIsDockIcon: Boolean
) : AbsAppTransitionAnimator() {

    /**
     * This listener receives the current window and icon rects while the animation runs.
     */
    interface OnUpdateListener {
        /**
         * Called on every update() when the theme is not the default one, with a rect computed
         * once at the open or close threshold progress.
         */
        fun setTempRectForCustomIconRadius(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            isDockIcon: Boolean
        )

        /**
         * Called at the end of every update(). windowRect and iconRect are the same instances each
         * frame and are overwritten on the next one, so a listener that keeps them must copy them.
         */
        fun onUpdate(
            windowRect: RectF,
            iconRect: RectF,
            progress: Float,
            cropHeight: Boolean,
            appTransitionParam: AppTransitionParam
        )

        fun performAsyncWindowAnimation(
            view: View?,
            startRect: RectF,
            targetRect: RectF,
            iconRect: RectF,
            progress: Float,
            cropHeight: Boolean,
            appTransitionParam: AppTransitionParam,
            iconSurfaceHolder: IconSurfaceHolder?
        )

        fun getAppTransitionParam(
            appTransitionParam: AppTransitionParam,
            rect: RectF,
            progress: Float,
            isAsync: Boolean
        )

        /**
         * tracking defaults to 0, the top-anchor code returned by getTracking.
         */
        fun getIconTransitionParam(
            startIconRect: RectF,
            targetIconRect: RectF,
            startX: Float,
            startY: Float,
            destX: Float,
            destY: Float,
            progress: Float,
            appTransitionParam: AppTransitionParam,
            isOpening: Boolean,
            tracking: Int = 0,
            isDockIcon: Boolean,
            isAsync: Boolean
        ): IconTransitionParam
    }

    /**
     * When null, update() still computes every rect, but no one receives them.
     */
    private var mUpdateListener: OnUpdateListener? = null

    // Tracking mode: 0 = top, 1 = center, 2 = bottom.
    private var mIconTracking = 1
    /**
     * Both fields start as center and are replaced in init by getTracking. mTracking anchors the
     * window rect and also selects which edge getTrackedYFromRect reads for every stored Y.
     */
    private var mTracking = 1

    /**
     * Reused output buffers that update() overwrites every frame instead of allocating new ones.
     */
    private var mCurrentWindowRect = RectF()
    private var mCurrentIconRect = RectF()
    /**
     * Shared with the listener. It is set through setAppTransitionParam, or else created on the
     * first update().
     */
    private var mAppTransitionParam: AppTransitionParam? = null

    /**
     * The first use of this listener is in init, which registers the flag-reset adapter on it
     * straight away.
     */
    private val mListeners:TransitionAnimatorListener by lazy{
        TransitionAnimatorListener()
    }

    private lateinit var mAnimator: ValueAnimator
    /**
     * Milliseconds accumulated by optimizeProgress, one frame interval per update, and the
     * mProgress captured when that counting began.
     */
    private var currentProgressTime = 0.0f
    private var startProgress = 0.0f

    /**
     * Dock-icon easing for the anchor Y is decelerate when opening and accelerate when closing.
     * The height pair below is used the other way round.
     */
    private val dockerIconYDecInterpolator =
            DecelerateInterpolator(0.5f)
    private val dockerIconYAcceInterpolator =
            AccelerateInterpolator(0.5f)
    private val dockerIconHightAcceInterpolator =
            AccelerateInterpolator(0.55f)
    private val dockerIconHightDecInterpolator =
            DecelerateInterpolator(0.55f)

    /**
     * Window rect at a fixed threshold progress for non-default themes. It is computed only while
     * still empty, then resent on each frame.
     */
    private val tempRectForCustomRadius = RectF()
    /**
     * True until the first counted update of a run. It is reset at animation end so that a restart
     * re-captures startProgress.
     */
    private var isFirstUpdate = true

    private var mStartRect: RectF = startRect
    private var mTargetRect: RectF = targetRect
    private var mStartIconRect: RectF = startIconRect
    private var mTargetIconRect: RectF = targetIconRect

    /**
     * Anchor Y of each rect, read once in init by getTrackedYFromRect.
     */
    private var mStartY = 0f
    private var mEndY = 0f
    private var mIconStartY = 0f
    private var mIconEndY = 0f

    /**
     * Whether we need crop the height of start/target window.
     * This is set when the animation orientation is portrait.
     */
    private var mCropHeight = false

    companion object {
        /**
         * Because only the end value 1f is supplied, ObjectAnimator reads get() at start to find
         * the start value. setValue then runs update(), which may overwrite the stored value with
         * its own frame-counted progress.
         */
        private val RECT_PROGRESS: FloatProperty<AppTransitionAnimator> =
            object : FloatProperty<AppTransitionAnimator>("rectScaleProgress") {
                override fun get(`object`: AppTransitionAnimator): Float {
                    return `object`.mProgress
                }

                override fun setValue(`object`: AppTransitionAnimator, value: Float) {
                    `object`.mProgress = value
                    `object`.update()
                }
            }

        /**
         * Spring param,first value is stiffness, and second value is dampingRatio.
         */
        val SPRING_PARAMS = arrayOf(floatArrayOf(120f, 1.01f), floatArrayOf(100f, 1f))
        /**
         * Used instead of SPRING_PARAMS when a dock icon closes. Rows are indexed by the clamped
         * speed level, and only the slower row differs (stiffness 90 against 100).
         */
        val SPRING_PARAMS_DOCK_ICON_CLOSE = arrayOf(floatArrayOf(120f, 1.01f), floatArrayOf(90f, 1f))

        /**
         * Durations in ms, indexed by the speed level clamped to 0..1.
         */
        val SPRING_DURATION = longArrayOf(500L, 650L)
        val RLM_SPRING_DURATION = longArrayOf(485L, 570L)

        /**
         * A speed level below 0 becomes 0 and one above 1 becomes 1, so level 5 gives 650 ms.
         * Without spring support, the platform launch duration is used.
         */
        @JvmStatic
        fun getAnimDuration(): Long {
            return if (AppFeatureUtils.isSupportSpringAnimationAppStart()) {
                val speedLevel = Utilities.boundToRange(
                    AppLaunchAnimSpeedHandler.sSpeedLevel,
                    0,
                    1
                )
                SPRING_DURATION[speedLevel]
            } else {
                OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDuration()
            }
        }

        /**
         * Uses the same clamping as getAnimDuration, picking 485 or 570 ms.
         */
        @JvmStatic
        fun getRlmOpenAnimDuration(): Long {
            return if (AppFeatureUtils.isSupportSpringAnimationAppStart()) {
                val speedLevel = Utilities.boundToRange(
                    AppLaunchAnimSpeedHandler.sSpeedLevel,
                    0,
                    1
                )
                RLM_SPRING_DURATION[speedLevel]
            } else {
                OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDuration()
            }
        }

        /**
         * Which target will we be tracking for this animation.
         */
        @JvmStatic
        fun getTracking(dp: Int, targetRect:RectF): Int {
            // Splits the given height at 40% and 80%. With 2400, tempX is 960: a center Y above
            // 1920 gives 2 (bottom) and one below 960 gives 0 (top). Anything in between,
            // including exactly 960 or 1920, gives 1.
            val tempX = (dp / 5.0f) * 2
            return when {
                targetRect.centerY() > 2 * tempX -> 2
                targetRect.centerY() < tempX -> 0
                else -> 1
            }
        }

        /**
         * Initial spring velocity of 7200, used only when opening while the animation controller
         * is still in CLOSE or MULTI_CLOSE.
         */
        private const val MULTI_OPEN_VELOCITY: Double = 60.0 * 120.0

        private const val TAG = "AppTransitionAnimator"
    }

    init {
        // Tracking comes from the start rect when opening and the target rect when closing. The
        // anchor Ys below read mTracking, so it has to be set before them.
        mTracking =
            getTracking(launcher.deviceProfile.heightPx, if (mIsOpening) startRect else targetRect)
        mIconTracking =
            getTracking(launcher.deviceProfile.heightPx,
                if (mIsOpening) startIconRect else targetIconRect)
        mStartY = getTrackedYFromRect(startRect)
        mEndY = getTrackedYFromRect(targetRect)
        mIconStartY = getTrackedYFromRect(startIconRect)
        mIconEndY = getTrackedYFromRect(targetIconRect)
        val orientation =
            if (mIsOpening) {
                AnimationConstant.getAnimOrientationHandler(targetRect, startRect).first
            } else {
                AnimationConstant.getAnimOrientationHandler(startRect, targetRect).first
            }
        mCropHeight = orientation == PagedOrientationHandler.PORTRAIT
        LogUtils.i(TAG, "startRect = " + mStartRect
            + ", targetRect = " + mTargetRect
            + ", mTracking = " + mTracking
            + ", mCropHeight = " + mCropHeight
            + ", startProgress = " + mProgress
            + ", mIsOpening = " + mIsOpening
            + ", mIsDockIcon= " + mIsDockIcon)

        // Only the end value is given, so the start is read through RECT_PROGRESS, which is the
        // constructor's mProgress.
        val animator = ObjectAnimator.ofFloat(this, RECT_PROGRESS, 1f)
        // Opening on an RLM device uses the RLM durations unless the platform counts as
        // high-level. Every other case uses getAnimDuration().
        animator.duration = if (FeatureOption.isRLMDevice && mIsOpening) {
            if (PlatformLevelUtils.isHighLevelAnimation(LauncherApplication.getAppContext())) getAnimDuration() else getRlmOpenAnimDuration()
        } else {
            getAnimDuration()
        }
        animator.interpolator = initInterpolator(mIsOpening, mIsDockIcon)
        mAnimator = animator
        // Clears the param's interruption and surface-intercept flags at both start and end. At
        // end it also re-arms isFirstUpdate so that the next run restarts frame counting.
        mListeners.addAnimatorListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                isFirstUpdate = true
                mAppTransitionParam?.hasInterrupted = false
                mAppTransitionParam?.needInterceptIconSurface = false
            }

            override fun onAnimationStart(animation: Animator?) {
                mAppTransitionParam?.hasInterrupted = false
                mAppTransitionParam?.needInterceptIconSurface = false
            }
        })
        mListeners.setIsOpening(mIsOpening)
        // Forwards all four animator callbacks to mListeners, so listeners added later through
        // addAppTransitionListener receive them as well.
        mAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                mListeners.onAnimationCancel(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                mListeners.onAnimationEnd(animator)
            }

            override fun onAnimationRepeat(animator: Animator) {
                mListeners.onAnimationRepeat(animator)
            }

            override fun onAnimationStart(animator: Animator) {
                mListeners.onAnimationStart(animator)
            }
        })
    }

    /**
     * Calculate current rect when then animator is running by [progress].
     */
    private fun calculateCurrentRect(
        rect: RectF, startRect: RectF, targetRect: RectF,
        startY: Float, endY: Float, tracking: Int, progress: Float
    ) {
        // Width and center X follow progress directly, while Y and height get the easing chosen
        // below. For example, width 200 to 1000 at progress 0.5 gives 600, so left and right sit
        // 300 either side of center X.
        val width = Utilities.mapRange(progress, startRect.width().toFloat(), targetRect.width().toFloat())
        val centerX =
            Utilities.mapRange(progress, startRect.centerX().toFloat(), targetRect.centerX().toFloat())
        // Non-dock icons get a LinearInterpolator, so their Y and height also move linearly.
        val interpolatorY =
            if (mIsDockIcon) {
                if (mIsOpening) {
                    dockerIconYDecInterpolator
                } else {
                    dockerIconYAcceInterpolator
                }
            } else {
                LinearInterpolator()
            }
        val interpolatorH =
            if (mIsDockIcon) {
                if (mIsOpening) {
                    dockerIconHightAcceInterpolator
                } else {
                    dockerIconHightDecInterpolator
                }
            } else {
                LinearInterpolator()
            }
        val height: Float
        val y = Utilities.mapToRange(progress, 0f, 1f, startY, endY, interpolatorY)
        height = Utilities.mapToRange(
            progress,
            0f,
            1f,
            startRect.height(),
            targetRect.height(),
            interpolatorH
        )
        val left = centerX - width / 2
        val right = centerX + width / 2
        // The tracked Y becomes the top (0), center (1) or bottom (2). For example, y 1000 and
        // height 400 give 1000 to 1400, 800 to 1200, or 600 to 1000. Any other code leaves rect
        // untouched.
        when (tracking) {
            0 -> {
                // The top of the rect as the bound.
                rect[left, y, right] = y + height
            }
            1 -> {
                // The center of the rect as the bound.
                rect[left, y - height / 2, right] = y + height / 2
            }
            2 -> {
                // The bottom of the rect as the bound.
                rect[left, y - height, right] = y
            }
        }
    }

    /**
     * Returns the top for 0, the bottom for 2 and the center Y for anything else.
     */
    private fun getTrackedYFromRect(rect: RectF): Float {
        return when (mTracking) {
            0 -> {
                rect.top
            }
            2 -> {
                rect.bottom
            }
            else -> {
                rect.centerY()
            }
        }
    }

    /**
     * Initialize interpolator to animator.
     */
    private fun initInterpolator(isOpen: Boolean, isDockIcon: Boolean): TimeInterpolator {
        val interpolator: TimeInterpolator
        // Spring parameters come from the clamped speed level, using the dock-close table for a
        // closing dock icon. The spring runs to 1 with either zero start velocity or
        // MULTI_OPEN_VELOCITY.
        if (AppFeatureUtils.isSupportSpringAnimationAppStart()) {
            val speedLevel = Utilities.boundToRange(
                AppLaunchAnimSpeedHandler.sSpeedLevel,
                0,
                1
            )
            val springParams: FloatArray =
                    if (!isOpen && isDockIcon) {
                        SPRING_PARAMS_DOCK_ICON_CLOSE[speedLevel]
                    } else {
                        SPRING_PARAMS[speedLevel]
                    }
            val animState = OplusAnimManager.getAnimController().animState
            val velocity =
                if (isOpen && (animState == AnimationController.AnimationState.CLOSE || animState == AnimationController.AnimationState.MULTI_CLOSE)) MULTI_OPEN_VELOCITY else 0.0
            interpolator =
                    OSpringInterpolator(springParams[0], springParams[1], velocity, 1f)
        } else {
            interpolator =
                    OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimInterpolator(mIsOpening)
        }
        return interpolator
    }

    /**
     * Replaces the animator's time-based progress with one that advances by a fixed step per
     * frame. frameIntervalNanos is converted to whole ms, so 16.67 ms gives 16. If that method is
     * missing, the animator has not started, or the duration is 0, the value set by the animator
     * is returned unchanged.
     */
    private fun optimizeProgress(): Float {
        var curTime: Long
        var progress = mProgress
        try {
            curTime = Choreographer.getMainThreadInstance().frameIntervalNanos/1000000
        } catch (error: NoSuchMethodError) {
            curTime = 0L
        }
        if (mAnimator.isStarted && curTime != 0L && mAnimator.duration != 0L) {
            if (isFirstUpdate) {
                isFirstUpdate = false
                currentProgressTime = 0f
                startProgress = mProgress
            }
            // The first frame, whose animated fraction is 0, adds no time.
            currentProgressTime += if (mAnimator.animatedFraction == 0f) {
                0f
            } else {
                curTime.toFloat()
            }
            // The remaining distance, 1 - startProgress, is eased by the animator's own
            // interpolator over the duration times the system duration scale. For example,
            // startProgress 0.2 with 10 counted frames of 16 ms, duration 500 and scale 1 gives
            // input 0.32 and result 0.2 + interp(0.32) * 0.8. Once the animator itself has set 1,
            // the input is forced to 1.
            progress = startProgress +
                    ((mAnimator.interpolator.
                    getInterpolation(((currentProgressTime ) / (mAnimator.duration.toFloat()
                            * ValueAnimator.getDurationScale())
                            ).coerceAtMost(1f).takeIf {
                        progress != 1.0f
                    } ?: 1f)) * (1 - startProgress))
        }

        return progress
    }

    /**
     * Update current window and icon size, and update progress to outer program.
     */
    private fun update() {
        // This must run first, because every rect below uses the recomputed progress.
        mProgress = optimizeProgress()
        calculateCurrentRect(
            mCurrentWindowRect,
            mStartRect,
            mTargetRect,
            mStartY,
            mEndY,
            mTracking,
            mProgress
        )
        // The icon rect starts as a copy of the window rect and only diverges when the sizes
        // differ.
        mCurrentIconRect.left = mCurrentWindowRect.left
        mCurrentIconRect.right = mCurrentWindowRect.right
        mCurrentIconRect.top = mCurrentWindowRect.top
        mCurrentIconRect.bottom = mCurrentWindowRect.bottom
        // Kotlin binds && before ||, so a height mismatch alone triggers this whether opening or
        // closing. A width mismatch triggers it only when opening.
        if (mIsOpening && mTargetRect.width() != mTargetIconRect.width()
            || mTargetRect.height() != mTargetIconRect.height()
        ) {
            calculateCurrentRect(
                mCurrentIconRect,
                mStartIconRect,
                mTargetIconRect,
                mIconStartY,
                mIconEndY,
                mIconTracking,
                mProgress
            )
        }
        // Fallback so the listener always receives a param. A later setAppTransitionParam call
        // replaces it.
        if (mAppTransitionParam == null) {
            Log.e(TAG, "We haven't set the transition param")
            mAppTransitionParam = AppTransitionParam(mIsOpening)
        }
        mAppTransitionParam!!.animProgress = mProgress
        // The threshold rect uses ICON_TO_WINDOW_THRESHOLD[0] when opening and
        // WINDOW_TO_ICON_THRESHOLD[1] when closing, computed against the window rects and the
        // window tracking.
        if (!OplusBaseAppTransitionHelper.isDefaultTheme) {
            if (tempRectForCustomRadius.isEmpty) {
                val progress1 = if (mIsOpening) {
                    AppOpenWindowAnimRunner.ICON_TO_WINDOW_THRESHOLD[0]
                } else {
                    AppCloseWindowAnimRunner.WINDOW_TO_ICON_THRESHOLD[1]
                }
                calculateCurrentRect(
                                tempRectForCustomRadius, mStartRect, mTargetRect,
                                mStartY, mEndY, mTracking, progress1
                )
            }
            mUpdateListener?.setTempRectForCustomIconRadius(
                tempRectForCustomRadius.left, tempRectForCustomRadius.top,
                tempRectForCustomRadius.right, tempRectForCustomRadius.bottom,
                mIsDockIcon
            )
        }
        mUpdateListener?.onUpdate(
            mCurrentWindowRect, mCurrentIconRect, mProgress,
            mCropHeight, mAppTransitionParam!!
        )
    }

    /**
     * Add a extra listener to do something at different status.
     */
    fun addAppTransitionListener(listener: AnimatorListenerAdapter) {
        // Adds to the list that the animator's forwarding listener notifies.
        mListeners.addAnimatorListener(listener)
    }

    override fun getAnimator() = mAnimator;

    /**
     * Ignores the given animator, so getAnimator() keeps returning the one built in init.
     */
    override fun setAnimator(animator: Animator) {}

    /**
     * Registers the adapter for lifecycle callbacks only. Per-frame rects reach callers through
     * setUpdateListener.
     */
    override fun setAnimatorUpdateLister(listeners: NullableAnimatorListenerAdapter) {
        addAppTransitionListener(listeners)
    }

    /**
     * Should be called before the first frame. Otherwise update() logs an error and uses its own
     * param.
     */
    fun setAppTransitionParam(param: AppTransitionParam) {
        mAppTransitionParam = param
    }

    /**
     * Replaces any earlier listener, because only one listener receives updates.
     */
    fun setUpdateListener(listener: OnUpdateListener) {
        mUpdateListener = listener
    }
}
