/*
 * Builds and configures Android property animators for launcher views, and holds the shared
 * durations and easing curves they use. Creater returns animators that are not yet started for
 * press scaling, fading and sliding, or null when given no view, so callers must start them. The
 * press animation reads its duration, target scale and curve from Constant and Interpolators, so a
 * change there changes every press animation. The companion only reports global animator state and
 * whether a given animator is running.
 */
package com.android.common.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.OplusBezierInterpolator
import android.view.animation.PathInterpolator

import com.android.launcher3.anim.OSpringInterpolator

class OplusLauncherAnimUtils {

    companion object {
        /**
         * 判断是否启用动画 (关闭开发者选项动画禁用后为false)
         */
        @JvmStatic
        fun areAnimatorsEnabled(context: Context): Boolean {
            return ValueAnimator.areAnimatorsEnabled()
        }

        /**
         * A null animator counts as not running, so callers need no separate null check.
         */
        @JvmStatic
        fun isRunning(animator: Animator?): Boolean {
            return animator != null && animator.isRunning
        }
    }

    object Creater {
        /**
         * 缩放
         */
        @JvmStatic
        fun pressedScale(v: View?, pressed: Boolean): ValueAnimator? {
            // A null view yields null and no animator, so the caller has nothing to start.
            return v?.let {
                // On tablets the pivot moves to the view's centre so it shrinks toward its middle;
                // a 200 by 100 view gets pivot (100, 50). Elsewhere the existing pivot is kept.
                if (AppFeatureUtils.isTablet()) {
                    val halfWidth = it.width / 2
                    val halfHeight = it.height / 2
                    it.pivotX = halfWidth.toFloat()
                    it.pivotY = halfHeight.toFloat()
                }
                // Starts from the current scaleX rather than a fixed value, so a release during a
                // press reverses from wherever the view is. Pressing from 1.0 animates to 0.9
                // (PRESSED_MIN_SCALE) over 200 ms, and releasing animates back to 1.0.
                return@let ValueAnimator.ofFloat(
                        it.scaleX,
                        if (pressed) Constant.PRESSED_MIN_SCALE else Constant.NORMAL_SCALE
                ).apply {
                    duration = Constant.TIME_PRESS_SCALE
                    interpolator = Interpolators.PATH_5
                    // Both axes receive the value tracked from scaleX, so a view whose scaleY
                    // differed jumps to match it on the first frame.
                    addUpdateListener { animation ->
                        val progress = animation.animatedValue as Float
                        it.scaleX = progress
                        it.scaleY = progress
                    }
                }
            }
        }

        /**
         * 透明度
         */
        @JvmStatic
        fun alpha(
                v: View?,
                isAlphaIn: Boolean,
                duration: Long,
                interpolator: Interpolator
        ): ObjectAnimator? {
            // Fades between fixed ends whatever the current alpha is: isAlphaIn true runs 0 to 1
            // and false runs 1 to 0, so a half-visible view first jumps to the start value.
            return v?.let {
                return@let ObjectAnimator.ofFloat(
                        it, "alpha",
                        if (isAlphaIn) 0f else 1f,
                        if (isAlphaIn) 1f else 0f
                ).apply {
                    // The this qualifier is needed because the parameters share names with the
                    // animator's properties; without it the name would refer to the parameter.
                    this.duration = duration
                    this.interpolator = interpolator
                }
            }
        }

        /**
         * 位移
         */
        @JvmStatic
        fun translation(
                v: View?,
                isVertical: Boolean,
                start: Float,
                end: Float,
                duration: Long,
                interpolator: Interpolator
        ): ObjectAnimator? {
            // start and end are absolute translation values, not offsets from the current one.
            // They apply along Y when isVertical is true and along X otherwise.
            return v?.let {
                return@let ObjectAnimator.ofFloat(
                        it,
                        if (isVertical) "translationY" else "translationX",
                        start,
                        end
                ).apply {
                    this.duration = duration
                    this.interpolator = interpolator
                }
            }
        }
    }


    /**
     * Most values are Int, but TIME_MOVE_VERY_FAST and TIME_PRESS_SCALE are Long, so only those
     * two can be assigned to an animator duration without conversion.
     */
    object Constant {
        //层级指示条切换点个动画总时长
        const val TOGGLE_BAR_SWITCH_DOT_ANIM_TIME = 417
        const val TOGGLE_BAR_TOP_OPS_BTN_ANI_DURATION = 250

        const val INTEGER_MAX_ALPHA = 255
        const val INTEGER_MIN_ALPHA = 0

        const val NORMAL_SCALE = 1.0f

        const val TIME_MOMENT = 100

        const val TIME_UNINSTALL_DIALOG_CLOSE_DELAY = 450

        const val TOGGLE_BAR_TRANSITION_MS = 320

        const val TIME_MOVE = 330
        const val TIME_MOVE_FAST = 240
        const val TIME_MOVE_VERY_FAST = 150L
        const val TIME_MOVE_SLOW = 420
        const val WORKSPACE_SCALE_ANIM_TIME = 200
        private const val ANIM_FOLDER_WORKSPACE_SCALE = 0.9f
        /**
         * SCALE_MIN_WORKSPACE and PRESSED_MIN_SCALE both resolve to ANIM_FOLDER_WORKSPACE_SCALE
         * (0.9). Editing that one private value changes both the workspace minimum and the press
         * target used by pressedScale.
         */
        const val SCALE_MIN_WORKSPACE = ANIM_FOLDER_WORKSPACE_SCALE
        const val TIME_TOUCH_START = 66
        const val TIME_TOUCH_FAST = 66
        const val PRESSED_MIN_SCALE = SCALE_MIN_WORKSPACE

        //刪除button位移速度系數 手指位移距離的1.8倍
        const val DELETEVIEW_ANIM_SPEECH = 1.8f

        //icon fallen to icon_drop
        const val ICON_FALLEN_TRANSITION_MS: Int =
                0
        const val TIME_ICON_FALLEN_RESET = 330

        const val TIME_PRESS_SCALE = 200L
    }

    object Interpolators {

        @JvmField
        val CURVE_MOVE_EASE = OplusBezierInterpolator(
            0.35, 0.62,
            0.2, 1.0, true
        )

        @JvmField
        val CURVE_MOVE_IN = OplusBezierInterpolator(
            0.0, 0.0, 0.05, 1.0,
            true
        )

        @JvmField
        val CURVE_MOVE_OUT = OplusBezierInterpolator(
            0.2, 0.0, 1.0, 1.0,
            true
        )

        @JvmField
        val CURVE_OPACITY_IN = OplusBezierInterpolator(
            0.0, 0.0, 0.33,
            1.0, true
        )

        @JvmField
        val CURVE_OPACITY_INOUT = OplusBezierInterpolator(
            0.33, 0.0, 0.67,
            1.0, true
        )

        @JvmField
        val CURVE_EASE_OUT =
                OplusBezierInterpolator(
            0.42, 0.0, 1.0,
            1.0, true
        )

        @JvmField
        val CURVE_TOUCH_START =
                OplusBezierInterpolator(
            0.25,
            0.1,
            0.1,
            1.0,
            true
        )

        @JvmField
        val CURVE_TOUCH_END = OplusBezierInterpolator(
            0.25, 0.1,
            0.25, 1.0, true
        )

        @JvmField
        val FOLDER_OPEN = OplusBezierInterpolator(
            0.1, 0.0,
            0.1, 1.0, true
        )

        @JvmField
        val FOLDER_CLOSE = OplusBezierInterpolator(
            0.33, 0.0,
            0.0, 1.0, true
        )

        @JvmField
        val TOUCH_ICON_FALLEN: Interpolator = PathInterpolator(0.4f, 0.0f, 1f, 1f)

        @JvmField
        val TOUCH_ICON_FALLEN_RESET: Interpolator = PathInterpolator(0.3f, 0f, 0.15f, 1f)

        @JvmField
        val CURVE_MOVE_HOME_TO_OVERVIEW = OplusBezierInterpolator(
            0.1, 0.0,
            0.1, 1.0, true
        )

        @JvmField
        val CURVE_MOVE_OVERVIEW_TO_HOME = OplusBezierInterpolator(
            0.33, 0.0,
            0.67, 1.0, true
        )

        @JvmField
        val PATH_1: Interpolator =
                PathInterpolator(0.1f, 1f, 0.1f, 1f)

        @JvmField
        val PATH_2: Interpolator =
                PathInterpolator(0.33f, 0f, 0.67f, 1f)

        @JvmField
        val PATH_3: Interpolator =
                PathInterpolator(0.3f, 0f, 1f, 1f)

        @JvmField
        val PATH_4: Interpolator =
                PathInterpolator(0f, 0f, 0.1f, 1f)

        @JvmField
        val PATH_5: Interpolator =
                PathInterpolator(0.4f, 0f, 0.2f, 1f)

        @JvmField
        val PATH_6: Interpolator =
                PathInterpolator(0.33f, 0f, 0.25f, 1f)

        @JvmField
        val PATH_7: Interpolator =
                PathInterpolator(0.17f, 0.17f, 0.1f, 1f)

        @JvmField
        val PATH_8: Interpolator =
                PathInterpolator(0.33f, 0f, 0.83f, 0.83f)

        @JvmField
        val PATH_9: Interpolator =
                PathInterpolator(0.17f, 0.12f, 0.1f, 1f)

        @JvmField
        val PATH_10: Interpolator = PathInterpolator(0.23f, 0.39f, 0.2f, 0.87f)

        @JvmField
        val PATH_11: Interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)

        /**
         * The spring curves are typed as Interpolator, so they can be passed anywhere the path
         * curves are accepted.
         */
        @JvmField
        val GESTURE_TO_RECNETS: Interpolator =
            OSpringInterpolator(
                50.0,
                1.0,
                0.0,
                1.0f
            )

        /**
         * Has the same control points as PATH_11.
         */
        @JvmField
        val PENDING_CARD_PATH_1: Interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)

        @JvmField
        val PENDING_CARD_PATH_2: Interpolator = PathInterpolator(0.17f, 0.0f, 0.83f, 1.0f)

        @JvmField
        val PENDING_CARD_PATH_3: Interpolator = OSpringInterpolator(110.0, 0.75, 0.0, 1.0f)

        @JvmField
        val PENDING_CARD_PATH_4: Interpolator = OSpringInterpolator(130.0, 0.65, 0.0, 1.0f)

        @JvmField
        val SWIPE_BACK_PROGRESS_PATH: Interpolator = OSpringInterpolator(100.0, 4.0, 0.0, 1.0f)
        @JvmField
        val SWIPE_BACK_Y_AXIS_PATH: Interpolator = OSpringInterpolator(50.0, 5.0, 0.0, 1.0f)
        @JvmField
        val SWIPE_BACK_WINDOW_ALPHA_ANIM: Interpolator = OSpringInterpolator(20.0, 1.0, 0.0, 1.0f)


    }

}
