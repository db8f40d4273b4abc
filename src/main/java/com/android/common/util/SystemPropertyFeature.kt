/*
 * A read-only property delegate whose value comes from the initializer on the first read and is
 * then kept. Every later read, from any owner sharing this delegate, gets the same value.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A feature value worked out once by its initializer (one of the FeatureOption.FT_* checks) on
 * first read; when the check throws, [defaultValue] stands.
 */
class SystemPropertyFeature<T>(
    private val initializer: () -> T,
    private val defaultValue: T
) : ReadOnlyProperty<Any?, T> {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads run the initializer once.
     * Errors other than RuntimeException escape and are retried on the next read.
     */
    private val value: T by lazy {
        try {
            initializer()
        } catch (e: RuntimeException) {
            LogUtils.e("SystemPropertyFeature", "feature check failed: $e")
            defaultValue
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value
}

/** A boolean feature, false when its check fails. */
fun SystemPropertyFeature(initializer: () -> Boolean): SystemPropertyFeature<Boolean> =
    SystemPropertyFeature(initializer, false)
