/*
 * Contract for an animation parameter set: one FloatArray per animated property, plus a minimum
 * visible change that defaults to 2f.
 */
package com.oplus.quickstep.panorama

/**
 * Abs animation arguments
 */
internal abstract class AbsPanoramaAnimParams {

    abstract val RECT_X_PARAM: FloatArray

    abstract val RECT_Y_PARAM: FloatArray

    abstract val WIDTH_PARAM: FloatArray

    abstract val RADIUS_PARAM: FloatArray

    abstract val ALPHA_PARAM: FloatArray

    abstract val ANGEL_PARAM: FloatArray

    open val MIN_VISIBLE_CHANGE_PARAM: Float = 2f
}
