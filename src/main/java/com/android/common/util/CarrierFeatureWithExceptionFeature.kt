/*
 * Three delegate classes share one read. It fetches the exception list first, then drops every
 * feature entry found in it and keeps the rest in order. The base class repeats this on every
 * access, and the cached subclasses read only once. A RuntimeException from either supplier is
 * logged and replaced by defaultValue.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A carrier's package list less the entries of its exception list, read again on every access;
 * [defaultValue] stands when either list can't be read.
 */
open class CarrierFeatureWithExceptionFeature(
    private val feature: () -> List<String>,
    private val exceptionFeature: () -> List<String>,
    private val defaultValue: List<String>
) : ReadOnlyProperty<Any?, List<String>> {

    protected fun read(): List<String> = try {
        val exceptions = exceptionFeature()
        // Duplicates survive unless excluded: features [a, b, a, c] with exceptions [a] give [b,
        // c], and with no exceptions they give all four entries.
        feature().filterNot { it in exceptions }
    } catch (e: RuntimeException) {
        LogUtils.e("CarrierFeature", "feature read failed: $e")
        defaultValue
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): List<String> = read()
}

/** The same list, read once and kept. */
open class CachedCarrierFeatureWithExceptionFeature(
    feature: () -> List<String>,
    exceptionFeature: () -> List<String>,
    defaultValue: List<String>
) : CarrierFeatureWithExceptionFeature(feature, exceptionFeature, defaultValue) {

    /**
     * The lazy keeps whatever read returns first, including defaultValue after a failure, so later
     * changes in the suppliers are not seen.
     */
    private val cached: List<String> by lazy { read() }

    override fun getValue(thisRef: Any?, property: KProperty<*>): List<String> = cached
}

/** A read-only property over the kept list. */
class ReadOnlyCarrierFeatureWithExceptionFeature(
    feature: () -> List<String>,
    exceptionFeature: () -> List<String>,
    defaultValue: List<String>
) : CachedCarrierFeatureWithExceptionFeature(feature, exceptionFeature, defaultValue)
