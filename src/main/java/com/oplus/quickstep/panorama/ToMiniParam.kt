/*
 * Supplies one fixed set of values for the AbsPanoramaAnimParams contract: position, width and
 * angle share one pair, while radius and alpha each use a larger first value.
 */
package com.oplus.quickstep.panorama

internal object ToMiniParam : AbsPanoramaAnimParams() {

    override val MIN_VISIBLE_CHANGE_PARAM: Float = 0.1f
    override val RECT_X_PARAM: FloatArray = floatArrayOf(160f, 0.85f)
    override val RECT_Y_PARAM: FloatArray = floatArrayOf(160f, 0.85f)
    override val WIDTH_PARAM: FloatArray = floatArrayOf(160f, 0.85f)
    override val RADIUS_PARAM: FloatArray = floatArrayOf(400f, 1.2f)
    override val ALPHA_PARAM: FloatArray = floatArrayOf(800f, 1.0f)
    override val ANGEL_PARAM: FloatArray = floatArrayOf(160f, 0.85f)
}
