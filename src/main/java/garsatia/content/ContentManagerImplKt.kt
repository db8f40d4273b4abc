package garsatia.content

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** A JSON array read as a list of [T]; null when the text is no such array. */
inline fun <reified T> String.fromJsonList(): List<T>? =
    Gson().fromJson(this, TypeToken.getParameterized(List::class.java, T::class.java).type)

fun ByteArray?.isNullOrEmpty(): Boolean = this == null || isEmpty()
