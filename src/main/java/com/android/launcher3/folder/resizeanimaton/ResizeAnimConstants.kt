/*
 * Holds the resize animation tuning values as compile-time constants, grouped by their comments
 * into spring response and bounce pairs, minimum visible change steps, slide and fling thresholds,
 * angle lines, velocity limits and loading-breath timings. Because every member is a const val,
 * Kotlin inlines each value at its use sites, so a change only takes effect where the using code
 * is recompiled.
 */
package com.android.launcher3.folder.resizeanimaton

object ResizeAnimConstants {
    // Size Animation
    const val RESIZE_SIZE_SPRING_RESPONSE = 0.35f
    const val RESIZE_SIZE_SPRING_BOUNCE = 0.2f

    const val RESIZE_SIZE_SPRING_RESPONSE_BY_MENU = 0.45f
    const val RESIZE_SIZE_SPRING_BOUNCE_BY_MENU = 0.15f

    // Update preview anim which is not normal use finger changed progress
    const val REVERSE_SPRING_RESPONSE = 0.45f
    const val REVERSE_SPRING_BOUNCE = 0.0f

    // Blur anim
    const val BLUR_SPRING_RESPONSE = 0.6f
    const val BLUR_SPRING_BOUNCE = 0.0f
    const val CARD_RESIZE_BLUR_DURATION = 150L

    // Finger Animation
    const val FINGER_SPRING_RESPONSE = 0.1f
    const val FINGER_SPRING_BOUNCE = 0.2f

    // Card Resize Animation
    const val CARD_RESIZE_SIZE_SPRING_RESPONSE = 0.45f
    const val CARD_RESIZE_SIZE_SPRING_BOUNCE = 0.18f

    // Stroke Animation
    const val RESIZE_STROKE_RESPONSE = 0.25f
    const val RESIZE_STROKE_BOUNCE = 0.0f

    // 定义 Icons Aggregation 动画的进度
    const val MINIMUM_PROGRESS_ICONS_AGG = 0.01f
    const val PROGRESS_START_ICONS_AGG = 0.0f
    /**
     * The icons aggregation progress runs from 0.0 to 1.0, and the minimum of 0.01 sits just above
     * the start.
     */
    const val PROGRESS_END_ICONS_AGG = 1.0f
    const val ICONS_AGG_NUM_RESPONSE = 0.3f
    const val ICONS_AGG_NUM_BOUNCE = 0.0f

    // value
    const val MINIMUM_VISIBLE_CHANGE_SCALE = 0.002f
    const val MINIMUM_VISIBLE_CHANGE_RESIZE = 0.1f
    const val MINIMUM_VISIBLE_CHANGE_STROKE_ALPHA = 0.1f
    const val MINIMUM_VISIBLE_CHANGE_ALPHA = 0.00390625f // 1/256
    const val MINIMUM_VISIBLE_CHANGE_TRANS = 0.5f
    /**
     * Unlike the other minimum visible changes, which are Float, this one is an Int.
     */
    const val MINIMUM_VISIBLE_CHANGE_NORMAL = 1

    // 滑动放大、缩小阈值
    const val RESIZE_THRESHOLD = 0.5f
    /**
     * The fling threshold of 0.33 is lower than the 0.5 used for a plain slide.
     */
    const val RESIZE_THRESHOLD_BY_FLING = 0.33f

    // 利用点击触发的缩放动画响应
    const val SHORTCUT_CONTAINER_ICON_CHANGE_RESPONSE = 0.4f
    const val SHORTCUT_CONTAINER_CHANGE_VIEW_RESPONSE = 0.2f
    const val SHORTCUT_CONTAINER_BOUNCE = 0.0f

    const val WRAP_CARD_VIEW_CONTAINER_BASE_RESPONSE = 0.2f
    const val WRAP_CARD_VIEW_CONTAINER_BASE_BOUNCE = 0.0f
    const val WRAP_WIDGET_VIEW_CONTAINER_RESPONSE = 0.2f
    const val WRAP_WIDGET_VIEW_CONTAINER_BOUNCE = 0.0f

    // 角度常量
    const val RESIZE_ANGLE_LINE = 22.5
    /**
     * Derived from the base line, so 22.5 * 2 gives 45.0. The vertical angle of 90.0 is four times
     * the base, and all three are Double.
     */
    const val RESIZE_ANGLE_LINE_NOT_NEARBY = RESIZE_ANGLE_LINE * 2
    const val RESIZE_VERTICAL_ANGLE = 90.0

    // 定义贝塞尔曲线角度
    const val CURVE_RATIO = 0.12f

    // resize滑动速度阈值
    const val RESIZE_DRAG_VELOCITY = 800f
    /**
     * The fling velocity of 1000 is set above the drag velocity of 800.
     */
    const val RESIZE_FLING_VELOCITY = 1000f

    // 卡片大小resize是否阻断页面切换
    const val BLOCK_ANIM_SWITCH = true

    // 判断手指在滑动时改变固定容器边缘和动态容器边缘 0.4f表示40%，以拖动图标位于屏幕中间作为参考线
    const val UPDATE_PREVIEW_WITH_TOUCH_RATIO = 0.4f
    const val UPDATE_PREVIEW_WITH_TOUCH_OFFSET = 0.2f

    const val ADJUST_FINGER_DRAG_RATIO_LEFT = 2f

    // 小图到大图缩放动画时用于距离和角度计算
    const val MAX_DISTANCE = 120
    const val RESPONSE_0_4 = 0.4f
    const val MAX_START_VELOCITY = 10000f
    const val VELOCITY_RATIO = 150f

    // loading breath
    const val LOAD_BREATH_DURATION = 800L
    const val LOAD_BREATH_MIN_ALPHA = 0.5f

    // loading breath change to origin
    const val LOAD_BREATH_RESTORE_DURATION = 400L
}
