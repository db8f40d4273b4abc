/*
 * Exposes the auto scroller's speed as an animatable float property. Both getValue and setValue
 * read and write the scroller held at construction.
 */
package com.android.launcher3.stack.view.edit

import androidx.dynamicanimation.animation.FloatPropertyCompat

internal class SpringAutoScrollerSpeedProperty(private val springAutoScroller: StackEditView.SpringAutoScroller) :
        FloatPropertyCompat<StackEditView.SpringAutoScroller>("springAutoScroller") {
    override fun getValue(scroller: StackEditView.SpringAutoScroller): Float = springAutoScroller.mSpeed

    override fun setValue(scroller: StackEditView.SpringAutoScroller, speed: Float) {
        springAutoScroller.mSpeed = speed
    }
}
