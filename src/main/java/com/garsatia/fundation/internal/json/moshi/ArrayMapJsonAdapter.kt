/*
 * Lets Moshi read and write ArrayMap by converting through a plain string-keyed map, which Moshi
 * already handles.
 */
package com.garsatia.fundation.internal.json.moshi

import android.util.ArrayMap
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal class ArrayMapJsonAdapter {

    @FromJson
    fun fromJson(map: Map<String, Any>): ArrayMap<String, Any> {
        val arrayMap = ArrayMap<String, Any>()
        arrayMap.putAll(map)
        return arrayMap
    }

    @ToJson
    fun toJson(arrayMap: ArrayMap<String, Any>): Map<String, Any> = HashMap(arrayMap)
}
