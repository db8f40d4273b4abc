/*
 * Gson adapter for a list of string lists: write emits nested arrays, and read rebuilds them while
 * skipping anything that is not a string or an inner array.
 */
package com.android.launcher3.card.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a nested list of strings, keeping only string values: other values (numbers, booleans,
 * objects) are skipped, so a malformed entry does not break the whole list.
 */
class StringOnlyTypeAdapter : TypeAdapter<List<List<String>>>() {

    override fun write(out: JsonWriter, value: List<List<String>>?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginArray()
        for (inner in value) {
            out.beginArray()
            for (s in inner) out.value(s)
            out.endArray()
        }
        out.endArray()
    }

    override fun read(reader: JsonReader): List<List<String>> {
        val result = ArrayList<List<String>>()
        // A JSON null reads as an empty list, never null, although write turns a null list into
        // JSON null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return result
        }
        // A top-level value that is neither null nor an array makes beginArray throw
        // IllegalStateException.
        reader.beginArray()
        while (reader.hasNext()) {
            // Non-array entries are skipped whole, so [["a",1,"b"],5,["c"]] reads as
            // [["a","b"],["c"]].
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue()
                continue
            }
            val inner = ArrayList<String>()
            reader.beginArray()
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.STRING) inner.add(reader.nextString()) else reader.skipValue()
            }
            reader.endArray()
            result.add(inner)
        }
        reader.endArray()
        return result
    }
}
