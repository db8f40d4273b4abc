/*
 * Exposes the container's dot scale as a float property, so dynamic animations can read and drive
 * it.
 */
package com.android.launcher3.viewcontainer

import androidx.dynamicanimation.animation.FloatPropertyCompat

class DotScaleProperty : FloatPropertyCompat<ShortcutContainer>("scale") {

    override fun getValue(host: ShortcutContainer): Float {
        return host.mDotPrams.scale
    }

    override fun setValue(host: ShortcutContainer, value: Float) {
        // Invalidating makes each animated scale change visible on the next draw.
        host.mDotPrams.scale = value
        host.invalidate()
    }
}
