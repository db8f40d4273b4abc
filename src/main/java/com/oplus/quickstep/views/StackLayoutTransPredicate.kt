/*
 * Tests whether translationY exactly equals the translation fixed at construction.
 */
package com.oplus.quickstep.views

internal class StackLayoutTransPredicate(private val startStackLayoutTranslation: Float):
        (Float) -> Boolean {

    override fun invoke(translationY: Float): Boolean = translationY == startStackLayoutTranslation

}
