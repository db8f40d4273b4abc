package com.oplus.posteffect.image

import android.hardware.HardwareBuffer

/**
 * Callers must call recycle on every image they get, or the shared bitmap for that buffer stays
 * referenced.
 */
interface BlurImageManager {
    /**
     * Get a safe instance of BlurImage
     * return null when @param buffer is already closed
     */
    fun getImage(buffer: HardwareBuffer): BlurImage?

    /**
     * Get a safe instance of BlurImage
     * @throws IllegalStateException if the buffer has been closed.
     */
    fun requireImage(buffer: HardwareBuffer): BlurImage
}
