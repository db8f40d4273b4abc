/*
 * Shared byte sizes for buffer math, sentinel ids for absent GL objects, and bounds for
 * dimensions.
 */
package com.oplus.glcomponent.gl.data

object Const {
    const val BYTES_PER_FLOAT = 4
    const val BYTES_PER_SHORT = 2
    const val BYTES_PER_INT = 4
    const val BYTES_PER_MAT4 = 64 // 4 * 16 = 64
    const val INVALID_TEXTURE = 0
    const val INVALID_HANDLE = -1
    const val INVALID_BUFFER = -1
    const val DIMEN_MIN = 1
    const val DIMEN_MAX = 5000
}
