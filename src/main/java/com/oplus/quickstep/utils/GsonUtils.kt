/*
 * Parses a JSON array of strings with Gson, returning an empty array instead of throwing for null
 * or empty input and for any parse failure.
 */
package com.oplus.quickstep.utils

import com.google.gson.Gson
import kotlin.jvm.JvmStatic

class GsonUtils private constructor() {
    companion object {
        @JvmStatic
        fun analyzeJsonOfArrayString(jsonData: String?): Array<String> {
            return try {
                if (jsonData == null || jsonData.length <= 0) {
                    emptyArray()
                } else {
                    // A new Gson instance is built on each call.
                    val gson: Gson = Gson()
                    gson.fromJson(jsonData, Array<String>::class.java)
                }
            } catch (e: Throwable) {
                emptyArray()
            }
        }
    }
}
