/*
 * Acts as the delegate for the specific icon list and also exposes isBigSimpleModeSupport as a
 * second delegate. Each value is produced by its initializer on first read and then kept in this
 * object, so later reads never call the initializer again.
 */
package com.android.common.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The icon features read once and kept: the specific icon list (this object as a delegate) and
 * whether the big simple mode is supported.
 */
object CachedIconFeature : ReadOnlyProperty<Any?, List<String>> {
    private val specificIconList: List<String> by lazy(SpecificIconListInitializer)
    private val bigSimpleModeSupport: Boolean by lazy(IsBigSimpleModeSupport)

    val isBigSimpleModeSupport: ReadOnlyProperty<Any?, Boolean> =
        ReadOnlyProperty { _, _ -> bigSimpleModeSupport }

    override fun getValue(thisRef: Any?, property: KProperty<*>): List<String> = specificIconList
}
