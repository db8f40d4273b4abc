/*
 * Collects the animation building blocks for the rapid reaction widgets: a check for whether
 * animations should run, property adapters that let animators drive view and paint fields, easing
 * curves, spring tuning constants, colors, durations and gesture thresholds. Animators use the
 * objects in Properties to read and write values on RapidIconView, OplusBaseTriggerPanelView,
 * RectangleBackgroundView, RectPaint and the double panel views. Interpolator shapes the timing of
 * those animations, and the remaining objects hold only constants. No state is kept anywhere
 * except the fraction and selection fields that BG_SELECTED_PROGRESS takes from its
 * RapidFloatProperty base.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.animation.ValueAnimator
import android.content.Context
import android.os.PowerManager
import android.util.FloatProperty
import android.util.IntProperty
import android.view.View
import android.view.animation.PathInterpolator

import com.android.launcher3.Utilities
import com.oplus.quickstep.rapidreaction.widget.MultiRectangleBackgroundView
import com.oplus.quickstep.rapidreaction.widget.MultiRectangleBackgroundView.RectPaint
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.rapidreaction.widget.RapidIconView
import com.oplus.quickstep.rapidreaction.widget.RectangleBackgroundView

/**
 * Holds no instance state; everything is reached through the companion and the nested objects.
 */
class AnimationUtils {
    companion object {

        /**
         * Callers can check this before animating, so they can skip to end values when it returns
         * false.
         */
        @JvmStatic
        fun areAnimationsEnabled(context: Context): Boolean = if (Utilities.ATLEAST_OREO) {
            ValueAnimator.areAnimatorsEnabled()
        } else {
            // Before Oreo there is no such query, so power save mode stands in for it: power save
            // on gives false. If the PowerManager service is null, the elvis falls through to
            // true.
            context.getSystemService(PowerManager::class.java)?.let {
                !it.isPowerSaveMode
            } ?: true
        }
    }

    object Properties {
        @JvmField
        val ICON_COLOR = object : IntProperty<RapidIconView>("iconColor") {
            override fun setValue(icon: RapidIconView, color: Int) {
                icon.iconColor = color
            }

            override fun get(icon: RapidIconView): Int {
                return icon.iconColor
            }
        }

        @JvmField
        val TRIGGER_PANEL_ENTER = object : FloatProperty<OplusBaseTriggerPanelView>("trigger_panel_enter") {
            override fun setValue(view: OplusBaseTriggerPanelView, progress: Float) {
                view.updateProgress(progress)
            }

            override fun get(view: OplusBaseTriggerPanelView): Float {
                return view.getCurrentProgress()
            }
        }

        @JvmField
        val VIEW_SCALE = object : FloatProperty<View>("view_scale") {
            override fun get(v: View): Float {
                return v.scaleX
            }

            override fun setValue(v: View, scale: Float) {
                // A NaN value is dropped, so the view keeps its last valid scale instead of taking
                // NaN; the same guard appears in each View and RectPaint property below.
                if (!scale.isNaN()) v.scaleX = scale
                if (!scale.isNaN()) v.scaleY = scale
            }
        }

        @JvmField
        val VIEW_SCALE_X = object : FloatProperty<View>("view_scale_x") {
            override fun get(v: View): Float {
                return v.scaleX
            }

            override fun setValue(v: View, scale: Float) {
                if (!scale.isNaN()) v.scaleX = scale
            }
        }
        @JvmField
        val VIEW_SCALE_Y = object : FloatProperty<View>("view_scale_y") {
            override fun get(v: View): Float {
                return v.scaleY
            }

            override fun setValue(v: View, scale: Float) {
                if (!scale.isNaN()) v.scaleY = scale
            }
        }
        @JvmField
        val VIEW_TRANSLATION_X = object : FloatProperty<View>("view_translation_x") {
            override fun get(v: View): Float {
                return v.translationX
            }

            override fun setValue(v: View, translation: Float) {
                if (!translation.isNaN()) v.translationX = translation
            }
        }

        @JvmField
        val VIEW_TRANSLATION_Y = object : FloatProperty<View>("view_translation__y") {
            override fun get(v: View): Float {
                return v.translationY
            }

            override fun setValue(v: View, translation: Float) {
                if (!translation.isNaN()) v.translationY = translation
            }
        }

        @JvmField
        val VIEW_ALPHA = object : FloatProperty<View>("view_alpha") {
            override fun get(v: View): Float {
                return v.alpha
            }

            override fun setValue(v: View, alpha: Float) {
                if (!alpha.isNaN()) v.alpha = alpha
            }
        }

        @JvmField
        val RECT_PAINT_SCALE_X = object : FloatProperty<MultiRectangleBackgroundView.RectPaint>("rect_paint_scale_x") {
            override fun get(rp: RectPaint): Float {
                return rp.mScaleX
            }

            override fun setValue(rp: RectPaint, scale: Float) {
                if (!scale.isNaN()) rp.setScaleX(scale)
            }
        }
        @JvmField
        val RECT_PAINT_SCALE_Y = object : FloatProperty<MultiRectangleBackgroundView.RectPaint>("rect_paint_scale_y") {
            override fun get(rp: RectPaint): Float {
                return rp.mScaleY
            }

            override fun setValue(rp: RectPaint, scale: Float) {
                if (!scale.isNaN()) rp.setScaleY(scale)
            }
        }
        @JvmField
        val RECT_PAINT_TRANSLATION_X = object : FloatProperty<MultiRectangleBackgroundView.RectPaint>("rect_paint_translation_x") {
            override fun get(rp: RectPaint): Float {
                return rp.mTranslationX
            }

            override fun setValue(rp: RectPaint, translation: Float) {
                if (!translation.isNaN()) rp.setTranslationX(translation)
            }
        }

        @JvmField
        val RECT_PAINT_TRANSLATION_Y = object : FloatProperty<MultiRectangleBackgroundView.RectPaint>("rect_paint_translation__y") {
            override fun get(rp: RectPaint): Float {
                return rp.mTranslationY
            }

            override fun setValue(rp: RectPaint, translation: Float) {
                if (!translation.isNaN()) rp.setTranslationY(translation)
            }
        }

        @JvmField
        val RECT_PAINT_ALPHA = object : FloatProperty<MultiRectangleBackgroundView.RectPaint>("rect_paint_alpha") {
            override fun get(rp: RectPaint): Float {
                return rp.getAlpha()
            }

            override fun setValue(rp: RectPaint, alpha: Float) {
                if (!alpha.isNaN()) rp.setAlpha(alpha)
            }
        }

        @JvmField
        val BG_SELECTED_PROGRESS = object : RapidReactionAnimationHelper.RapidFloatProperty<RectangleBackgroundView>(
            "double_select_progress"
        ) {
            override fun get(v: RectangleBackgroundView): Float {
                return v.backgroundSelectedProgress
            }

            override fun setValue(v: RectangleBackgroundView, progress: Float) {
                // With single options only the progress is passed on; otherwise the double update
                // also gets the fractions and which side is selected.
                if (isSingleOptions) v.updateSingleBackgroundSelectedProgress(progress)
                else v.updateDoubleBackgroundSelectedProgress(
                    progress, basicStartFraction, rightStartFraction, basicEndFraction,
                    rightEndFraction, isLeftAreaSelect
                )
            }
        }

        @JvmField
        val BG_BASIC_LEFT_COLOR = object : IntProperty<RectangleBackgroundView>("basicBgColor") {
            override fun get(bg: RectangleBackgroundView): Int {
                return bg.basicAndLeftBackgroundColor
            }

            override fun setValue(bg: RectangleBackgroundView, color: Int) {
                bg.basicAndLeftBackgroundColor = color
            }
        }

        @JvmField
        val BG_RIGHT_COLOR = object : IntProperty<RectangleBackgroundView>("rightBgColor") {
            override fun get(bg: RectangleBackgroundView): Int {
                return bg.rightBackgroundColor
            }

            override fun setValue(bg: RectangleBackgroundView, color: Int) {
                bg.rightBackgroundColor = color
            }
        }

        @JvmField
        val BG_BASIC_LEFT_STROKE_COLOR = object : IntProperty<RectangleBackgroundView>("basicStrokeColor") {
            override fun get(bg: RectangleBackgroundView): Int {
                return bg.basicAndLeftStrokeColor
            }

            override fun setValue(bg: RectangleBackgroundView, color: Int) {
                bg.basicAndLeftStrokeColor = color
            }
        }

        @JvmField
        val BG_RIGHT_STROKE_COLOR = object : IntProperty<RectangleBackgroundView>("rightStrokeColor") {
            override fun get(bg: RectangleBackgroundView): Int {
                return bg.rightStrokeColor
            }

            override fun setValue(bg: RectangleBackgroundView, color: Int) {
                bg.rightStrokeColor = color
            }
        }

        /** The alpha of both halves of the double background while it hints. */
        @JvmField
        val BG_HINT_ALPHA = object : FloatProperty<com.oplus.quickstep.rapidreaction.widget.DoubleRectangleBackgroundView>("bgHintAlpha") {
            override fun get(bg: com.oplus.quickstep.rapidreaction.widget.DoubleRectangleBackgroundView): Float {
                return bg.leftBackgroundAlpha
            }

            override fun setValue(bg: com.oplus.quickstep.rapidreaction.widget.DoubleRectangleBackgroundView, alpha: Float) {
                // There is no NaN guard here, so NaN passes straight into both alpha fields.
                bg.leftBackgroundAlpha = alpha
                bg.rightBackgroundAlpha = alpha
            }
        }

        /** The alpha of the text and icons of both hint panels. */
        @JvmField
        val TEXT_ICON_HINT_ALPHA = object : FloatProperty<com.oplus.quickstep.rapidreaction.widget.DoubleTriggerPanelView>("textIconHintAlpha") {
            override fun get(panel: com.oplus.quickstep.rapidreaction.widget.DoubleTriggerPanelView): Float {
                // The value read comes from getTextAndIconCurrentAlpha(true), while setValue
                // applies one alpha through setTextAndIconAlpha.
                return panel.getTextAndIconCurrentAlpha(true)
            }

            override fun setValue(panel: com.oplus.quickstep.rapidreaction.widget.DoubleTriggerPanelView, alpha: Float) {
                panel.setTextAndIconAlpha(alpha)
            }
        }

        @JvmField
        val BG_BASIC_LEFT_ALPHA = object : FloatProperty<RectangleBackgroundView>("bgAlpha") {
            override fun get(bg: RectangleBackgroundView): Float {
                return bg.basicAndLeftBackgroundAlpha
            }

            override fun setValue(bg: RectangleBackgroundView, alpha: Float) {
                bg.basicAndLeftBackgroundAlpha = alpha
            }
        }

        @JvmField
        val BG_RIGHT_ALPHA = object : FloatProperty<RectangleBackgroundView>("bgAlpha") {
            override fun get(bg: RectangleBackgroundView): Float {
                return bg.getRightBackgroundAlpha()
            }

            override fun setValue(bg: RectangleBackgroundView, alpha: Float) {
                bg.setRightBackgroundAlpha(alpha)
            }
        }
    }

    object Interpolator {
        /**
         * Each PathInterpolator is a cubic Bezier from (0,0) to (1,1) whose arguments are the two
         * control points (x1, y1, x2, y2).
         */
        val BUTTON_ENTER_INTERPOLATOR_1 = PathInterpolator(0.3f, 0.0f, 0.51f, 0.98f)
        /**
         * With y2 at 1.09 the curve runs slightly past 1 before it settles back, so the animated
         * property briefly passes its end value.
         */
        val BUTTON_ENTER_INTERPOLATOR_2 = PathInterpolator(0.3f, 0.0f, 0.3f, 1.09f)
        /**
         * This curve, GESTURE_TO_PREVIEW_WINDOW_INTERPOLATOR and PATH_03_0_01_1_INTERPOLATOR share
         * control points but are separate instances, so changing one leaves the others as they
         * are.
         */
        val OVERLAP_WITH_BUTTON_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        val GESTURE_TO_PREVIEW_WINDOW_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        /**
         * Uses the same control points as PATH_033_0_067_1_INTERPOLATOR.
         */
        val TITLE_ENTER_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        val SCROLL_STEP_1_INTERPOLATOR = PathInterpolator(0.17f, 0.0f, 0.33f, 1.0f)

        // First 37.5% of the time covers 15% of the distance with SCROLL_STEP_1_INTERPOLATOR,
        // the rest eases out with a quintic curve
        val SCROLL_STEPS = android.view.animation.Interpolator { input ->
            if (input < 0.375f) {
                // The input is stretched from [0, 0.375) to [0, 1) and the output scaled down to
                // [0, 0.15); at 0.375 the first part would give 1 × 0.15 = 0.15.
                SCROLL_STEP_1_INTERPOLATOR.getInterpolation(input / 0.375f) * 0.15f
            } else {
                // t goes from -1 at input 0.375 to 0 at input 1, so t^5 + 1 goes from 0 to 1. At
                // input 0.375 the result is 0.15, which matches the first part; at 0.6875, t is
                // -0.5 and the result is about 0.973; at 1 it is 1. The 0.375 and 0.15 here are
                // literals, so changing SCROLL_DURATION_PERCENT_STEP_1 or
                // SCROLL_DISTANCE_PERCENT_STEP_1 does not change this curve.
                val t = (input - 0.375f) / 0.625f - 1.0f
                (t * t * t * t * t + 1) * 0.85f + 0.15f
            }
        }

        val PATH_033_0_067_1_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)

        val PATH_03_0_01_1_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)

        /**
         * A nonzero y1 of 0.28 makes this curve start with a steeper rise than the others, which
         * all have y1 at 0.
         */
        val PATH_018_028_01_1_INTERPOLATOR = PathInterpolator(0.18f, 0.28f, 0.1f, 1.0f)
    }

    object SpringParams {
        /**
         * Scale and translation springs share one range and one visible-change threshold, even
         * though they move values on different scales.
         */
        const val SCALE_AND_TRANSLATE_MAXVAL = 2f
        const val SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE = 0.002f

        const val SCALE_TRANS_STIFFNESS_PHONE = 158f
        /**
         * A damping ratio below 1 lets the spring overshoot a little before settling; the tablet
         * and fold pairs use 0.82, with less overshoot, and lower stiffness, so they move more
         * slowly.
         */
        const val SCALE_TRANS_DAMPING_PHONE = 0.78f

        const val SCALE_TRANS_STIFFNESS_TABLET = 110f
        const val SCALE_TRANS_DAMPING_TABLET = 0.82f
        const val SCALE_TRANS_STIFFNESS_FOLD = 150f
        const val SCALE_TRANS_DAMPING_FOLD = 0.82f

        /**
         * A ratio of 1 is critical damping, so hiding moves straight to its target with no
         * overshoot; the higher stiffness makes it faster than showing.
         */
        const val SCALE_TRANS_HIDE_DAMPING_RATIO_PHONE = 1f
        const val SCALE_TRANS_HIDE_STIFFNESS_PHONE = 430f

        /**
         * Progress marks on the same 0 to 1 scale; between them the animated content is fully
         * shown.
         */
        const val PROGRESS_APPEAR = 0.60f
        const val PROGRESS_VANISH = 1.0f

        const val ALPHA_MAXVAL = 1f // 透明度上下限
        const val ALPHA_MINVISIBLE_CHANGE = 0.002f // 最小可见值，透明度能够看见的最小的变化量
        const val ALPHA_STIFFNESS = 440F // 刚度
        const val ALPHA_DAMPING_RATIO = 1f // 阻尼比

        const val ALPHA_HIDE_DAMPING_RATIO = 1f // 阻尼比
        const val ALPHA_HIDE_STIFFNESS = 1000F // 刚度

        const val TOGGLE_MAXVAL = 1f // UI变化范围上下限
        const val TOGGLE_MINVISIBLE_CHANGE = 0.002f // 最小可见值，UI资产能够看见的最小的变化量
        const val TOGGLE_STIFFNESS = 986F // 刚度
        const val TOGGLE_DAMPING_RATIO = 1f // 阻尼比
    }

    object Colors {
        /**
         * Android ARGB color ints, with alpha in the top byte.
         */
        const val BG_NORMAL = 0x33ffffff
        const val BG_SELECTED = 0x66ffffff
        const val BG_STROKE_NORMAL = 0x33ffffff
        /**
         * Kotlin Int hex literals cannot go above 0x7fffffff, so colors with a high alpha byte are
         * written as negatives: -0x1 is the bit pattern 0xffffffff, and -0x4c000001 is 0xb3ffffff.
         */
        const val BG_STROKE_SELECTED = -0x1
        const val ICON_NORMAL = -0x4c000001
        const val ICON_SELECTED = -0x26000001
    }

    object Duration {
        /**
         * All durations are Long, which is the type ValueAnimator.setDuration takes.
         */
        const val SELECT_ANIMATION_DURATION = 383L

        const val DURATION_300 = 300L
        const val DURATION_250 = 250L
        const val DURATION_133 = 133L
        const val DURATION_117 = 117L
    }

    object AnimationValue {

        /**
         * Scales are factors of the view's normal size, so 1f is the resting size and 1.4f is 40%
         * larger.
         */
        const val TRIGGER_VIEW_MAX_SCALE = 1.4f
        const val SCALE_START_SHOW_NORMAL_PANEL = 0.9f
        const val SCALE_END_SHOW_NORMAL_PANEL = 1f

        const val ALPHA_INVALID_ASH_COEFFICIENT = 0.3f
        const val ALPHA_SELECT_START_FRACTION = 1.0f
        const val ALPHA_SELECT_END_FRACTION = 0.5f

        const val ALPHA_HINT_VIEW_TRANSITION_START_FRACTION = 0f
        const val ALPHA_HINT_VIEW_TRANSITION_END_FRACTION = 1f
        const val ALPHA_ENTER_START_FRACTION = 0f
        const val ALPHA_ENTER_END_FRACTION = 1f

        const val SCALE_ENTER_START_FRACTION = 0.85f
        const val SCALE_ENTER_END_FRACTION = 1f

        const val ALPHA_START_SHOW_TEXT_ICON = 0f
        const val ALPHA_END_SHOW_TEXT_ICON = 1f

        const val ALPHA_START_SHOW_ACTIVE_BG = 0f
        const val ALPHA_END_SHOW_ACTIVE_BG = 0.2f

        const val ALPHA_END_ZOOMOUT_BG = 0f
        const val SCALE_END_ZOOMOUT_BG = 0.5f

        /**
         * Integer alphas use 0 to 255, while the float alphas in this file use 0 to 1, so code
         * that mixes them must convert between the two.
         */
        const val MAX_ALPHA = 255
        const val MIN_ALPHA = 0

        const val ALPHA_SELECTED_HIGHLIGHT_BG = 0.6f

        const val NORMAL_ANIM_DURATION = 420L
        const val ALPHA_TO_TITLE_DURATION = 167L

        /**
         * These two values match the literals inside Interpolator.SCROLL_STEPS but are not
         * referenced there, so the two must be kept equal by hand.
         */
        const val SCROLL_DISTANCE_PERCENT_STEP_1 = 0.15f
        const val SCROLL_DURATION_PERCENT_STEP_1 = 0.375f
    }

    object THRESHOLD {
        /**
         * Several fractions are above 1, so these are multiples of some reference length rather
         * than shares of it; the landscape, portrait, tablet, capsule and V15 variants are
         * separate values for each device form and mode.
         */
        const val LANDSCAPE_SELECT_FRACTION = 0.85f
        const val PORTRAIT_SELECT_FRACTION = 1.1f

        const val LANDSCAPE_SELECT_FRACTION_TABLET = 1.45f
        const val PORTRAIT_SELECT_FRACTION_TABLET = 1.1f
        const val PORTRAIT_SELECT_FRACTION_NO_DELAY = 1.4f

        /**
         * For each orientation the start fraction is lower than the end fraction, for example 0.6
         * and 0.95 in landscape, so a swipe passes the start mark before it reaches the end.
         */
        const val LANDSCAPE_SWIPE_START_FRACTION = 0.6f
        const val PORTRAIT_SWIPE_START_FRACTION = 0.7f

        const val LANDSCAPE_SWIPE_START_FRACTION_TABLET = 1.3f
        const val LANDSCAPE_SWIPE_START_SHOW_FRACTION_TABLET = 0.7f
        const val LANDSCAPE_SWIPE_START_TRIGGER_FRACTION_TABLET = 1.2f
        const val LANDSCAPE_SWIPE_START_SHOW_FRACTION_V15 = 0.6f
        const val LANDSCAPE_SWIPE_START_TRIGGER_FRACTION_V15 = 0.9f
        const val PORTRAIT_SWIPE_START_FRACTION_TABLET = 0.9f
        const val PORTRAIT_SWIPE_START_SHOW_FRACTION_TABLET = 1.0f
        const val PORTRAIT_SWIPE_START_TRIGGER_FRACTION_TABLET = 1.3f
        const val PORTRAIT_SWIPE_START_SHOW_FRACTION_V15 = 0.95f
        const val PORTRAIT_SWIPE_START_TRIGGER_FRACTION_V15 = 1.15f
        const val LANDSCAPE_SWIPE_END_FRACTION = 0.95f
        const val PORTRAIT_SWIPE_END_FRACTION = 1.3f

        const val LANDSCAPE_SWIPE_END_FRACTION_TABLET = 1.6f
        const val PORTRAIT_SWIPE_END_FRACTION_TABLET = 1.3f
        const val LANDSCAPE_SWIPE_TRIGGER_FRACTION_CAPSULE = 0.9f
        const val PORTRAIT_SWIPE_TRIGGER_FRACTION_CAPSULE = 1.4f

        const val LANDSCAPE_SWIPE_TRIGGER_FRACTION_CAPSULE_TABLET = 1.5f
        const val PORTRAIT_SWIPE_TRIGGER_FRACTION_CAPSULE_TABLET = 1.4f
        const val SWIPE_TRIGGER_FRACTION_CAPSULE = 1.3f

        /**
         * A Long like the values in Duration, kept next to the thresholds it goes with.
         */
        const val TRIGGER_PANEL_SELECT_DELAY = 100L
        const val RAPID_HEIGHT_COEFFI_FOLD = 0.9f
    }
}
