/*
 * Function object that returns the translation Y value fixed at construction on every call.
 */
package com.android.quickstep.views

internal class TotalTranslationYSupplier(private val totalTranslationY: Float) : () -> Float {
    override fun invoke() = totalTranslationY
}
