/*
 * Holds the eight corner-radius values shared by the round-rect path providers and lets subclasses
 * change them while reporting whether anything changed. The constructors and setters fill
 * cornerRadii as an x then y pair per corner. The setters return true only when at least one
 * stored value differed, and the subclasses' setRadius methods use that result to decide whether
 * to invalidate the drawable's path. The companion checks treat radii as usable only when some
 * value is positive.
 */
package com.oplus.posteffect.path

internal abstract class BaseRoundRectPathProvider : BlurDrawablePathProvider {

    /**
     * The array of eight radius values for the 4 rounded corners of round rect path.
     * It uses float array to support elliptical corners.
     */
    val cornerRadii: FloatArray = FloatArray(8)

    /**
     * Defaults to 1; SmoothRoundRectPathProvider sets it from its constructors and setRadius and
     * passes it to addSmoothRoundRect.
     */
    var weight: Float = 1.0f

    /**
     * Taken over all eight values, x and y alike; the array always has eight entries, so
     * maxOrThrow cannot throw here.
     */
    val maxRadius: Float
        get() = cornerRadii.maxOrThrow()

    val minRadius: Float
        get() = cornerRadii.minOrThrow()

    constructor(radiusX: Float, radiusY: Float) {
        for (i in cornerRadii.indices step 2) {
            cornerRadii[i] = radiusX
            cornerRadii[i+1] = radiusY
        }
    }

    /**
     * Only the first eight values are copied; a longer array is accepted and its remaining values
     * are ignored.
     */
    constructor(radii: FloatArray) {
        if (radii.size < cornerRadii.size) {
            throw ArrayIndexOutOfBoundsException("param radii array needs ${cornerRadii.size} values")
        }
        radii.copyInto(cornerRadii, 0, 0, cornerRadii.size)
    }

    /**
     * Returns true if any corner pair differed. For example, with all radii at 10, (10, 12) gives
     * true, and repeating the same call then gives false.
     */
    fun setCornerRadii(radiusX: Float, radiusY: Float): Boolean {
        var needInvalidate = false
        for (i in cornerRadii.indices step 2) {
            if (cornerRadii[i] != radiusX || cornerRadii[i+1] != radiusY) {
                cornerRadii[i] = radiusX
                cornerRadii[i+1] = radiusY
                needInvalidate = true
            }
        }
        return needInvalidate
    }

    fun setCornerRadii(radii: FloatArray): Boolean {
        if (radii.size < cornerRadii.size) {
            throw ArrayIndexOutOfBoundsException("param radii array needs ${cornerRadii.size} values")
        }

        var needInvalidate = false
        for (i in cornerRadii.indices) {
            if (cornerRadii[i] != radii[i]) {
                cornerRadii[i] = radii[i]
                needInvalidate = true
            }
        }
        return needInvalidate
    }

    companion object {
        /**
         * Invalid only when both values are zero or negative, so (0, 5) still counts as valid.
         */
        fun isInvalidRadius(radiusX: Float, radiusY: Float): Boolean {
            return radiusX <= 0f && radiusY <= 0f
        }

        /**
         * True when no value is positive, including for an empty array.
         */
        fun isInvalidRadii(radii: FloatArray): Boolean {
            for (radius in radii) {
                if (radius > 0f) {
                    return false
                }
            }
            return true
        }
    }
}
