/*
 * Supplies fixed AbsPanoramaAnimParams values; compared with ToMiniParam, position, width and
 * angle use the pair (400, 1.2), and radius uses 500 where ToMiniParam uses 400.
 */
package com.oplus.quickstep.panorama

internal object ToOriginalParam : AbsPanoramaAnimParams() {

    override val MIN_VISIBLE_CHANGE_PARAM: Float = 0.1f
    override val RECT_X_PARAM: FloatArray = floatArrayOf(400f, 1.2f)
    override val RECT_Y_PARAM: FloatArray = floatArrayOf(400f, 1.2f)
    override val WIDTH_PARAM: FloatArray = floatArrayOf(400f, 1.2f)
    override val RADIUS_PARAM: FloatArray = floatArrayOf(500f, 1.2f)
    override val ALPHA_PARAM: FloatArray = floatArrayOf(800f, 1.0f)
    override val ANGEL_PARAM: FloatArray = floatArrayOf(400f, 1.2f)
}
