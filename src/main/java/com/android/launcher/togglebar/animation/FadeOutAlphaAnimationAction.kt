/*
 * Update callback that calls notifySmartEngineCardSizeChange once, on the first frame whose alpha
 * is 0.1 or below. The hasNotify flag stops later frames from repeating the call.
 */
package com.android.launcher.togglebar.animation

import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import kotlin.jvm.internal.Ref

internal class FadeOutAlphaAnimationAction(
    val hasNotify: Ref.BooleanRef,
    private val helper: ArrangeLayoutSpringAnimationHelper
) : (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(animView: StackEditAnimationWrapper, alpha: Float, scale: Float) {
        if (!hasNotify.element && alpha <= 0.1f) {
            hasNotify.element = true
            helper.notifySmartEngineCardSizeChange()
        }
    }
}
