/*
 * Animates one float property of a target, such as alpha, scale, blur or zoom, with either a
 * ValueAnimator or a SpringAnimation built from an AnimInfo. buildAnimation either hands back a
 * throwaway animation, when a hand-follow spring blocks the request or an IGNORE_IF_SAME request
 * is already at its end value, or cancels the previous animation and builds a new one, which it
 * returns without starting. Each build gets a rolling token, and end or cancel listeners whose
 * token no longer matches mToken do nothing. mFlag holds the scene flag of the live animation, and
 * setValueWithoutAnim checks it before writing the property directly.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Debug
import android.util.FloatProperty
import com.android.common.util.CallerLogUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.oplus.basecommon.log.LogUtils

/**
 * Subclasses supply type and floatProperty; mTarget is the object whose property every animation
 * and direct set writes.
 */
abstract class AbsAnimation<T>(var mTarget: T) {
    /**
     * One of the TYPE_ constants; it picks the log label, the spring's minimum visible change and
     * the reset value.
     */
    abstract val type: Int

    /**
     * Get [FloatProperty] to operate target and type. E.g., [View.SCALE_X] to operate scale of view.
     */
    abstract val floatProperty: FloatProperty<T>

    /**
     * Render animation update. Used instead of [floatProperty] when [AnimInfo.renderAnim] is set.
     * @param animateValue current animate value rendered.
     */
    open fun renderAnimUpdate(animateValue: Float) {}

    /**
     * Current animation which run by [ValueAnimator] sync when non-[SpringAnimation].
     */
    var mAnimator: Animator? = null

    /**
     * Current animation which run by [SpringAnimation] non-sync when non-[ValueAnimator].
     */
    var mSpringAnim: SpringAnimation? = null

    /**
     * Set only when AnimInfo.resetWhenEnd is true, run once by the end listener and then cleared;
     * cancel() nulls it first, so a superseded animation never resets the target.
     */
    var mResetRunnable: Runnable? = null
    /**
     * While this proxy's forbidOtherAnim() is true, requests without a handFollowScene get a
     * throwaway animation and setValueWithoutAnim is refused.
     */
    private var mHandFollowSpringAnimProxy: HandFollowSpringAnimProxy? = null

    /**
     * Scene flag of the current animation, 0 when none; the spring path sets it at build time, the
     * ValueAnimator path on start, and both clear it on end.
     */
    var mFlag: Int = 0

    private var mToken = 0

    enum class HandFollowScene {
        /**
         * Show launcher overlay.
         */
        OVERLAY_SHOWN,

        /**
         * Show launcher when pulling down to show global search.
         */
        PULL_DOWN_GLOBAL_SEARCH,

        /**
         * Show launcher when swiping up to launch other apps.
         */
        SWIPE_UP_OTHER,

        /**
         * Show launcher when swiping back to launcher root view.
         */
        SWIPE_LAUNCHER_BACK,

        /**
         * Show recent view when swiping up to recent.
         */
        SWIPE_UP_TO_RECENT
    }

    /**
     * Builds an animation that never touches mTarget (a spring on a FloatValueHolder or a bare 0
     * to 1 animator), so a refused or ignored request still returns something of the requested
     * kind.
     */
    private fun getInvalidAnimator(isSpring: Boolean): Any {
        return if (isSpring) {
            val animation = SpringAnimation(FloatValueHolder(0F), 1F).apply {
                setMinimumVisibleChange(.5F)
                spring.setStiffness(500F).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
            }
            animation
        }
        else {
            ValueAnimator.ofFloat(0F, 1F)
        }
    }

    private val stringTagByType: String
        get() {
            // Throws if mTarget is null.
            val objName = mTarget!!.javaClass.simpleName
            val typeName = when (type) {
                TYPE_ALPHA -> "Alpha"
                TYPE_SCALE -> "Scale"
                TYPE_WALLPAPER_BLUR -> "WallpaperBlur"
                TYPE_ICON_BLUR -> "IconBlur"
                TYPE_ZOOM_OUT -> "ZoomOut"
                else -> "Unknown"
            }
            return "$objName $typeName"
        }

    /**
     * Build animation for require animation when:
     * 1). animation set value: [SpringAnimation.setStartValue].
     * 2). animation start value: [android.animation.ValueAnimator.setFloatValues] part one.
     * 3). animation end value: [android.animation.ValueAnimator.setFloatValues] part two.
     *
     * And you can determine, which animation will be created by [animInfo].
     * @param animInfo Animation info which animation want to build.
     */
    fun buildAnimation(animInfo: AnimInfo): Any? {
        val tag = stringTagByType
        // Bit 1 of the scene flag marks any current hand-follow proxy invalid before the blocking
        // check below runs.
        if (animInfo.sceneFlag and 1 != 0) {
            mHandFollowSpringAnimProxy?.markInvalidate()
        }

        // If hand follow anim running, only a hand follow request may create a new anim.
        if (isValidHandFollowAnimating() && null == animInfo.handFollowScene) {
            // Can not change anim as hand follow finger scene animating, using old one to run util handfollow to be finished.
            LogUtils.e(TAG, "Can not request $tag anim as static scene showing, ${mHandFollowSpringAnimProxy?.scene}")
            return getInvalidAnimator(animInfo.spring)
        }

        // Exact float equality against the live property value; for example a current alpha of 1.0
        // and an endValue of 1.0 builds nothing and only cancels what is running.
        if (AnimationImpl.Strategy.IGNORE_IF_SAME == animInfo.strategy && animInfo.endValue == floatProperty.get(mTarget)) {
            // End value same, ignore create and cancel previous animation currently.
            val hasRunningAnim = hasRunningAnim()
            LogUtils.i(TAG, "Ignore the $tag animation create. endValue: ${animInfo.endValue}, isPreAnimRunning=$hasRunningAnim")
            if (hasRunningAnim) {
                cancel()
            }
            mHandFollowSpringAnimProxy?.markInvalidate()
            return getInvalidAnimator(animInfo.spring)
        }

        // The new token is stored only after cancel(), so callbacks the old animation fires while
        // being cancelled still match mToken and clear its state, while cancel() has already
        // nulled mResetRunnable so that cleanup does not reset the target.
        val token = createToken()
        // With IGNORE_IF_SAME or CONTINUE_ANYWAY the start becomes the current property value;
        // with CONTINUE only if something is running.
        val strategyAnimValue = getAnimValueByStrategy(animInfo.startValue, animInfo.endValue, animInfo.strategy)
        if (LogUtils.isLoggableInfo()) {
            val flagStr = AnimationImpl.flagToString(animInfo.sceneFlag)
            val startValueStr = strategyAnimValue.first
            val endValueStr = strategyAnimValue.second
            val currentValue = floatProperty.get(mTarget)
            val curFlagStr = mFlag
            val builder = StringBuilder("Create $flagStr $tag anim #$token, $startValueStr -> $endValueStr, " +
                    "curValue: $currentValue, curFlag: $curFlagStr, token ,animInfo: $animInfo. Callers: ")
            CallerLogUtils.logWithCallers(Debug.getCallers(15), TAG, builder)
        }
        cancel()
        mToken = token
        mResetRunnable = if (animInfo.resetWhenEnd) Runnable { reset() } else null

        if (animInfo.spring) {
            // Stiffness 600 is scaled by the animation duration scale, so with a scale of 2 the
            // spring uses 150 and settles more slowly.
            mSpringAnim = SpringAnimation(mTarget, floatProperty).setSpring(
                SpringForce(strategyAnimValue.second)
                    .setStiffness(getScaledStiffness(600F))
                    .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY))
                .setStartValue(strategyAnimValue.first)
                .setMinimumVisibleChange(getMinVisibleChangeByType(type))
            mSpringAnim?.addEndListener(object : FlagDynamicAnimListener(animInfo.sceneFlag, token) {
                override fun onAnimationEnd(
                    animation: DynamicAnimation<*>?,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float
                ) {
                    super.onAnimationEnd(animation, canceled, value, velocity)
                    // A still-valid hand-follow spring keeps its state, so the reset, flag
                    // clearing and proxy clearing below are skipped.
                    if (isValidHandFollowAnimating()) {
                        // Hand follow anim still valid, skip reset.
                        return
                    }
                    // A stale listener from a replaced spring must not clear the newer animation's
                    // flag or reset runnable.
                    if (this.token != mToken) {
                        LogUtils.e(TAG, "SpringAnim end but token:$token not match, just return")
                        return
                    }

                    LogUtils.i(TAG, "#${this.token} ${AnimationImpl.flagToString(listenerFlag)} $tag spring anim end. " +
                            "cancel=$canceled, value=$value, reset? ${mResetRunnable != null}")
                    mResetRunnable?.run()
                    mResetRunnable = null
                    mFlag = 0
                    // Passing null clears the hand-follow state whatever its scene.
                    clearHandFollowFlag(null)
                    mSpringAnim = null
                }
            })

            // Springs report no start callback here, so the scene flag is set as soon as the
            // spring is built.
            mFlag = animInfo.sceneFlag
            // Hand-follow requests get the spring wrapped in a proxy, which then blocks other
            // requests until it is invalidated or cleared.
            return if (animInfo.handFollowScene != null) {
                mHandFollowSpringAnimProxy = HandFollowSpringAnimProxy(mSpringAnim!!, animInfo.handFollowScene!!)
                mHandFollowSpringAnimProxy
            } else {
                mSpringAnim
            }
        } else {
            val animatorListener = object : FlagAnimatorListener(animInfo.sceneFlag, token) {
                override fun onAnimationStart(animation: Animator) {
                    // Setting the flag on start, not at build time, means an animator that was
                    // built but never started does not make refuseIfNeeded reject direct sets.
                    mFlag = listenerFlag
                    LogUtils.i(TAG, "#${this.token} ${AnimationImpl.flagToString(listenerFlag)} $tag anim start")
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (this.token != mToken) {
                        LogUtils.e(TAG, "ValueAnimator cancel but token:$token not match, just return")
                        return
                    }

                    mFlag = 0
                    LogUtils.i(TAG, "#${this.token} ${AnimationImpl.flagToString(listenerFlag)} $tag anim cancel")
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (this.token != mToken) {
                        LogUtils.e(TAG, "ValueAnimator end but token:$token not match, just return")
                        return
                    } else {
                        LogUtils.i(TAG, "#${this.token} ${AnimationImpl.flagToString(listenerFlag)} $tag anim end. " +
                                "reset? ${mResetRunnable != null}")
                    }
                    mFlag = 0
                    mResetRunnable?.run()
                    mResetRunnable = null
                    mAnimator = null
                }
            }
            // cancel() calls markDisable on this LauncherValueAnimator before cancelling it.
            mAnimator = LauncherValueAnimator.ofFloat(strategyAnimValue.first, strategyAnimValue.second).apply {
                addListener(animatorListener)
            }
            (mAnimator as? ValueAnimator)?.apply {
                addUpdateListener {
                    val value = it.animatedValue as Float
                    // renderAnim sends each frame to renderAnimUpdate and leaves floatProperty
                    // unwritten.
                    if (animInfo.renderAnim) {
                        renderAnimUpdate(value)
                    } else {
                        floatProperty.setValue(mTarget, value)
                    }
                }
            }
            return mAnimator
        }
    }

    open class FlagDynamicAnimListener(
        var listenerFlag: Int,
        var token: Int
    ) : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(
            animation: DynamicAnimation<*>?,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
        }
    }

    open class FlagAnimatorListener(
        var listenerFlag: Int,
        var token: Int
    ) : NullableAnimatorListenerAdapter() {
    }

    fun hasRunningAnim(): Boolean {
        // True if either the spring or the value animator reports running; a finished animation
        // whose field was not yet cleared counts as not running.
        return mSpringAnim?.isRunning == true || mAnimator?.isRunning == true
    }

    /**
     * Immediate set value by [value] without animation propagate.
     * @param value Value to set.
     * @param sceneFlag Scene flag of this request.
     */
    fun setValueWithoutAnim(value: Float, sceneFlag: Int) {
        if (LogUtils.isLoggableInfo()) {
            val tag = stringTagByType
            val scene = AnimationImpl.flagToString(sceneFlag)
            val oldScene = AnimationImpl.flagToString(mFlag)
            val callers = Debug.getCallers(15)
            val builder = StringBuilder("Set $tag to $value without anim, scene: $scene, oldScene: $oldScene, Callers: ")
            CallerLogUtils.logWithCallers(callers, TAG, builder)
        }

        // A refused set leaves the current animation running and the property unchanged.
        if (refuseIfNeeded(sceneFlag, mFlag, value)) {
            LogUtils.i(TAG, "setValueWithoutAnim had been refuse")
            return
        }

        // Stop running animation if need.
        cancel()
        floatProperty.setValue(mTarget, value)
    }

    /**
     * Refuse while a hand follow anim is valid, or while a scene is set and the new scene flag is 2 or 64,
     * unless system animations are disabled.
     */
    private fun refuseIfNeeded(newSceneFlag: Int, oldSceneFlag: Int, value: Float): Boolean {
        if (isValidHandFollowAnimating()) {
            return true
        }
        // With no scene active any direct set is allowed, e.g. mFlag 0 and new flag 2 is allowed.
        if (oldSceneFlag == 0) {
            return false
        }
        // When system animations are disabled, direct sets always pass so the target cannot be
        // left between values.
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            return false
        }
        // For example mFlag 4 with a new flag of 64 is refused, while the same mFlag with a new
        // flag of 8 is allowed.
        return oldSceneFlag != 0 && (newSceneFlag == 2 || newSceneFlag == 64)
    }

    /**
     * Order matters: the reset runnable is dropped before anything is cancelled, so listeners that
     * run during cancellation find nothing to reset, and the proxy is dropped before the spring is
     * cancelled, so the spring end listener does not treat it as still valid.
     */
    private fun cancel() {
        mResetRunnable = null
        mHandFollowSpringAnimProxy?.markInvalidate()
        mHandFollowSpringAnimProxy?.springAnimation?.cancel()
        mHandFollowSpringAnimProxy = null

        (mAnimator as? LauncherValueAnimator)?.markDisable()
        if (mAnimator?.isRunning == true) {
            mAnimator?.cancel()
        }
        // Removing listeners after cancel stops the old animator's later callbacks from touching
        // shared state.
        mAnimator?.removeAllListeners()
        mSpringAnim?.cancel()
    }

    fun clearResetRunnable() {
        if (mResetRunnable != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "clearResetRunnable for $stringTagByType")
            }
            mResetRunnable = null
        }
    }

    /**
     * A non-null clearedScene clears only a proxy of the same scene, so one gesture cannot end
     * another scene's hand-follow; null clears whatever is current.
     */
    fun clearHandFollowFlag(clearedScene: HandFollowScene?) {
        // If clearScene is specified, we will only clear it if the current animation has matching scene.
        if (clearedScene != null && clearedScene != mHandFollowSpringAnimProxy?.scene) {
            LogUtils.d(TAG, "Cannot clear. clearedScene=$clearedScene, curScene=${mHandFollowSpringAnimProxy?.scene}")
            return
        }
        mHandFollowSpringAnimProxy?.handFollow = false
        // While an animation still runs, its own end handling clears mFlag.
        if (!hasRunningAnim()) {
            // Animating flag shall be cleared after hand follow anim finished.
            mFlag = 0
        }
        LogUtils.i(TAG, "clearHandFollowFlag for $stringTagByType")
    }

    private fun isValidHandFollowAnimating(): Boolean {
        // False when no proxy exists.
        return mHandFollowSpringAnimProxy?.forbidOtherAnim() == true
    }

    /**
     * Tokens run from 0 to 9999: after 9999 the next value is 10000, which equals MAX_TOKEN and
     * wraps to 0.
     */
    private fun createToken(): Int {
        var token = mToken + 1
        if (token == MAX_TOKEN) {
            token = 0
        }
        return token
    }

    /**
     * Only the start value changes; the end value always passes through. For example a CONTINUE
     * request from 0 to 1 while a running animation has the property at 0.4 yields 0.4 to 1, and
     * with nothing running it stays 0 to 1.
     */
    private fun getAnimValueByStrategy(startValue: Float, endValue: Float, strategy: AnimationImpl.Strategy): Pair<Float, Float> {
        var newStartValue = startValue
        var newEndValue = endValue
        val isPreAnimRunning = hasRunningAnim()
        when (strategy) {
            AnimationImpl.Strategy.IGNORE_IF_SAME, AnimationImpl.Strategy.CONTINUE_ANYWAY -> {
                newStartValue = floatProperty.get(mTarget)
            }
            AnimationImpl.Strategy.CONTINUE -> {
                if (isPreAnimRunning) {
                    newStartValue = floatProperty.get(mTarget)
                }
            }
            else -> {}
        }
        return Pair(newStartValue, newEndValue)
    }

    /**
     * Force to set value to [this@AbsAnimation] to which [getResetValueByType] return.
     */
    private fun reset() {
        val resetValue = getResetValueByType(type)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "Reset call for target: $stringTagByType, value to $resetValue")
        }
        floatProperty.setValue(mTarget, resetValue)
    }

    companion object {
        private const val TAG = "AbsAnimation"

        @JvmStatic
        private fun getResetValueByType(type: Int): Float {
            return when (type) {
                TYPE_ALPHA, TYPE_SCALE -> 1F
                else -> 0F
            }
        }

        private const val MAX_TOKEN = 10000
        const val TYPE_ALPHA = 1
        const val TYPE_SCALE = 2
        const val TYPE_WALLPAPER_BLUR = 4
        const val TYPE_ICON_BLUR = 8
        const val TYPE_ZOOM_OUT = 16

        @JvmStatic
        fun getScaledStiffness(stiffness: Float): Float {
            val durationScale = AppLaunchAnimSpeedHandler.sDurationScale
            // A spring's period varies with one over the square root of stiffness, so dividing by
            // the square of the scale stretches time by the scale; for example 600 with a scale of
            // 0.5 becomes 2400. A scale of exactly 0 leaves the stiffness unchanged, which also
            // avoids dividing by zero.
            return if (0F.compareTo(durationScale) != 0) stiffness / (durationScale * durationScale) else stiffness
        }

        /**
         * Minimum visible change of the spring animation by type.
         */
        @JvmStatic
        private fun getMinVisibleChangeByType(type: Int): Float {
            // Thresholds are in property units; wallpaper blur uses a coarser step of 0.1 in low
            // adaptive animation mode and 0.001 in high mode, and unknown types use 1.
            return when (type) {
                TYPE_ALPHA -> 0.002F
                TYPE_SCALE -> 0.001F
                TYPE_WALLPAPER_BLUR -> {
                    if (LauncherAnimConfig.isAdaptiveLowAnimation()) {
                        0.1F
                    } else if (LauncherAnimConfig.isAdaptiveHighAnimation()) {
                        0.001F
                    } else  {
                        0.0005F
                    }
                }
                TYPE_ICON_BLUR -> 0.01F
                TYPE_ZOOM_OUT -> 0.005F
                else -> 1F
            }
        }
    }
}
