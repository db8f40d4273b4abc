/*
 * Holds a mutable start and end radius pair, and setValue updates both in one call.
 */
package com.oplus.systemui.shared.panoramic

data class AnimRadius(
    var startRadius: Float,
    var endRadius: Float
) {
    fun setValue(startRadius: Float, endRadius: Float) {
        this.startRadius = startRadius
        this.endRadius = endRadius
    }
}
