/*
 * A single shared instance that returns its input offset unchanged.
 */
package com.android.launcher3.stack.view.edit

internal object OnUpdateTotalOffsetIdentity : (Float) -> Float {
    override fun invoke(offset: Float) = offset
}
