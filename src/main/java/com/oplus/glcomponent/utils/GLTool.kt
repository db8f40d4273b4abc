/*
 * Wraps the GL generate and delete calls for a single handle, so callers pass and get plain ints
 * instead of arrays.
 */
package com.oplus.glcomponent.utils

import android.opengl.GLES20

/** One-handle wrappers of the GL generate and delete calls. */
object GLTool {

    /**
     * One output array shared by all four generate calls, which is why they are synchronized:
     * otherwise a concurrent call could overwrite a handle before it is read.
     */
    private val handle = IntArray(1)

    @Synchronized
    fun glGenBuffer(): Int {
        GLES20.glGenBuffers(1, handle, 0)
        return handle[0]
    }

    @Synchronized
    fun glGenFramebuffer(): Int {
        GLES20.glGenFramebuffers(1, handle, 0)
        return handle[0]
    }

    @Synchronized
    fun glGenRenderbuffer(): Int {
        GLES20.glGenRenderbuffers(1, handle, 0)
        return handle[0]
    }

    @Synchronized
    fun glGenTexture(): Int {
        GLES20.glGenTextures(1, handle, 0)
        return handle[0]
    }

    /**
     * The delete calls each build their own one-element array, so they need no lock.
     */
    fun glDeleteBuffer(buffer: Int) {
        GLES20.glDeleteBuffers(1, intArrayOf(buffer), 0)
    }

    fun glDeleteFramebuffer(framebuffer: Int) {
        GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
    }

    fun glDeleteRenderbuffer(renderbuffer: Int) {
        GLES20.glDeleteRenderbuffers(1, intArrayOf(renderbuffer), 0)
    }

    fun glDeleteTexture(texture: Int) {
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }
}
