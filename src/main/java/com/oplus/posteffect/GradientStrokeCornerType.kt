/*
 * Lists the corner shapes; only CONIC changes how the corner uniforms are computed.
 */
package com.oplus.posteffect

enum class GradientStrokeCornerType {
    FULL, CONIC, G2
}
