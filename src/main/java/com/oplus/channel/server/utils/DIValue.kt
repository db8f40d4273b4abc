/*
 * Delegate whose every read returns the value given at construction.
 */
package com.oplus.channel.server.utils

import kotlin.reflect.KProperty

class DIValue <T>(private val data: T) {
        operator fun getValue(t: Any?, property: KProperty<*>): T {
            return data
        }
    }
