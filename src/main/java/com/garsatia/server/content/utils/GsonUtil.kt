/*
 * Serializes any value to JSON with one shared, lazily built Gson instance.
 */
package com.garsatia.server.content.utils

import com.google.gson.Gson

object GsonUtil {
    private val gson by lazy { Gson() }

    fun toJson(any: Any?): String = gson.toJson(any)
}
