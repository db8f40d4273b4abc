/*
 * Supplier that returns the slide-down type string fixed at construction, unchanged on every call.
 */
package com.android.launcher.breeno

class SlideDownCurrentTypeSupplier(private val currentType: String) : () -> String {
    override fun invoke() = currentType
}
