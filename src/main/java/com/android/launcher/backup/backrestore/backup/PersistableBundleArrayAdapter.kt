/*
 * A Gson adapter that stores each PersistableBundle as a JSON text string from
 * PersistableBundleUtils, inside a JSON array, and reads them back in order.
 */
package com.android.launcher.backup.backrestore.backup

import android.os.PersistableBundle
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.oplus.basecommon.util.PersistableBundleUtils
import java.lang.reflect.Type

class PersistableBundleArrayAdapter : JsonSerializer<Array<PersistableBundle>>, JsonDeserializer<Array<PersistableBundle>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Array<PersistableBundle> {
        // Each element is read as a string and parsed back, so an element that is not a string
        // primitive throws.
        return json.asJsonArray.map { element ->
            PersistableBundleUtils.fromJsonString(element.asString)
        }.toTypedArray()
    }

    override fun serialize(
        src: Array<PersistableBundle>?,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement {
        val arrayElement = JsonArray()
        // A null source gives an empty JSON array, so null and empty input both read back as an
        // empty array.
        src?.forEach { persistableBundle ->
            arrayElement.add(JsonPrimitive(PersistableBundleUtils.toJsonString(persistableBundle)))
        }
        return arrayElement
    }
}
