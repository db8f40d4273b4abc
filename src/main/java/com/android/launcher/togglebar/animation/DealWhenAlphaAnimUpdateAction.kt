/*
 * Update callback for a fading spring animation that finishes the fade in one step once the value
 * drops to 0.01 or below. It jumps alphaAnim to its end and ends the helper's fade sets. The
 * shared hasEndAnim flag makes this run only once, even as later frames keep arriving.
 */
package com.android.launcher.togglebar.animation

import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import kotlin.jvm.internal.Ref

internal class DealWhenAlphaAnimUpdateAction(
    val hasEndAnim: Ref.BooleanRef, val alphaAnim: StackEditAnimationWrapper,
    val helper: ArrangeLayoutSpringAnimationHelper,
) :
    (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(animation: StackEditAnimationWrapper, value: Float, velocity: Float) {
        if (value <= 0.01f && !hasEndAnim.element) {
            hasEndAnim.element = true
            alphaAnim.skipToEnd()
            // Only a set that is still running is first skipped to mFadeOutAnim and then ended.
            if (helper.mFadeAnimationSet != null && helper.mFadeAnimationSet!!.isRunning) {
                helper.mFadeAnimationSet?.skipToEnd(helper.mFadeOutAnim)
                helper.mFadeAnimationSet?.end()
            }
            helper.mFadeOutAnimationSet?.end()
        }
    }
}
