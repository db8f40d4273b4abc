/*
 * Keeps track of the spring animation sets this helper plays, so callers can ask whether any is
 * still running and can cancel them as a group. playSet registers a listener on each set and
 * records the set in a map with a running flag: true at start, false when the set ends or is
 * cancelled. cancelAndClearSets swaps in a fresh map before cancelling, so the old sets' callbacks
 * land in the old map and never touch the new one. The alpha and scale wrappers build spring
 * animations through StackEditAnimationHelper, using the fixed spring types from the companion
 * object.
 */
package com.android.launcher.batchdrag

import android.view.View
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.quickstep.utils.TracePrintUtil

class BatchIconReloadAnimationHelper {
    /**
     * Maps each tracked set to whether it still counts as running; finished sets stay in the map
     * with false until the next cancelAndClearSets.
     */
    private var runningAnimationSets = mutableMapOf<StackEditAnimationSet, Boolean>()
    private var onAnimationSetsStart: (() -> Unit)? = null

    /**
     * Running sets whose trace type is in exceptTraceTypes are not cancelled, but they are still
     * dropped from tracking, so isAnimSetRunning stops seeing them; flag is passed through to each
     * cancel.
     */
    fun cancelAndClearSets(flag: Int = 0, vararg exceptTraceTypes: TracePrintUtil.Type) {
        val setMap = runningAnimationSets
        runningAnimationSets = mutableMapOf()
        setMap.forEach { entry ->
            if (entry.key.isRunning && !exceptTraceTypes.contains(entry.key.getTraceType())) {
                entry.key.cancel(flag)
            }
        }
        setMap.clear()
    }

    fun getAlphaAnimationWrapper(
        view: View,
        startValue: Float,
        finalValue: Float,
    ): StackEditAnimationWrapper {
        return getAlphaAnimationWrapper(view, startValue, finalValue, SPRING_TYPE_ALPHA)
    }

    fun getScaleAnimationWrapper(
        view: View,
        startValue: Float,
        finalValue: Float,
    ): StackEditAnimationWrapper {
        return getScaleAnimationWrapper(view, startValue, finalValue, SPRING_TYPE_SCALE)
    }

    fun isAnimSetRunning(): Boolean {
        // Returns false for an empty map.
        return runningAnimationSets.values.any { it }
    }

    fun onDestroy() {
        cancelAndClearSets()
    }

    fun playSet(set: StackEditAnimationSet, traceType: TracePrintUtil.Type?) {
        set.let {
            it.addListener(object : StackEditAnimationSet.Listener {
                // Captures the map in use at registration, so after a swap this set's callbacks
                // only update the map it was added to.
                private val mSets = runningAnimationSets

                override fun onAnimationCancel(animationSet: StackEditAnimationSet, flag: Int) {
                    // A cancel is recorded the same way as a normal end.
                    onAnimationEnd(animationSet)
                }

                override fun onAnimationEnd(animationSet: StackEditAnimationSet) {
                    mSets[animationSet] = false
                }

                override fun onAnimationStart(animationSet: StackEditAnimationSet) {
                    // Fires once for each set that starts, and does nothing until
                    // setOnAnimationSetsStart has been called.
                    onAnimationSetsStart?.invoke()
                }

            })
            // The flag is set before start, so an end reported during start still leaves false.
            runningAnimationSets[it] = true
            it.start(traceType)
        }
    }

    fun setOnAnimationSetsStart(block: () -> Unit) {
        onAnimationSetsStart = block
    }

    private fun getAlphaAnimationWrapper(
        view: View,
        startValue: Float,
        finalValue: Float,
        springType: ViewSpringAnimationHelper.SpringType,
    ): StackEditAnimationWrapper {
        return with(StackEditAnimationHelper) { view.getSpringAlpha(startValue, finalValue, springType) }
    }

    private fun getScaleAnimationWrapper(
        view: View,
        startValue: Float,
        finalValue: Float,
        springType: ViewSpringAnimationHelper.SpringType,
    ): StackEditAnimationWrapper {
        return with(StackEditAnimationHelper) { view.getSpringScale(startValue, finalValue, springType) }
    }

    companion object {
        val SPRING_TYPE_SCALE = ViewSpringAnimationHelper.SpringType(0.3f, 0.45f)
        val SPRING_TYPE_ALPHA = ViewSpringAnimationHelper.SpringType(0f, 0.45f)
    }
}
