/*
 * Yields the view's translationY minus its exorbitance and alignment offsets; for example, 50 - 20
 * - 10 = 20.
 */
package com.android.quickstep.views

internal class OplusTaskViewTranslationYProvider(private val taskView: OplusTaskViewImpl) : () -> Float {

    override fun invoke(): Float {
        return taskView.translationY - taskView.exorbitanceTranslationY - taskView.alignmentTranslationY
    }
}
