/*
 * Adds each Lottie animation view it receives as a child of the given stack edit view.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView

internal class AddLottieViewAction(private val view: StackEditView) : (LottieAnimationView) -> Unit {
    override fun invoke(it: LottieAnimationView) {
        view.addView(it)
    }
}
