/*
 * Exposes the stack's switch-state animation fraction as an animatable float property named
 * switchStateAlpha.
 */
package com.android.launcher3.stack.view

import android.util.FloatProperty

import com.android.launcher.SwitchStateRenderer

class SwitchStateAlphaProperty : FloatProperty<StackGroupView>("switchStateAlpha") {
    /**
     * Returns null while mSwitchStateDrawParam is null.
     */
    override fun get(stackGroup: StackGroupView): Float? {
        return stackGroup.mSwitchStateDrawParam?.mAnimationFraction
    }

    override fun setValue(stackGroup: StackGroupView, value: Float) {
        stackGroup.mSwitchStateDrawParam?.mAnimationFraction = value
        // Invalidates even when the draw params are null and nothing was stored, so the view
        // always redraws.
        stackGroup.invalidate()
    }
}
