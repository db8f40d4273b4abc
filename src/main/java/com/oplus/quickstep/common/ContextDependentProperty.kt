/*
 * Property delegate whose value is built from a Context by the initializer. initialize stores the
 * context and the result, and refresh reruns the initializer with that stored context. Reads
 * before any initialize or set throw.
 */
package com.oplus.quickstep.common

import android.content.Context
import kotlin.reflect.KProperty

class ContextDependentProperty<T>(
    private val initializer: (Context) -> T
) {
    private var value: T? = null
    private var context: Context? = null

    fun initialize(context: Context): T {
        this.context = context
        return initializer(context).also { value = it }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A stored null counts as uninitialized, so a nullable T whose initializer returned null
        // still throws here.
        return value ?: throw IllegalStateException("Property ${property.name} is not initialized")
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    fun refresh(): T {
        val ctx = context ?: throw IllegalStateException("Context not set")
        return initializer(ctx).also { value = it }
    }

    val isContextInitialized: Boolean
        get() = context != null
}
