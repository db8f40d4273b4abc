/*
 * Constant provider whose invoke always returns 0f, whatever the view state.
 */
package com.android.quickstep.views

internal object OplusTaskViewValidTranslationInAnim : () -> Float {

    override fun invoke(): Float {
        return 0.0f
    }
}
