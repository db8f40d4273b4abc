/*
 * Shared contract for GL objects and texture data; dispose frees the resources each one holds.
 */
package com.oplus.glcomponent.gl.utils

/** A GL object or data that frees what it holds when disposed. */
interface Disposable {
    fun dispose()
}
