/*
 * Configures the launcher's state-transition animations. createStateElementAnimation sends scrim
 * animations to the overview scrim of the launcher's recent container. prepareForAtomicAnimation
 * writes a duration, flags and per-index interpolators into the given StateAnimationConfig for
 * transitions between overview and the home-side states, and for toggle bar to normal. Any other
 * pair of states is passed on to the superclass. When stack recents is enabled, leaving overview
 * uses spring timing blended between the portrait and landscape constants, using a progress value
 * from getFirstTaskViewOffsetProgress. The class keeps no state of its own between calls; every
 * result goes into the config it is given.
 */
package com.android.launcher3.uioverrides.states

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.view.animation.Interpolator

import com.android.common.config.AnimationConstant.CURVE_MOVE_HOME_TO_OVERVIEW
import com.android.common.config.AnimationConstant.CURVE_MOVE_OVERVIEW_TO_HOME
import com.android.common.config.AnimationConstant.CURVE_OPACITY_IN
import com.android.common.config.AnimationConstant.CURVE_OPACITY_INOUT
import com.android.common.config.AnimationConstant.PATH_INTERPOLATOR_2
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher3.LauncherState
import com.android.launcher3.LauncherState.ALL_APPS
import com.android.launcher3.LauncherState.HINT_STATE
import com.android.launcher3.LauncherState.NORMAL
import com.android.launcher3.LauncherState.OVERVIEW
import com.android.launcher3.LauncherState.PAGE_PREVIEW
import com.android.launcher3.LauncherState.TOGGLE_BAR
import com.android.launcher3.Utilities.mapRange
import com.android.launcher3.anim.Interpolators.ACCEL
import com.android.launcher3.anim.Interpolators.MOVE_EASE_INTERPOLATOR
import com.android.launcher3.anim.Interpolators.OVERSHOOT_1_2
import com.android.launcher3.anim.Interpolators.clampToProgress
import com.android.launcher3.graphics.Scrim
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.touch.PortraitPagedViewHandler
import com.android.launcher3.touch.SeascapePagedViewHandler
import com.android.launcher3.uioverrides.QuickstepLauncher
import com.android.quickstep.views.RecentsView
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig

/**
 * Extends the quickstep factory and overrides only the scrim animation and some state pairs;
 * everything else uses the superclass behaviour.
 */
class OplusQuickstepAtomicAnimationFactoryImpl(activity: QuickstepLauncher) :
    QuickstepAtomicAnimationFactory(activity) {

    companion object {
        /**
         * Public, so other code can ask for the scrim animation by this same index through
         * createStateElementAnimation.
         */
        const val INDEX_SCRIM_ANIM: Int = 2
        /**
         * The portrait and landscape constants are the two ends of a range. The exit animation is
         * blended between them when the stack layout is not in portrait, and the portrait values
         * alone are used otherwise.
         */
        private const val PORTRAIT_STACK_EXIT_ANIM_DURATION: Int = 650
        private const val PORTRAIT_STACK_EXIT_TRANSLATE_X_ANIM_RESPONSE: Float = 0.5f
        private const val PORTRAIT_STACK_EXIT_OTHER_ANIM_RESPONSE: Float = 0.6f
        private const val LANDSCAPE_STACK_EXIT_ANIM_DURATION: Int = 800
        private const val LANDSCAPE_STACK_EXIT_TRANSLATE_X_ANIM_RESPONSE: Float = 0.65f
        private const val LANDSCAPE_STACK_EXIT_OTHER_ANIM_RESPONSE: Float = 0.7f
    }

    /**
     * Returns null for the scrim index when there is nothing to animate, and otherwise defers to
     * the superclass for other indexes.
     */
    override fun createStateElementAnimation(index: Int, vararg values: Float): Animator? {
        if (index == INDEX_SCRIM_ANIM) {
            // A single target value that equals the scrim's current progress would produce a no-op
            // animator, so no animator is created.
            if (values.size == 1 && Scrim.SCRIM_PROGRESS.get((mActivity as Launcher).recentContainer.mOverviewScrim) == values[0]) {
                return null
            }
            // With one value the animator starts from the scrim's current progress; with two or
            // more it follows the given values in order.
            return ObjectAnimator.ofFloat(
                (mActivity as Launcher).recentContainer.mOverviewScrim,
                Scrim.SCRIM_PROGRESS,
                *values
            )
        }
        return super.createStateElementAnimation(index, *values)
    }

    /**
     * Exactly one branch runs for each state pair, and the light-animation branches return early.
     * Any interpolator index a branch does not set keeps whatever value the config already had.
     */
    override fun prepareForAtomicAnimation(
        fromState: LauncherState?,
        toState: LauncherState?,
        config: StateAnimationConfig
    ) {
        val durationMs: Long
        val interpolatorInertia: Interpolator
        val interpolatorSpring: Interpolator
        // These three values are assigned on every path through the stack-recents decision below,
        // and then applied together.
        if (fromState == OVERVIEW
            && (toState == NORMAL || toState == ALL_APPS || toState == TOGGLE_BAR)
        ) {
            // Light mode replaces all the normal exit tuning: it uses a fixed 250 ms duration,
            // adds the flag bit to the existing flags, and returns before the stack and default
            // curves are applied.
            if (AppFeatureUtils.isLightEnterRecentsAnimation()) {
                config.animFlags = config.animFlags or 0x40
                config.duration = 250L
                val interpolatorSpring = PATH_INTERPOLATOR_2
                config.setInterpolator(10, interpolatorSpring)
                val interpolatorMove2 = MOVE_EASE_INTERPOLATOR
                config.setInterpolator(3, interpolatorMove2)
                config.setInterpolator(1, interpolatorMove2)
                config.setInterpolator(13, interpolatorMove2)
                config.setInterpolator(7, interpolatorMove2)
                config.setInterpolator(6, interpolatorSpring)
                config.setInterpolator(9, interpolatorSpring)
                config.setInterpolator(11, interpolatorMove2)
                config.setInterpolator(16, interpolatorMove2)
                return
            }
            // Stack recents computes its own duration. Otherwise the incoming config.duration is
            // kept and a single curve is used for both the inertia and spring roles.
            if (OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable)) {
                val overviewPanel = activity?.getOverviewPanel<RecentsView<*, *>>()
                // Null means portrait, no first task view, or an empty offset range, and each of
                // these falls back to the portrait constants.
                val firstTaskViewOffsetProgress =
                    getFirstTaskViewOffsetProgress(overviewPanel)
                if (firstTaskViewOffsetProgress == null) {
                    durationMs = PORTRAIT_STACK_EXIT_ANIM_DURATION.toLong()
                    interpolatorInertia =
                        COUISpringInterpolator(PORTRAIT_STACK_EXIT_TRANSLATE_X_ANIM_RESPONSE.toDouble(), 0.0)
                    interpolatorSpring =
                        COUISpringInterpolator(PORTRAIT_STACK_EXIT_OTHER_ANIM_RESPONSE.toDouble(), 0.0)
                } else {
                    // mapRange blends linearly between the portrait value (progress 0) and the
                    // landscape value (progress 1). For example, a progress of 0.5 gives a
                    // translate response of 0.575, an other response of 0.65 and a duration of 725
                    // ms.
                    val other = COUISpringInterpolator(
                        mapRange(
                            firstTaskViewOffsetProgress,
                            PORTRAIT_STACK_EXIT_TRANSLATE_X_ANIM_RESPONSE,
                            LANDSCAPE_STACK_EXIT_TRANSLATE_X_ANIM_RESPONSE
                        ).toDouble(),
                        0.0
                    )
                    interpolatorSpring = COUISpringInterpolator(
                        mapRange(
                            firstTaskViewOffsetProgress,
                            PORTRAIT_STACK_EXIT_OTHER_ANIM_RESPONSE,
                            LANDSCAPE_STACK_EXIT_OTHER_ANIM_RESPONSE
                        ).toDouble(),
                        0.0
                    )
                    // The blended duration is truncated to whole milliseconds by toLong.
                    durationMs =
                        mapRange(
                            firstTaskViewOffsetProgress,
                            PORTRAIT_STACK_EXIT_ANIM_DURATION.toFloat(),
                            LANDSCAPE_STACK_EXIT_ANIM_DURATION.toFloat()
                        ).toLong()
                    interpolatorInertia = other
                }
            } else {
                durationMs = config.duration
                interpolatorInertia = CURVE_MOVE_OVERVIEW_TO_HOME
                interpolatorSpring = interpolatorInertia
            }
            // The duration is written before the interpolators. Every exit path except light mode
            // shares this block, so indexes 1, 3, 8, 10, 11 and 13 get the spring curve, and index
            // 7 alone gets the inertia curve.
            config.duration = durationMs
            val interpolatorCurve = interpolatorSpring
            config.setInterpolator(1, interpolatorCurve)
            config.setInterpolator(3, interpolatorCurve)
            config.setInterpolator(10, interpolatorCurve)
            config.setInterpolator(13, interpolatorCurve)
            config.setInterpolator(8, interpolatorCurve)
            config.setInterpolator(11, interpolatorCurve)
            // ACCEL clamped to 0 to 0.9 reaches its end at 90% of the progress and holds there for
            // the rest.
            config.setInterpolator(
                6,
                clampToProgress(ACCEL, 0f, 0.9f)
            )
            config.setInterpolator(7, interpolatorInertia)
            config.setInterpolator(9, CURVE_OPACITY_INOUT)
        } else if ((fromState == NORMAL || fromState == HINT_STATE || fromState == ALL_APPS || fromState == PAGE_PREVIEW || fromState == TOGGLE_BAR) && toState == OVERVIEW) {
            // Entering overview from all apps always uses the full curves below, even when light
            // mode is on.
            if (AppFeatureUtils.isLightEnterRecentsAnimation()
                && fromState != ALL_APPS
            ) {
                // This mirrors the light exit branch, with a 250 ms duration and the flag bit set,
                // but index 10 is not set here.
                config.animFlags = config.animFlags or 0x40
                config.duration = 250L
                val interpolatorMove = MOVE_EASE_INTERPOLATOR
                config.setInterpolator(3, interpolatorMove)
                config.setInterpolator(1, interpolatorMove)
                config.setInterpolator(13, interpolatorMove)
                config.setInterpolator(7, interpolatorMove)
                val interpolatorSpring2 = PATH_INTERPOLATOR_2
                config.setInterpolator(6, interpolatorSpring2)
                config.setInterpolator(9, interpolatorSpring2)
                config.setInterpolator(11, interpolatorMove)
                config.setInterpolator(16, interpolatorMove)
                return
            }
            // The duration is left as given, so only the curves change when entering overview.
            // Index 6 gets an overshoot interpolator instead of the shared curve.
            val interpolatorCurve2 = CURVE_MOVE_HOME_TO_OVERVIEW
            config.setInterpolator(1, interpolatorCurve2)
            config.setInterpolator(3, interpolatorCurve2)
            config.setInterpolator(6, OVERSHOOT_1_2)
            config.setInterpolator(13, interpolatorCurve2)
            config.setInterpolator(7, interpolatorCurve2)
            config.setInterpolator(8, interpolatorCurve2)
            config.setInterpolator(9, CURVE_OPACITY_IN)
            config.setInterpolator(11, interpolatorCurve2)
        } else if (fromState == TOGGLE_BAR && toState == NORMAL) {
            // Only indexes 1 and 4 are set here, and the superclass is not called for this pair.
            val interpolatorCurve3 = ToggleBarAnimHelper.INTERPOLATOR_TOGGLE_BAR
            config.setInterpolator(1, interpolatorCurve3)
            config.setInterpolator(4, interpolatorCurve3)
        } else {
            // All other state pairs, including overview to overview, get the superclass
            // configuration unchanged.
            super.prepareForAtomicAnimation(fromState, toState, config)
        }
    }

    // Progress of the first task view between its resting position and its scaled-to-fill
    // position; null in portrait or when there is no range to map.
    private fun getFirstTaskViewOffsetProgress(view: RecentsView<*, *>?): Float? {
        // Portrait returns null before any measuring. A null view passes this check and is stopped
        // by the next line.
        if (view?.mOrientationHandler is PortraitPagedViewHandler) {
            return null
        }
        // The first task view's layout bounds are used as the resting rectangle.
        val firstTaskView = view?.getTaskViewAt(0) ?: return null
        val originRect =
            RectF(
                firstTaskView.left.toFloat(),
                firstTaskView.top.toFloat(),
                firstTaskView.right.toFloat(),
                firstTaskView.bottom.toFloat()
            )
        // The downward shift is a fixed fraction of the task view's measured height.
        val pivotHeightRatio =
            (firstTaskView.measuredHeight * 0.8677).toFloat()
        // In seascape the shift goes up instead of down, so the offsets below are measured from
        // the bottom of the recents view.
        val dirY =
            if (view.mOrientationHandler is SeascapePagedViewHandler) -1 else 1
        // The rectangle is scaled by 1.02 about the task view's pivot, turned into parent
        // coordinates, and then translated by the shift. Because of postTranslate, the translation
        // happens after the scale.
        val scaledToFillTransform =
            Matrix().apply {
                setScale(
                    1.02f,
                    1.02f,
                    firstTaskView.left + firstTaskView.pivotX,
                    firstTaskView.top + firstTaskView.pivotY
                )
                postTranslate(0f, pivotHeightRatio * dirY)
            }
        val scaledFillRect = RectF()
        // Maps originRect through the transform and writes the result into scaledFillRect, leaving
        // originRect unchanged.
        scaledToFillTransform.mapRect(scaledFillRect, originRect)

        var minOffset: Float
        var maxOffset: Float
        var currentOffset: Float
        // For each orientation, the minimum is the resting edge, the maximum is the transformed
        // edge, and the current value is the edge of the view's on-screen area, all measured the
        // same way.
        if (view.mOrientationHandler is SeascapePagedViewHandler)  {
            minOffset = view.measuredHeight - originRect.bottom
            maxOffset = view.measuredHeight - scaledFillRect.bottom
            // The distance from the recents view's bottom to the task's on-screen bottom is taken,
            // so that a larger value means further along, as it does in the other branch.
            currentOffset = (view.measuredHeight - firstTaskView.getAreaOnScreen().bottom).toFloat()
        } else {
            minOffset = originRect.top
            maxOffset = scaledFillRect.top
            currentOffset = firstTaskView.getAreaOnScreen().top.toFloat()
        }
        // An empty or inverted range would divide by zero or a negative number, so the caller
        // falls back to the portrait constants instead.
        if (minOffset >= maxOffset) {
            return null
        }
        LogUtils.i(
            "OplusQuickstepAtomicAnimationFactoryImpl",
            "getFirstTaskViewOffsetProgress, minOffset:$minOffset; currentOffset:$currentOffset; maxOffset:$maxOffset"
        )
        // Clamping keeps the result within 0 to 1, even when the task is outside both ends.
        currentOffset = currentOffset.coerceAtLeast(minOffset).coerceAtMost(maxOffset)
        // For example, a minimum of 100, a maximum of 300 and a current value of 250 give (250 -
        // 100) / 200 = 0.75.
        val result = (currentOffset - minOffset) / (maxOffset - minOffset)
        return result
    }
}
