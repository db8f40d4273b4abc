/*
 * The only AbsPanoramaAnimParams shown, and the set PanoramaAnimParams reads. It supplies fixed
 * two-element arrays and lowers the minimum visible change from the inherited 2f to 0.1f.
 */
package com.oplus.quickstep.panorama

/**
 * Common panorama animation parameters
 */
internal object CommonParam: AbsPanoramaAnimParams() {

    override val RECT_X_PARAM: FloatArray = floatArrayOf(200f, 0.87f)
    override val RECT_Y_PARAM: FloatArray = floatArrayOf(200f, 0.87f)
    override val WIDTH_PARAM: FloatArray = floatArrayOf(180f, 0.87f)
    override val RADIUS_PARAM: FloatArray = floatArrayOf(400f, 1f)
    override val ALPHA_PARAM: FloatArray = floatArrayOf(800f, 1f)
    override val ANGEL_PARAM: FloatArray = floatArrayOf(200f, 0.87f)

    override val MIN_VISIBLE_CHANGE_PARAM: Float = 0.1f
}
