/*
 * Runs the press-down and release scale animations for one recents task view. animateToPressed and
 * animateToNormal each cancel both animators first, then build and start their own, and isPressed
 * records the direction last requested. In grid recents mode the animations drive
 * TaskView.SNAPSHOT_SCALE starting from dismissScale; otherwise they drive
 * LauncherAnimUtils.SCALE_PROPERTY starting from scaleX. In stack layout mode no animator is
 * built, and animateToNormal only clears isPressed.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.util.Log
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm

class TaskViewPressedAnimation(val taskView: OplusTaskViewImpl?) {

    companion object {
        private const val TAG = "TaskViewPressedAnimation"
        /**
         * Default target of animateToPressed, a 3% shrink.
         */
        const val PRESSED_SCALE = 0.97f
        const val NORMAL_SCALE = 1f

        // While the task view is pressed and not dragged, the scale never goes below its curve scale.
        @JvmField
        val SCALE_PROPERTY: FloatProperty<View> = object : FloatProperty<View>("scale") {
            override fun get(view: View): Float {
                return view.scaleX
            }

            override fun setValue(view: View, value: Float) {
                var value = value
                if (view is OplusTaskViewImpl && view.isViewPressed && !view.isTaskViewDragging && value < view.curveScale) {
                    value = view.curveScale
                }
                view.scaleX = value
                view.scaleY = value
            }
        }
        /**
         * Delay in ms before the pressed animation applies values; isStarted is already true
         * during this delay, so cancelToPressed still catches it.
         */
        private const val START_DELAY = 50L
    }

    private var pressedAnimator: Animator? = null
    private var normalAnimator: Animator? = null

    fun isPressed(): Boolean = isPressed

    /**
     * Renamed for Java so its getter does not clash with the isPressed() function above.
     */
    @get:JvmName("isPressedProp")
    var isPressed = false

    fun setNormalScale(value: Float) {
        normalScale = value
    }

    /**
     * Renamed for Java so its setter does not clash with setNormalScale above.
     */
    @set:JvmName("setNormalScaleProp")
    var normalScale = NORMAL_SCALE

    /**
     * Only in grid mode, raises normalScale to at least 1: 0.9 becomes 1.0, while 1.2 is kept.
     */
    private fun adjustNormalScale() {
        if (!OplusGridRecentsConfig.isEnable()) return
        if (normalScale < NORMAL_SCALE) normalScale = NORMAL_SCALE
    }

    /**
     * Unlike cancelToPressed, this leaves isPressed unchanged.
     */
    private fun cancelToNormal() {
        if (isNormalStarted()) {
            LogUtils.d("", TAG, "cancelToNormal ${taskView?.task}")
            normalAnimator?.cancel()
        }
    }

    private fun cancelToPressed() {
        if (isPressedStarted()) {
            LogUtils.d("", TAG, "cancelToPressed ${taskView?.task}")
            pressedAnimator?.cancel()
            isPressed = false
        }
    }

    private fun isPressedStarted(): Boolean {
        return pressedAnimator?.isStarted ?: false
    }

    fun isNormalStarted(): Boolean {
        return normalAnimator?.isStarted ?: false
    }

    /**
     * If normalScale already equals scaleX (for example both 1.0), no animator is built and only
     * isPressed is cleared.
     */
    fun animateToNormal() {
        cancelAllAnimator()
        LogUtils.d("", TAG, "animateToNormal ${taskView?.task},  normalScale = $normalScale")

        adjustNormalScale()
        if (taskView == null || normalScale == taskView.scaleX) {
            isPressed = false
            return
        }

        if (!CommonSettingsValueProxy.isStackLayout()) {
            val finalNormalScale = if (CommonSettingsValueProxy.isStackLayout()) {
                TaskStackLayoutAlgorithm.getStaticScale(taskView)
            } else {
                NORMAL_SCALE
            }
            val startValue = if (OplusGridRecentsConfig.isEnable()) {
                taskView.dismissScale
            } else {
                taskView.scaleX
            }
            // Animates a 0..1 fraction and maps it each frame onto startValue..finalNormalScale;
            // starting at 0.97, a fraction of 0.5 gives 0.985.
            normalAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    // Re-clamped on every frame, so a setNormalScale call made mid-animation is
                    // also raised to at least 1 in grid mode.
                    adjustNormalScale()
                    val scale = Utilities.mapRange(animatedFraction, startValue, finalNormalScale)
                    if (OplusGridRecentsConfig.isEnable()) {
                        TaskView.SNAPSHOT_SCALE.set(taskView, scale)
                    } else {
                        LauncherAnimUtils.SCALE_PROPERTY.set(taskView, scale)
                    }
                }
                interpolator = Interpolators.FAST_OUT_SLOW_IN
                duration = 200
                // Cleared when the release starts, not when it finishes.
                isPressed = false
                start()
            }
        } else {
            isPressed = false
        }
    }

    /**
     * Java callers also get a no-argument overload that uses PRESSED_SCALE.
     */
    @JvmOverloads
    fun animateToPressed(scaleValue: Float = PRESSED_SCALE) {
        cancelAllAnimator()
        LogUtils.d("", TAG, "animateToPressed ${taskView?.task}")
        if (taskView == null) return
        if (CommonSettingsValueProxy.isStackLayout()) return
        // On tablets the pivot is moved to the center so the view shrinks evenly on all sides.
        if (AppFeatureUtils.isTablet()) {
            taskView.pivotX = (taskView.width / 2).toFloat()
            taskView.pivotY = (taskView.height / 2).toFloat()
        }
        val scale = if (OplusGridRecentsConfig.isEnable()) {
            taskView.dismissScale
        } else {
            taskView.scaleX
        }
        pressedAnimator = if (OplusGridRecentsConfig.isEnable()) {
            ObjectAnimator.ofFloat(
                taskView, TaskView.SNAPSHOT_SCALE, scale, scaleValue
            )
        } else {
            ObjectAnimator.ofFloat(
                taskView, LauncherAnimUtils.SCALE_PROPERTY, scale, scaleValue
            )
        }
        // While the grid drag animator runs, the new pressed animator is never started and
        // isPressed is not set.
        if (taskView.isGridTaskDragAnimatorRunning) {
            if (pressedAnimator?.isRunning == true) pressedAnimator?.cancel()
            Log.e(TAG, "animateToPressed() cancel pressedAnimator.")
            return
        }
        pressedAnimator?.apply {
            interpolator = Interpolators.FAST_OUT_SLOW_IN
            duration = 200
            startDelay = START_DELAY
            // Set at start time, before the start delay has passed.
            isPressed = true
            start()
        }
    }

    fun cancelAllAnimator() {
        cancelToPressed()
        cancelToNormal()
    }

    /**
     * end() jumps the release animation to its final scale, whereas cancel() would leave the view
     * at its current scale.
     */
    fun endToNormal() {
        if (isNormalStarted()) {
            LogUtils.d("", TAG, "endToNormal ${taskView?.task}")
            normalAnimator?.end()
        }
    }

    /**
     * In grid mode, any scaleX other than 1 also counts as pressed, so a view at 0.99 mid-release
     * returns true.
     */
    fun isPressScaleForGridRecentView(): Boolean {
        if (!OplusGridRecentsConfig.isEnable()) return false
        if (isPressed) return true
        return NORMAL_SCALE != taskView?.scaleX
    }
}
