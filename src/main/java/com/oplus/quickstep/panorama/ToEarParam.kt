/*
 * Fixed animation constants for the shrink-to-ear transition, as two-value float arrays for
 * position, width, radius, alpha and angle, plus a minimum visible change.
 */
package com.oplus.quickstep.panorama

/**
 * 悬浮窗缩小为耳朵形态动画参数
 */
internal object ToEarParam : AbsPanoramaAnimParams() {
    override val RECT_X_PARAM = floatArrayOf(160f, 0.85f)
    override val RECT_Y_PARAM = floatArrayOf(160f, 0.85f)
    override val WIDTH_PARAM = floatArrayOf(160f, 0.85f)

    override val RADIUS_PARAM = floatArrayOf(400f, 1.2f)

    override val ALPHA_PARAM = floatArrayOf(800f, 1f)

    override val ANGEL_PARAM = floatArrayOf(160f, 0.85f)
    override val MIN_VISIBLE_CHANGE_PARAM = 0.1f
}
