/*
 * Singleton factory function that creates a new TranslationYProperty over AnimatedFloat, named
 * rv_transY, on each call.
 */
package com.android.quickstep.views

import com.android.quickstep.AnimatedFloat
import com.oplus.quickstep.utils.TranslationYProperty

internal object TransYPropertyProvider : () -> TranslationYProperty<AnimatedFloat> {
    override fun invoke() = TranslationYProperty<AnimatedFloat>("rv_transY")
}
