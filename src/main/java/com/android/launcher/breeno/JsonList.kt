/*
 * Lets a type serialize itself as one JSONObject.
 */
package com.android.launcher.breeno

import org.json.JSONObject

interface JsonList {

    fun toJSONObject(): JSONObject
}
