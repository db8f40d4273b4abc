/*
 * Function object that returns the translation X value fixed at construction on every call.
 */
package com.android.quickstep.views

internal class TotalTranslationXSupplier(private val totalTranslationX: Float) : () -> Float {
    override fun invoke() = totalTranslationX
}
