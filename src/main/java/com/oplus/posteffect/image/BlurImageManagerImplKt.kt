@file:JvmName("BlurImageManagerImplKt")

package com.oplus.posteffect.image

import android.hardware.HardwareBuffer
import android.os.Build
import android.util.LongSparseArray

/**
 * Get the id of a HardwareBuffer. ID is a unique 64 bit number for this graphic buffer. Available
 * since SDK level 34; on older versions the hash code of the buffer is used instead.
 */
internal fun getBufferId(buffer: HardwareBuffer): Long =
    if (Build.VERSION.SDK_INT >= 34) buffer.id else buffer.hashCode().toLong()

/**
 * Removes the value associated with the specified key from the LongSparseArray if the current value
 * matches the provided one.
 *
 * @param key The key to remove.
 * @param value The value to remove. If the current value for the key does not match this value, the
 *   entry will not be removed.
 */
internal fun <E> LongSparseArray<E>.remove(key: Long, value: E?) {
    // Compares with equals; ImageSource doesn't override it, so this matches only the same
    // instance.
    if (get(key) == value) {
        remove(key)
    }
}

internal const val TAG = "BlurImageManager"
