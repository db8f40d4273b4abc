/*
 * Property delegate that returns the value it was built with on every read.
 */
package com.oplus.card.di

import kotlin.reflect.KProperty

class DIValue<T>(private val data: T) {
    operator fun getValue(t: Any?, property: KProperty<*>) : T {
        return data
    }
}
