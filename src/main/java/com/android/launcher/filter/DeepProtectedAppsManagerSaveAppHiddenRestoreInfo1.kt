/*
 * Gson type token for reading string-to-integer maps.
 */
package com.android.launcher.filter

import com.google.gson.reflect.TypeToken

internal val mapToken: TypeToken<Map<String, Int>> =
    object : TypeToken<Map<String, Int>>() {}
