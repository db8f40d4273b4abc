/*
 * Stores a Bitmap in JSON as a Base64 string of its PNG bytes and decodes that string back when
 * reading.
 */
package com.garsatia.fundation.internal.json.moshi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.ByteArrayOutputStream

internal class BitmapTypeAdapter {

    @FromJson
    fun fromJson(value: String): Bitmap {
        val bytes = Base64.decode(value, Base64.DEFAULT)?.let { bytes ->
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        // Throws on undecodable image bytes; JsonUtils catches this and returns null.
        return bytes!!

    }

    @ToJson
    fun toJson(value: Bitmap): String {
        val stream = ByteArrayOutputStream()
        value.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val bitmapString = stream.toByteArray()
        return Base64.encodeToString(bitmapString, Base64.DEFAULT)!!
    }
}
