/*
 * Converts JSON strings to and from objects of a given class with Moshi, building Moshi the same
 * way in both directions so the ArrayMap and Bitmap adapters apply to reading and writing alike.
 * Failures never propagate: each is logged and replaced by a fallback value.
 */
package com.garsatia.fundation.internal.json

import com.google.gson.Gson
import com.garsatia.fundation.internal.json.moshi.ArrayMapJsonAdapter
import com.garsatia.fundation.internal.json.moshi.BitmapTypeAdapter
import com.squareup.moshi.Moshi
import adapterfactory.ExtraTypeAdapterFactory
import helpers.LogBooleanHelper
import logging.PantanalLogger

internal object JsonUtils {

    private val gson by lazy {
        Gson()
    }

    @JvmStatic
    fun fromJsonString(cls: Class<*>, json: String): Any? {
        // Catches any exception from building, parsing or a custom adapter; the return inside the
        // block skips the null fallback.
        runCatching {
            val moshi = Moshi.Builder()
                .a(LogBooleanHelper.adapter)
                .b(ArrayMapJsonAdapter())
                .b(BitmapTypeAdapter())
                .c(ExtraTypeAdapterFactory())
                .build()
            return moshi.adapter(cls).fromJson(json)
        }.onFailure {
            PantanalLogger.logger.i("JsonUtils", "fromJsonString failed,msg = ${it.message}")
        }
        return null
    }

    @JvmStatic
    fun <T> toJsonString(bean: T, cls: Class<T>): String {
        runCatching {
            val moshi = Moshi.Builder()
                .a(LogBooleanHelper.adapter)
                .b(ArrayMapJsonAdapter())
                .b(BitmapTypeAdapter())
                .c(ExtraTypeAdapterFactory())
                .build()
            return moshi.adapter(cls).toJson(bean)
        }.onFailure {
            PantanalLogger.logger.i("JsonUtils", "toJsonString failed,msg = ${it.message}")
        }
        // An empty string marks failure and is not valid JSON, so passing it back to
        // fromJsonString yields null.
        return ""
    }
}
