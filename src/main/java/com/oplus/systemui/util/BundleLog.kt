/*
 * Renders a Bundle's entries as "key=value" text for logging. Nested Bundles are rendered
 * recursively, and a read failure on one key becomes a placeholder, so one bad value does not
 * abort the whole string.
 */
package com.oplus.systemui.util

import android.os.BadParcelableException
import android.os.Bundle

object BundleLog {
    fun bundleContentString(bundle: Bundle?): String {
        // A null bundle yields the literal "null", and an empty bundle yields an empty string.
        if (bundle == null) return "null"
        val keys = bundle.keySet()
        return keys.joinToString(", ") { key ->
            val valueString = runCatching {
                // A nested Bundle is wrapped in brackets: a=1 with b holding c=2 renders as "a=1,
                // b=[c=2]". A value that cannot be unparcelled, or whose class is missing, shows
                // as "(Parcelable)".
                bundle.get(key)
                    .let { value ->
                        when (value) {
                            is Bundle -> "[${bundleContentString(value)}]"
                            else -> "$value"
                        }
                    }
            }.getOrElse { e ->
                if (e is BadParcelableException || e.cause is ClassNotFoundException) {
                    "(Parcelable)"
                } else {
                    "(${e::class.java.simpleName}: ${e.message})"
                }
            }
            "$key=$valueString"
        }
    }
}
