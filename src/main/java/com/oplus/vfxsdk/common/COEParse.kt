package com.oplus.vfxsdk.common

// Default spring and bezier parameters
val DefaultSpring = floatArrayOf(0f, 0.6f, 0f)
val DefaultBezier = floatArrayOf(0.3f, 0f, 0.1f, 1f)

// Clamps the x coordinates (even indices) of the control points to be non-negative
fun correctBezier(bezier: FloatArray) {
    for (i in bezier.indices) {
        if (i % 2 == 0 && bezier[i] < 0) {
            // Only x values are clamped, so a y above 1 or below 0 still allows overshoot, e.g.
            // 0.1, -0.5.
            bezier[i] = 0f
        }
    }
}
