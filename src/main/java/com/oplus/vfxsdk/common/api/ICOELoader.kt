/*
 * Declares three ways to feed content to a loader: by asset file name, by raw bytes with a target
 * width and height (optionally zipped), or by file path.
 */
package com.oplus.vfxsdk.common.api

import org.json.JSONException
import java.io.IOException
import java.security.NoSuchAlgorithmException

interface ICOELoader {
    fun load(assetFile: String, startNow: Boolean = true, cacheData: Boolean = false)

    @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun loadConfig(bytes: ByteArray, width: Int, height: Int, isZip: Boolean = false)

    @Throws(JSONException::class)
    fun loadPath(filePath: String)
}
