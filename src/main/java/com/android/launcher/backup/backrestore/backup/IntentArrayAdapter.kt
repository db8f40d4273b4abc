/*
 * A Gson adapter that stores an Intent array as a JSON array of intent URI strings and parses them
 * back in the same order.
 */
package com.android.launcher.backup.backrestore.backup

import android.content.Intent
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class IntentArrayAdapter : JsonSerializer<Array<Intent>>, JsonDeserializer<Array<Intent>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Array<Intent> {
        // Every element must be a JSON string. A malformed URI makes parseUri throw, which stops
        // the whole array from being read.
        return json.asJsonArray.map { element ->
            Intent.parseUri(element.asString, Intent.URI_INTENT_SCHEME)
        }.toTypedArray()
    }

    override fun serialize(
        src: Array<Intent>,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement {
        val arrayElement = JsonArray()
        // Order is kept, and an empty array gives an empty JSON array.
        src.forEach { intent ->
            arrayElement.add(JsonPrimitive(intent.toUri(Intent.URI_INTENT_SCHEME)))
        }
        return arrayElement
    }
}
