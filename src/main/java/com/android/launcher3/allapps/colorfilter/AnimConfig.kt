/*
 * Holds compile-time tuning constants for the color filter's expand and collapse animations: value
 * bounds for width, alpha, scale, blur and sub-button position, plus a response and bounce pair
 * for each direction. Nothing here is computed at runtime. Alpha bounds come on two scales, 0 to 1
 * and 0 to 255, so which group a caller reads decides the range it must work in.
 */
package com.android.launcher3.allapps.colorfilter

object AnimConfig {
    // 宽度收起/展开
    const val WIDTH_COLLAPSE_ANIM_RESPONSE = 0.25f
    /**
     * Every bounce in this object is 0 except width expand and sub-button position expand, which
     * both use 0.2.
     */
    const val WIDTH_COLLAPSE_ANIM_BOUNCE = 0f

    const val WIDTH_EXPAND_ANIM_RESPONSE = 0.48f
    const val WIDTH_EXPAND_ANIM_BOUNCE = 0.2f

    // 低端机透明度
    const val LOW_END_ALPHA_MIN = 0f
    /**
     * These low-end alpha bounds use a 0 to 1 scale, unlike the 0 to 255 alpha bounds further
     * down, so a value from one group cannot be used with the other unchanged.
     */
    const val LOW_END_ALPHA_MAX = 1f

    /**
     * Timings are mirrored between the two low-end groups: main button and background take 0.15 to
     * expand and 0.3 to collapse, while the clear icon background takes 0.3 to expand and 0.15 to
     * collapse.
     */
    const val LOW_END_MAIN_BTN_AND_BG_VIEW_ALPHA_EXPAND_ANIM_RESPONSE = 0.15f
    const val LOW_END_MAIN_BTN_AND_BG_VIEW_ALPHA_EXPAND_ANIM_BOUNCE = 0f

    const val LOW_END_MAIN_BTN_AND_BG_VIEW_ALPHA_COLLAPSE_ANIM_RESPONSE = 0.3f
    const val LOW_END_MAIN_BTN_AND_BG_VIEW_ALPHA_COLLAPSE_ANIM_BOUNCE = 0f

    const val LOW_END_CLEAR_ICON_BG_ALPHA_EXPAND_ANIM_RESPONSE = 0.3f
    const val LOW_END_CLEAR_ICON_BG_ALPHA_EXPAND_ANIM_BOUNCE = 0f

    const val LOW_END_CLEAR_ICON_BG_ALPHA_COLLAPSE_ANIM_RESPONSE = 0.15f
    const val LOW_END_CLEAR_ICON_BG_ALPHA_COLLAPSE_ANIM_BOUNCE = 0f

    // 主按钮tick
    const val CLEAR_ICON_ALPHA_MIN = 0f
    /**
     * This alpha runs from 0 to 255, not from 0 to 1.
     */
    const val CLEAR_ICON_ALPHA_MAX = 255f

    const val CLEAR_ICON_ALPHA_EXPAND_ANIM_RESPONSE = 0.5f
    const val CLEAR_ICON_ALPHA_EXPAND_ANIM_BOUNCE = 0f

    const val CLEAR_ICON_ALPHA_COLLAPSE_ANIM_RESPONSE = 0.25f
    const val CLEAR_ICON_ALPHA_COLLAPSE_ANIM_BOUNCE = 0f

    /**
     * Clear icon scale stays between 0.7 and 1, so the icon never goes below 70 percent of its
     * size within these bounds.
     */
    const val CLEAR_ICON_SCALE_MIN = 0.7f
    const val CLEAR_ICON_SCALE_MAX = 1f

    const val CLEAR_ICON_SCALE_EXPAND_ANIM_RESPONSE = 0.5f
    const val CLEAR_ICON_SCALE_EXPAND_ANIM_BOUNCE = 0f

    const val CLEAR_ICON_SCALE_COLLAPSE_ANIM_RESPONSE = 0.25f
    const val CLEAR_ICON_SCALE_COLLAPSE_ANIM_BOUNCE = 0f

    // 几个图标tick
    const val COLOR_FILTER_ICON_SCALE_MIN = 0.8f
    const val COLOR_FILTER_ICON_SCALE_MAX = 1f

    const val COLOR_FILTER_ICON_SCALE_EXPAND_ANIM_RESPONSE = 0.3f
    const val COLOR_FILTER_ICON_SCALE_EXPAND_ANIM_BOUNCE = 0f

    const val COLOR_FILTER_ICON_SCALE_COLLAPSE_ANIM_RESPONSE = 0.3f
    const val COLOR_FILTER_ICON_SCALE_COLLAPSE_ANIM_BOUNCE = 0f

    const val COLOR_FILTER_ICON_ALPHA_MIN = 0f
    const val COLOR_FILTER_ICON_ALPHA_MAX = 255f

    const val COLOR_FILTER_ICON_ALPHA_EXPAND_ANIM_RESPONSE = 0.2f
    const val COLOR_FILTER_ICON_ALPHA_EXPAND_ANIM_BOUNCE = 0f

    const val COLOR_FILTER_ICON_ALPHA_COLLAPSE_ANIM_RESPONSE = 0.2f
    const val COLOR_FILTER_ICON_ALPHA_COLLAPSE_ANIM_BOUNCE = 0f

    /**
     * Color filter blur has only a maximum here, and it equals SUB_BUTTONS_BLUR_MAX at 50.
     */
    const val COLOR_FILTER_BLUR_MAX = 50f

    //子按钮tick位置
    const val SUB_BUTTON_POSITION_MIN = 0f

    /**
     * Sub-button position expand response is held as a base of 0.5 and a separate offset of 0.02,
     * rather than the single response value the other groups use.
     */
    const val SUB_BUTTON_POSITION_EXPAND_ANIM_RESPONSE_BASE = 0.5f
    const val SUB_BUTTON_POSITION_EXPAND_ANIM_RESPONSE_OFFSET = 0.02f
    const val SUB_BUTTON_POSITION_EXPAND_ANIM_BOUNCE = 0.2f

    const val SUB_BUTTON_POSITION_COLLAPSE_ANIM_RESPONSE = 0.25f
    const val SUB_BUTTON_POSITION_COLLAPSE_ANIM_BOUNCE = 0f

    // 子按钮动效
    const val SUB_BUTTON_BLOW_ALPHA_MIN = 0f
    const val SUB_BUTTON_BLOW_ALPHA_MAX = 255f

    const val SUB_BUTTON_ALPHA_MIN = 0f
    const val SUB_BUTTON_ALPHA_MAX = 255f

    const val SUB_BUTTON_ALPHA_EXPAND_ANIM_RESPONSE = 0.5f
    const val SUB_BUTTON_ALPHA_EXPAND_ANIM_BOUNCE = 0f

    const val SUB_BUTTON_ALPHA_COLLAPSE_ANIM_RESPONSE = 0.25f
    const val SUB_BUTTON_ALPHA_COLLAPSE_ANIM_BOUNCE = 0f

    const val SUB_BUTTONS_BLUR_MIN = 0f
    const val SUB_BUTTONS_BLUR_MAX = 50f

    const val SUB_BUTTONS_BLUR_EXPAND_ANIM_RESPONSE = 0.5f
    const val SUB_BUTTONS_BLUR_EXPAND_ANIM_BOUNCE = 0f

    const val SUB_BUTTONS_BLUR_COLLAPSE_ANIM_RESPONSE = 0.3f
    const val SUB_BUTTONS_BLUR_COLLAPSE_ANIM_BOUNCE = 0f

    /**
     * Sub-button scale grows above 1, from 1 to 1.5, whereas the clear icon and color filter icon
     * scales stay at or below 1.
     */
    const val SUB_BUTTON_SCALE_MIN = 1f
    const val SUB_BUTTON_SCALE_MAX = 1.5f

    /**
     * Selection has a single response and bounce pair, with no expand and collapse split.
     */
    const val SUB_BUTTON_SELECT_ANIM_RESPONSE = 0.3f
    const val SUB_BUTTON_SELECT_ANIM_BOUNCE = 0f
}
