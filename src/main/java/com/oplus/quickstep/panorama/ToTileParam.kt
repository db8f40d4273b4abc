/*
 * Supplies fixed AbsPanoramaAnimParams values in which every array is the same pair (300, 0.9),
 * and the minimum visible change is 1 rather than the 0.1 the other sets use.
 */
package com.oplus.quickstep.panorama

internal object ToTileParam : AbsPanoramaAnimParams() {
    override val MIN_VISIBLE_CHANGE_PARAM: Float = 1f
    override val RECT_X_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
    override val RECT_Y_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
    override val WIDTH_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
    override val RADIUS_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
    override val ALPHA_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
    override val ANGEL_PARAM: FloatArray = floatArrayOf(300f, 0.9f)
}
