/*
 * Ignores its input and returns the offset fixed at construction.
 */
package com.android.launcher3.stack.view.edit

internal class ConstantFloatFunction(private val offset: Float) : (Float) -> Float {
    override fun invoke(value: Float) = offset
}
