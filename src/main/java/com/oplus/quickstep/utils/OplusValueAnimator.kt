/*
 * Builds ValueAnimators whose per-frame value goes to a caller-supplied applicator, and can build
 * a continuation animator that finishes from the fraction an earlier one reached. generateAnim
 * configures an animator from an AnimParam, and the fraction, interpolator and duration setters
 * write their values back into that AnimParam, so it records the animator's state. For a
 * continuation, an ObjectAnimator drives CURRENT_FRACTION linearly from the recorded fraction to
 * 1. Playback calls on the continuation are delegated to that controller, so starting the
 * continuation starts the controller, which calls setCurrentFraction on each frame.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.IntEvaluator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.view.animation.LinearInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.uniquelyIdentifies

/**
 * A ValueAnimator whose animated value is handed to param.valueApplicator on every frame. When
 * timeController is non-null, playback calls (start, end, cancel, pause, resume, addListener,
 * isRunning, play time, duration) go to that animator instead of this one.
 */
class OplusValueAnimator<T>(
    val name: String,
    val param: AnimParam<T>,
    private val timeController: ObjectAnimator?
) : ValueAnimator() {

    /**
     * With no controller, every playback call runs on this animator's own timing.
     */
    constructor(tag: String, param: AnimParam<T>) : this(tag, param, null)

    // Log tag: identity of this instance followed by its name
    private val tag: String
        get() = "${uniquelyIdentifies()}-$name"

    init {
        // Registered at construction, so each frame is forwarded to param.valueApplicator. This
        // covers frames from this animator's own timing and frames pushed by a controller through
        // setCurrentFraction.
        addUpdateListener {
            applyAnimatedValue(this, it)
        }
    }

    /**
     * Recording the fraction in param lets CURRENT_FRACTION.get and generateContinuationAnim read
     * it later.
     */
    final override fun setCurrentFraction(fraction: Float) {
        super.setCurrentFraction(fraction)
        param.currentFraction = fraction
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(tag, "setCurrentFraction:${param.currentFraction}")
        }
    }

    override fun setInterpolator(value: TimeInterpolator?) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(tag, "setInterpolator $value")
        }
        super.setInterpolator(value)
        // Stored so a continuation copied from this param keeps the same easing curve.
        param.interpolator = value
    }

    override fun setDuration(duration: Long): ValueAnimator {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(tag, "setDuration $duration")
        }
        // Mirrored into param so AnimParam.copy carries the duration over.
        return super.setDuration(duration).apply { param.duration = duration }
    }

    //region timeController
    override fun start() {
        LogUtils.i(tag, if (timeController == null) "native start" else "timeController start")
        // timeController?.start() yields a non-null Unit, so super.start() runs only when there is
        // no controller; the same pattern applies in the methods below.
        timeController?.start() ?: super.start()
    }

    override fun end() {
        LogUtils.i(tag, if (timeController == null) "native end" else "timeController end")
        timeController?.end() ?: super.end()
    }

    override fun cancel() {
        LogUtils.i(tag, if (timeController == null) "native cancel" else "timeController cancel")
        timeController?.cancel() ?: super.cancel()
    }

    override fun pause() {
        LogUtils.i(tag, if (timeController == null) "native pause" else "timeController pause")
        timeController?.pause() ?: super.pause()
    }

    override fun resume() {
        LogUtils.i(tag, if (timeController == null) "native resume" else "timeController resume")
        timeController?.resume() ?: super.resume()
    }

    override fun addListener(listener: Animator.AnimatorListener) {
        // With a controller, listeners hear the controller's start and end, because this animator
        // is not started itself.
        timeController?.addListener(listener) ?: super.addListener(listener)
    }

    override fun isRunning(): Boolean {
        return timeController?.isRunning ?: super.isRunning()
    }

    override fun getCurrentPlayTime(): Long {
        return timeController?.currentPlayTime ?: super.getCurrentPlayTime()
    }

    override fun getDuration(): Long {
        // For a continuation this reports the controller's duration, not param.duration.
        return timeController?.duration ?: super.getDuration()
    }
    //endregion

    companion object {
        /**
         * get returns -1 for a null animator or a fraction never set; set goes through
         * setCurrentFraction, so the animator and its param update together.
         */
        @JvmStatic
        val CURRENT_FRACTION: FloatProperty<OplusValueAnimator<*>> =
            object : FloatProperty<OplusValueAnimator<*>>("CurrentFraction") {
                override fun get(oplusValueAnimator: OplusValueAnimator<*>?): Float {
                    return oplusValueAnimator?.param?.currentFraction ?: -1f
                }

                override fun setValue(oplusValueAnimator: OplusValueAnimator<*>?, value: Float) {
                    oplusValueAnimator?.setCurrentFraction(value)
                }
            }

        /**
         * Returns null when no evaluator can be chosen for the values.
         */
        @JvmStatic
        fun <T> generateAnim(name: String, animParam: AnimParam<T>): ValueAnimator? {
            return generateAnim(name, animParam, null)
        }

        @JvmStatic
        fun <T> generateContinuationAnim(
            anim: OplusValueAnimator<T>?,
            continuationAnimDuration: Long
        ): OplusValueAnimator<T>? {
            if (anim == null) {
                LogUtils.i("", "generateContinuationAnim fail, anim is null")
                return null
            }
            val interpolator = anim.param.interpolator
            // When the interpolator is a RecordInputInterpolator, its inputed value replaces the
            // recorded fraction before the range check below.
            if (interpolator is RecordInputInterpolator) {
                anim.param.apply {
                    currentFraction = interpolator.inputed
                }
            }
            val currentFraction = anim.param.currentFraction
            // Only fractions in [0, 1) continue: -1 (never set) or 1 (already finished) produce
            // null.
            if (currentFraction < 0 || currentFraction >= 1f) {
                LogUtils.i("", "generateContinuationAnim fail, currentFraction is $currentFraction")
                return null
            }
            val continuationAnimTimeController = ObjectAnimator()
            // The copied param keeps the continuation's setters from overwriting the original
            // animator's recorded state.
            val continuationAnim = generateAnim(
                "Continuation-${anim.name}",
                AnimParam.copy(anim.param),
                continuationAnimTimeController
            ) ?: return null
            // Each controller frame calls CURRENT_FRACTION.setValue, which calls
            // setCurrentFraction on the continuation, which emits its animated value.
            continuationAnimTimeController.target = continuationAnim
            continuationAnimTimeController.setProperty(CURRENT_FRACTION)
            // Example: a fraction of 0.4 with duration 300 moves the controller from 0.4 to 1 over
            // 300 ms, so the continuation plays only the remaining part of the curve.
            continuationAnimTimeController.setFloatValues(
                currentFraction, 1f
            )
            // A duration of zero or less leaves the controller at its default duration and only
            // logs.
            if (continuationAnimDuration > 0) {
                continuationAnimTimeController.setDuration(continuationAnimDuration)
            } else if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "OplusValueAnimator",
                    "generateContinuationAnim fail; continuationAnimDuration:$continuationAnimDuration"
                )
            }
            // Linear timing passes the fraction through unchanged, so only the continuation's own
            // interpolator shapes the motion.
            continuationAnimTimeController.setInterpolator(LinearInterpolator())
            LogUtils.i("", "generateContinuationAnim($currentFraction):${continuationAnim.tag}")
            return continuationAnim
        }

        /**
         * Returns null when typeEvaluator is null and the values are not both Int or both Float.
         */
        private fun <T> generateAnim(name: String, animParam: AnimParam<T>, timeController: ObjectAnimator? = null)
                : OplusValueAnimator<T>? {
            with(OplusValueAnimator<T>(name, animParam, timeController)) {
                setObjectValues(animParam.startValue, animParam.endValue)
                if (animParam.typeEvaluator != null) {
                    setEvaluator(animParam.typeEvaluator)
                } else {
                    when {
                        // Mixed types, such as an Int start with a Float end, fall through to the
                        // null branch.
                        animParam.startValue is Int && animParam.endValue is Int -> {
                            setEvaluator(IntEvaluator())
                        }
                        animParam.startValue is Float && animParam.endValue is Float -> {
                            setEvaluator(FloatEvaluator())
                        }
                        else -> {
                            LogUtils.i("OplusValueAnimator", "generateAnim fail")
                            return null
                        }
                    }
                }
                // A duration of zero or less skips setDuration, so the default duration stays and
                // param.duration keeps its value.
                if (animParam.duration > 0) {
                    setDuration(animParam.duration)
                } else if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("OplusValueAnimator", "generateAnim fail; animParam.duration:${animParam.duration}")
                }
                val interpolator = animParam.interpolator
                if (interpolator != null) {
                    // Goes through the overridden setter, which writes the same interpolator back
                    // into param.
                    setInterpolator(interpolator)
                }
                return this
            }
        }

        private fun applyAnimatedValue(
            animator: OplusValueAnimator<*>,
            it: ValueAnimator
        ) {
            // The value arrives untyped, so the applicator must cast it to T itself.
            animator.param.valueApplicator.applyValue(it.animatedValue)
        }
    }

    fun interface ValueApplicator {
        fun applyValue(value: Any?)
    }

    /**
     * The generated equals, hashCode and copy use only the four constructor values; the mutable
     * fields below need the companion copy to be carried over.
     */
    data class AnimParam<T>(
        val startValue: T,
        val endValue: T,
        val typeEvaluator: TypeEvaluator<T>?,
        val valueApplicator: ValueApplicator
    ) {

        constructor(startValue: T, endValue: T, valueApplicator: ValueApplicator) :
                this(startValue, endValue, null, valueApplicator)

        //region 可读写参数，用于在创建动画后对动画进行操作
        var duration: Long = 0
            set(value) {
                field = value
            }

        /**
         * Null leaves the animator's default interpolator in place.
         */
        var interpolator: TimeInterpolator? = null
        /**
         * -1 means no fraction has been recorded yet.
         */
        var currentFraction = -1f

        companion object {
            @JvmStatic
            fun <T> copy(ap: AnimParam<T>): AnimParam<T> {
                // The evaluator and applicator references are shared, so the original and the copy
                // feed the same applicator.
                return AnimParam(
                    ap.startValue, ap.endValue, ap.typeEvaluator, ap.valueApplicator
                ).apply {
                    this.duration = ap.duration
                    this.interpolator = ap.interpolator
                    this.currentFraction = ap.currentFraction
                }
            }
        }
    }
}
