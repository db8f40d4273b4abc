/*
 * Supplier that returns the animation speed string fixed at construction, unchanged on every call.
 */
package com.android.launcher.breeno

class StartAnimationSpeedCurrentTypeSupplier(private val currentType: String) : () -> String {
    override fun invoke() = currentType
}
