/*
 * Converts a progress value into a vertical translation and writes it to an AnimatedFloat. In
 * normal tracking, progress is scaled by maxProgress, shaped by a path curve and multiplied by the
 * negative baseTranslationY, which is derived from draggingHeight and a device-dependent
 * coefficient. Each tracked progress and value is recorded. Once goingToRecents is set, the value
 * instead falls linearly from the last recorded value to zero at progress 1. reset clears that
 * mode, and ignoreTranslate blocks all writes.
 */
package com.oplus.quickstep.utils

import android.util.FloatProperty
import android.view.animation.PathInterpolator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.quickstep.AnimatedFloat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

class TranslationYProperty<T : AnimatedFloat>(name: String) : FloatProperty<T>(name) {
    var goingToRecents = false
    var ignoreTranslate = false
    /**
     * Null until the first goingToRecents frame; reset clears it again.
     */
    private var startValueOfGoingToRecents: Float? = null
    /**
     * Index 0 holds the progress and index 1 the value of the last normal-path write. Neither
     * changes while goingToRecents is set.
     */
    private val lastProgressAndValue = FloatArray(2)
    private val progressInterpolator = PathInterpolator(0.2f, 0.04f, 0.25f, 0.15f)

    /**
     * Progress is divided by this before interpolation and the result multiplied back, so the
     * curve spans progress 0 to maxProgress.
     */
    var maxProgress: Float = 1.7f

    /** The velocity and value the last spring of the translation ended with. */
    var lastSpringVelY = 0f
    var lastSpringValueY = 0f

    /**
     * Integer division: a draggingHeight of 900 with coefficient 18 gives 50. A coefficient
     * changed by recalculateBaseCoefficient takes effect only at the next draggingHeight
     * assignment.
     */
    private var baseTranslationY = 0
    private var baseCoefficient = calculateBaseCoefficient()
    var draggingHeight: Int = 0
        set(value) {
            field = value
            baseTranslationY = value / baseCoefficient
        }

    /**
     * Order matters: a tablet with grid enabled must be matched before the plain tablet case, and
     * tablet checks come before flip and fold checks.
     */
    private fun calculateBaseCoefficient(): Int = when {
        OplusGridRecentsConfig.isEnable() && AppFeatureUtils.isTablet() -> GRIDE_COEFFICIENT
        AppFeatureUtils.isTablet() -> DEFAULT_COEFFICIENT
        AppFeatureUtils.isFlipDevice() -> FLIP_COEFFICIENT
        ScreenUtils.isFoldScreenFolded() -> FOLD_FOLDED_COEFFICIENT
        else -> NEW_COEFFICIENT
    }

    /**
     * Uses the same formula as the normal path of setValue but writes nothing and records nothing.
     * Progress 0 yields 0.
     */
    fun computeTrackingValue(progress: Float): Float {
        return progressInterpolator.getInterpolation(progress / maxProgress) * maxProgress * -baseTranslationY
    }

    fun recalculateBaseCoefficient() {
        val old = baseCoefficient
        baseCoefficient = calculateBaseCoefficient()
        if (old != baseCoefficient) {
            LogUtils.d(
                "",
                "TranslationYProperty",
                "recalculateBaseCoefficient: old = $old, baseCoefficient = $baseCoefficient"
            )
        }
    }

    fun reset() {
        goingToRecents = false
        startValueOfGoingToRecents = null
        lastProgressAndValue[0] = 0f
        lastProgressAndValue[1] = 0f
    }

    override fun get(target: T): Float {
        return target.value
    }

    override fun setValue(animTarget: T, progress: Float) {
        if (ignoreTranslate) {
            return
        }
        if (goingToRecents) {
            // This is the line through (1, 0) and the recorded (progress, value) point. With a
            // recorded point of (0.5, -100), progress 0.8 gives -0.2 × 200 = -40.
            var currentValue = (progress - 1.0f) * (lastProgressAndValue[1] / (lastProgressAndValue[0] - 1.0f))
            if (startValueOfGoingToRecents == null) {
                startValueOfGoingToRecents = currentValue
                LogUtils.i(
                    "",
                    "TranslationYProperty",
                    "TranslationYProperty[$name] goingToRecents, update start value:$currentValue" +
                            ",lastProgressAndValue=${lastProgressAndValue.contentToString()},progress=$progress"
                )
            }
            // Rescales so the first frame lands exactly on the recorded value. In the example the
            // start is -40, so progress 0.8 gives -100, 0.9 gives -50 and 1 gives 0.
            startValueOfGoingToRecents?.let {
                currentValue = mapRange(
                    currentValue,
                    0f,
                    it,
                    0f,
                    lastProgressAndValue[1]
                )
            }
            animTarget.updateValue(currentValue)
            return
        }
        // Normal tracking path; the recorded pair below feeds the goingToRecents line.
        val rangeMap = progressInterpolator.getInterpolation(progress / maxProgress) * maxProgress * -baseTranslationY
        animTarget.updateValue(rangeMap)
        lastProgressAndValue[0] = progress
        lastProgressAndValue[1] = rangeMap
    }

    companion object {
        private const val TAG = "TranslationYProperty"
        private const val GRIDE_COEFFICIENT = 50
        private const val DEFAULT_COEFFICIENT = 12
        private const val FLIP_COEFFICIENT = 14
        private const val FOLD_FOLDED_COEFFICIENT = 30
        private const val NEW_COEFFICIENT = 18
    }
}

/** Maps [value] linearly from the range [fromMin, fromMax] onto [toMin, toMax], without clamping. */
private fun mapRange(value: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
    toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin)
