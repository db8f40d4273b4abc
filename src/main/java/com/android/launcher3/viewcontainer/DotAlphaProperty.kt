/*
 * Exposes the container's dot alpha as a float property, so dynamic animations can read and drive
 * it.
 */
package com.android.launcher3.viewcontainer

import androidx.dynamicanimation.animation.FloatPropertyCompat

class DotAlphaProperty : FloatPropertyCompat<ShortcutContainer>("alpha") {

    override fun getValue(host: ShortcutContainer): Float {
        return host.mDotPrams.alpha
    }

    override fun setValue(host: ShortcutContainer, value: Float) {
        // Invalidating makes each animated alpha change visible on the next draw.
        host.mDotPrams.alpha = value
        host.invalidate()
    }
}
