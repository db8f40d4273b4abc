/*
 * Carries the four spring settings the rapid reaction spring animation reads and supplies preset
 * sets for two targets, a float window and split screen. For the float window, a tablet is checked
 * first, then a landscape phone that is not an expanded fold, and any other case gets the default
 * set. Split screen uses one fixed set and changes only its stiffness when a fold screen is
 * expanded. The public float-window constants are not read in this class.
 */
package com.oplus.quickstep.rapidreaction.utils

import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils

/**
 * description: Config params for spring anim.
 * @param dampingRatio 弹簧的阻尼系数，大于1不振动，0.5~1 微微振动
 * @param stiffness 刚度：刚度值越高，弹簧回弹越快。
 * @param maxValue 最大值
 * @param minVisibleChange 停止条件：动画小于minVisibleChange时停止。
 */
data class RapidReactionSpringAnimParam(
    val dampingRatio: Float,
    val stiffness: Float,
    val maxValue: Float,
    val minVisibleChange: Float
) {

    companion object {

        /** animation properties of float window */
        private const val ANIM_DAMPING_RATIO_FLOAT_LANDSCAPE_PHONE: Float = 1f

        private const val ANIM_DAMPING_RATIO_FLOAT_TABLET: Float = 1f

        private const val ANIM_DAMPING_RATIO_FLOAT: Float = 1f

        /**
         * Higher stiffness settles faster, so the landscape phone (362) finishes sooner than the
         * default (246) or the tablet (196).
         */
        private const val ANIM_STIFFNESS_FLOAT_LANDSCAPE_PHONE: Float = 362f

        private const val ANIM_STIFFNESS_FLOAT_TABLET: Float = 196f

        private const val ANIM_STIFFNESS_FLOAT: Float = 246f

        /**
         * Passed to setMaxValue as the cap on progress. At 1.0 the landscape phone rect can never
         * pass its target, while 2.0 leaves room for overshoot.
         */
        private const val ANIM_MAX_VALUE_FLOAT_LANDSCAPE_PHONE: Float = 1.0f

        private const val ANIM_MAX_VALUE_FLOAT_TABLET: Float = 2.0f

        private const val ANIM_MAX_VALUE_FLOAT = 2.0f

        /**
         * The spring stops once its per-frame change falls below this threshold, so a smaller
         * value such as the split screen's 0.002 runs closer to rest.
         */
        private const val ANIM_MIN_VISIBLE_CHANGE_FLOAT_LANDSCAPE_PHONE: Float = 0.003f

        private const val ANIM_MIN_VISIBLE_CHANGE_FLOAT_TABLET: Float = 0.003f

        private const val ANIM_MIN_VISIBLE_CHANGE_FLOAT: Float = 0.003f

        /** animation properties of split screen */
        private const val ANIM_DAMPING_RATIO_SPLIT: Float = 0.8f

        private const val ANIM_STIFFNESS_SPLIT: Float = 100f

        private const val ANIM_STIFFNESS_FOLD_SPLIT: Float = 110f

        private const val ANIM_MAX_VALUE_SPLIT = 2.0f

        private const val ANIM_MIN_VISIBLE_CHANGE_SPLIT = 0.002f

        const val RAPID_FLOAT_END_WINDOW_ADDITION_SCALE_LANDSCAPE: Float = 0.5f

        const val RAPID_FLOAT_ALPHA_START_PROGRESS_LANDSCAPE = 0.4f

        /**
         * Rotations 1 and 3 are Android's 90 and 270 degree display rotations. For example, a
         * non-tablet phone that is not unfolded, at rotation 1, gets stiffness 362 and max 1.0. A
         * tablet takes the tablet set at any rotation.
         */
        fun getRapidToFloatWindow(displayRotation: Int): RapidReactionSpringAnimParam =
            if (ScreenUtils.isTablet()) {
                RapidReactionSpringAnimParam(
                    ANIM_DAMPING_RATIO_FLOAT_TABLET, ANIM_STIFFNESS_FLOAT_TABLET,
                    ANIM_MAX_VALUE_FLOAT_TABLET, ANIM_MIN_VISIBLE_CHANGE_FLOAT_TABLET
                )
            } else if (!ScreenUtils.isFoldScreenExpanded() && (displayRotation == 1 || displayRotation == 3)) {
                RapidReactionSpringAnimParam(
                    ANIM_DAMPING_RATIO_FLOAT_LANDSCAPE_PHONE, ANIM_STIFFNESS_FLOAT_LANDSCAPE_PHONE,
                    ANIM_MAX_VALUE_FLOAT_LANDSCAPE_PHONE, ANIM_MIN_VISIBLE_CHANGE_FLOAT_LANDSCAPE_PHONE
                )
            } else {
                RapidReactionSpringAnimParam(
                    ANIM_DAMPING_RATIO_FLOAT, ANIM_STIFFNESS_FLOAT,
                    ANIM_MAX_VALUE_FLOAT, ANIM_MIN_VISIBLE_CHANGE_FLOAT
                )
            }
        /**
         * Damping, max value and threshold are fixed. Stiffness is 110 when the fold screen
         * reports expanded from the display and 100 otherwise.
         */
        fun getRapidToSplitScreen(): RapidReactionSpringAnimParam = RapidReactionSpringAnimParam(
            ANIM_DAMPING_RATIO_SPLIT,
            if (OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) ANIM_STIFFNESS_FOLD_SPLIT else ANIM_STIFFNESS_SPLIT,
            ANIM_MAX_VALUE_SPLIT,
            ANIM_MIN_VISIBLE_CHANGE_SPLIT
        )
    }
}
