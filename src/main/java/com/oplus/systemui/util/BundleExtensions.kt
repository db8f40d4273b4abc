/*
 * Reads a typed Parcelable from a Bundle using the class's own loader.
 */
package com.oplus.systemui.util

import android.os.Bundle
import android.os.Parcelable

fun <T: Parcelable> Bundle.getBundleParcelable(key: String, clazz:Class<T>): T? {
    // Bootstrap classes report a null loader, so the thread's context loader is used in that case.
    setClassLoader(clazz.classLoader ?: Thread.currentThread().contextClassLoader)
    return getParcelable<T>(key, clazz)
}
