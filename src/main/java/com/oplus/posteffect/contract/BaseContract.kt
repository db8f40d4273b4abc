/*
 * Builds per-index bundle keys: index 0 keeps the base key, and index 2 gives "key[2]".
 */
package com.oplus.posteffect.contract

fun getIndexedDataKey(baseKey: String, index: Int): String =
    if (index == 0) baseKey else "$baseKey[$index]"
