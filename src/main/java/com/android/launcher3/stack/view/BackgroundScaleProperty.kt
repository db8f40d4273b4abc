/*
 * Exposes a StackGroupBackground's mScale field as an animatable float named bgScale, and
 * invalidates the view after each write so the new scale is redrawn.
 */
package com.android.launcher3.stack.view

import androidx.dynamicanimation.animation.FloatPropertyCompat

class BackgroundScaleProperty : FloatPropertyCompat<StackGroupBackground>("bgScale") {
    override fun getValue(background: StackGroupBackground): Float { return background.mScale }
    override fun setValue(background: StackGroupBackground, value: Float) {
        background.mScale = value
        background.invalidate()
    }
}
