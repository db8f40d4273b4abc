/*
 * Tests whether a translationY is exactly 0f, as a (Float) -> Boolean predicate.
 */
package com.oplus.quickstep.views

internal object EliminateTransPredicate: (Float) -> Boolean {

    override fun invoke(translationY: Float): Boolean = translationY == 0f

}
