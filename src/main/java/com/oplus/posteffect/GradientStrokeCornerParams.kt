/*
 * Holds a stroke corner's shape type, radius and weight as mutable fields, which the shader
 * extension turns into the u_corner and u_weight uniforms.
 */
package com.oplus.posteffect

data class GradientStrokeCornerParams(
    var type: GradientStrokeCornerType = GradientStrokeCornerType.FULL,
    var radius: Float = 0f,
    var weight: Float = 1f
) {
    /**
     * Copies in place so the holder keeps its identity; a null source resets type to FULL and both
     * numbers to zero.
     */
    fun copyFrom(params: GradientStrokeCornerParams?) {
        type = params?.type ?: GradientStrokeCornerType.FULL
        radius = params?.radius ?: 0f
        weight = params?.weight ?: 0f
    }

    // Floats are compared by value, so 0f and -0f count as equal.
    override fun equals(other: Any?): Boolean {
        val params = other as? GradientStrokeCornerParams ?: return false
        return type == params.type && radius == params.radius && weight == params.weight
    }
}
