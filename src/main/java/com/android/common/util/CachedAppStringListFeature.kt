/*
 * Serves as a property delegate whose list comes from PlaceAppsInSpecificGridInitializer on first
 * access; every property using it then gets that same list.
 */
package com.android.common.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The grid positions of the apps a carrier places in specific cells, read once and kept. */
object CachedAppStringListFeature : ReadOnlyProperty<Any?, List<String>> {
    private val value: List<String> by lazy(PlaceAppsInSpecificGridInitializer)

    override fun getValue(thisRef: Any?, property: KProperty<*>): List<String> = value
}
