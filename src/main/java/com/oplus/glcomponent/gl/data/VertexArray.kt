/*
 * Owns one GL vertex array object and one float vertex buffer, filled in the constructor with
 * GL_STATIC_DRAW on the current GL context. setAttribute records the layout in the VAO once, and
 * beforeDraw and afterDraw then only bind and unbind the VAO around each non-indexed draw.
 * updateData rewrites a range through mapping, and dispose deletes both GL names.
 */
package com.oplus.glcomponent.gl.data

import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.Const.BYTES_PER_FLOAT
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.utils.Debugger
import com.oplus.glcomponent.utils.GLTool
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * size counts floats in buffer, so 18 floats for three xyz vertices upload 72 bytes.
 */
class VertexArray(size: Int, buffer: Buffer) : Disposable {

    private val mVertexArrayId: Int
    private val mVertexBufferId: Int

    init {
        val vertexArrayId = intArrayOf(0)
        GLES30.glGenVertexArrays(1, vertexArrayId, 0)
        mVertexArrayId = vertexArrayId[0]

        var buffers = 0
        // If the VAO cannot be created the buffer is never generated and its id stays 0.
        if (mVertexArrayId == 0) {
            Debugger.e("can not create array objects")
        } else {
            buffers = GLTool.glGenBuffer()
            if (buffers == 0) {
                Debugger.e("can not create vertex buffer objects")
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers)
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * BYTES_PER_FLOAT, buffer, GLES20.GL_STATIC_DRAW)
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            }
        }
        mVertexBufferId = buffers

        // Errors are checked only in develop mode.
        if (Debugger.isDevelopMode()) {
            val error = Debugger.checkGlError()
            if (error != null) {
                Debugger.printTrace("create vertexArray error: $error")
            }
        }

    }

    /**
     * stride and vertexOffset count floats; position xyz in a stride of 6 gives 24-byte steps at
     * offset 0. The VAO must be bound first so the pointer is recorded in it and not in another
     * array.
     */
    fun setAttribute(attrLocation: Int, componentCount: Int, vertexOffset: Int, stride: Int) {
        GLES30.glBindVertexArray(mVertexArrayId)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferId)
        GLES20.glEnableVertexAttribArray(attrLocation)
        GLES20.glVertexAttribPointer(
            attrLocation,
            componentCount,
            GLES20.GL_FLOAT,
            false,
            stride * BYTES_PER_FLOAT,
            vertexOffset * BYTES_PER_FLOAT
        )
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES30.glBindVertexArray(0)
    }

    /**
     * Changes the VAO bound at call time, which is this one only between beforeDraw and afterDraw.
     */
    fun disableVertexAttribute(location: Int) {
        GLES20.glDisableVertexAttribArray(location)
    }

    /**
     * Only the VAO is bound; the attribute pointers saved by setAttribute already reference the
     * vertex buffer.
     */
    fun beforeDraw() {
        GLES30.glBindVertexArray(mVertexArrayId)
    }

    fun afterDraw() {
        GLES30.glBindVertexArray(0)
    }

    override fun dispose() {
        GLES20.glDeleteBuffers(1, intArrayOf(mVertexBufferId), 0)
        GLES30.glDeleteVertexArrays(1, intArrayOf(mVertexArrayId), 0)
    }

    /**
     * data has to be a FloatBuffer, or the cast throws; put copies from its position to its limit
     * and advances its position.
     */
    fun updateData(offset: Int, size: Int, data: Buffer) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferId)
        val mappedBuffer = GLES30.glMapBufferRange(
            GLES20.GL_ARRAY_BUFFER,
            offset * BYTES_PER_FLOAT,
            size * BYTES_PER_FLOAT,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        ) as ByteBuffer
        // Native byte order is set because a mapped ByteBuffer starts big-endian while GL reads
        // floats in native order.
        mappedBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer().put(data as FloatBuffer).position(0)
        // Unmapping must happen before the buffer is used for drawing again.
        GLES30.glUnmapBuffer(GLES20.GL_ARRAY_BUFFER)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
}
