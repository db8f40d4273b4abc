/*
 * A Gson adapter for android.app.Person. It writes name, uri and key only when they are set,
 * always writes the two boolean flags, and rebuilds the object through Person.Builder.
 */
package com.android.launcher.backup.backrestore.backup

import android.app.Person
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PersonAdapter : JsonSerializer<Person>, JsonDeserializer<Person> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Person {
        val jsonObject = json.asJsonObject
        // Missing name, uri or key become null on the builder. isBot and isImportant are read
        // without a null check, so both keys must be present, as serialize always writes them.
        return Person.Builder()
            .setName(jsonObject["name"]?.asString)
            .setUri(jsonObject["uri"]?.asString)
            .setKey(jsonObject["key"]?.asString)
            .setBot(jsonObject["isBot"].asBoolean)
            .setImportant(jsonObject["isImportant"].asBoolean)
            .build()
    }

    override fun serialize(
        src: Person,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement {
        val jsonObject = JsonObject()
        // The name is a CharSequence; toString keeps only its plain text.
        src.name?.let { nameCharSequence ->
            val name = nameCharSequence.toString()
            jsonObject.addProperty("name", name)
        }
        // Null fields are left out instead of being written as JSON null, which matches the
        // safe-call reads in deserialize.
        src.uri?.let { jsonObject.addProperty("uri", it) }
        src.key?.let { jsonObject.addProperty("key", it) }
        jsonObject.addProperty("isBot", src.isBot)
        jsonObject.addProperty("isImportant", src.isImportant)
        return jsonObject
    }
}
