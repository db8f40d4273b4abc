/*
 * Percent-encodes everything except dots and Uri.encode's own unreserved characters, so "a b.c"
 * becomes "a%20b.c".
 */
package o8

import android.content.Context
import android.net.Uri

/** Encodes a value for the channel config of a card app, keeping dots as they are. */
object StringEncoder {
    fun encode(context: Context?, value: String): String = Uri.encode(value, ".")

    fun encode(value: String): String = encode(null, value)
}
