/*
 * Owns a GL vertex array object with one float vertex buffer and one short index buffer, all
 * created in the constructor on the current GL context with GL_DYNAMIC_DRAW. Callers record the
 * attribute layout once with setAttribute, then wrap each indexed draw in beforeDraw and
 * afterDraw, which bind the VAO and the index buffer. updateData rewrites both buffers through
 * mapping, and dispose deletes all three GL names. Every size and offset passed in counts elements
 * and is turned into bytes here.
 */
package com.oplus.glcomponent.gl.data

import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.Const.BYTES_PER_FLOAT
import com.oplus.glcomponent.gl.data.Const.BYTES_PER_SHORT
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.utils.Debugger
import com.oplus.glcomponent.utils.GLTool
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * size counts floats and indexSize counts shorts, so size 12 and indexSize 6 allocate 48 and 12
 * bytes.
 */
class IndexVertexArray(size: Int, buffer: Buffer, indexSize: Int, indexBuffer: Buffer) : Disposable {

    private val mVertexArrayId: Int
    private val mVertexBufferId: Int
    private val mIndexBufferId: Int

    init {
        val vertexArrayId = intArrayOf(0)
        GLES30.glGenVertexArrays(1, vertexArrayId, 0)
        mVertexArrayId = vertexArrayId[0]

        var buffers = 0
        // When the VAO cannot be created no buffer is generated and the id stays 0, so later binds
        // of this id bind nothing.
        if (mVertexArrayId == 0) {
            Debugger.e("can not create array objects")
        } else {
            buffers = GLTool.glGenBuffer()
            if (buffers == 0) {
                Debugger.e("can not create vertex buffer objects")
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers)
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * BYTES_PER_FLOAT, buffer, GLES20.GL_DYNAMIC_DRAW)
                // Unbinding keeps later unrelated buffer calls from landing in this buffer.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            }
        }
        mVertexBufferId = buffers

        var buffers2 = 0
        if (mVertexArrayId == 0) {
            Debugger.e("can not create array objects")
        } else {
            buffers2 = GLTool.glGenBuffer()
            if (buffers2 == 0) {
                Debugger.e("can not create vertex buffer objects")
            } else {
                // This VAO is not bound at this point, so the element buffer is not recorded in it
                // here; beforeDraw binds it while the VAO is bound.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers2)
                GLES20.glBufferData(
                    GLES20.GL_ELEMENT_ARRAY_BUFFER,
                    indexSize * BYTES_PER_SHORT,
                    indexBuffer,
                    GLES20.GL_DYNAMIC_DRAW
                )
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
            }
        }
        mIndexBufferId = buffers2

        // The GL error check runs only in develop mode, so in other builds creation failures show
        // up only through the log lines above.
        if (Debugger.isDevelopMode()) {
            val error = Debugger.checkGlError()
            if (error != null) {
                Debugger.printTrace("create vertexArray error: $error")
            }
        }
    }

    /**
     * Offsets and stride count floats; for interleaved xyz plus uv, stride 5 and uv offset 3
     * become 20 and 12 bytes. The pointer is stored in the VAO with this buffer attached, so
     * unbinding GL_ARRAY_BUFFER afterwards does not detach it.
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
     * Acts on whichever VAO is bound at call time, so call it between beforeDraw and afterDraw to
     * change this array.
     */
    fun disableVertexAttribute(location: Int) {
        GLES20.glDisableVertexAttribArray(location)
    }

    /**
     * Binding the index buffer while the VAO is bound stores it in the VAO, so an indexed draw
     * with short indices can follow.
     */
    fun beforeDraw() {
        GLES30.glBindVertexArray(mVertexArrayId)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferId)
    }

    /**
     * The element buffer is unbound while the VAO is still bound, which clears it from the VAO;
     * beforeDraw therefore binds it again before every draw.
     */
    fun afterDraw() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES30.glBindVertexArray(0)
    }

    /**
     * Must run on the GL context that created the objects; the ids are not reset, so the instance
     * cannot be used afterwards.
     */
    override fun dispose() {
        GLES20.glDeleteBuffers(1, intArrayOf(mVertexBufferId), 0)
        GLES20.glDeleteBuffers(1, intArrayOf(mIndexBufferId), 0)
        GLES30.glDeleteVertexArrays(1, intArrayOf(mVertexArrayId), 0)
    }

    /**
     * The same element offset is applied to both buffers, so offset 4 starts 16 bytes into the
     * vertex buffer and 8 bytes into the index buffer.
     */
    fun updateData(offset: Int, size: Int, data: FloatArray, indexSize: Int, index: ShortArray) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferId)
        // The mapped ByteBuffer is big-endian by default, so it is switched to native order before
        // float writes, as GL reads them. With GL_MAP_INVALIDATE_BUFFER_BIT the previous contents
        // of the whole buffer may be discarded, not just the mapped range. A null mapping skips
        // the write.
        GLES30.glMapBufferRange(
            GLES20.GL_ARRAY_BUFFER,
            offset * BYTES_PER_FLOAT,
            size * BYTES_PER_FLOAT,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        )?.apply {
            (this as ByteBuffer).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data).position(0)
        }
        // The buffer has to be unmapped before GL can draw from it.
        GLES30.glUnmapBuffer(GLES20.GL_ARRAY_BUFFER)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferId)
        // The index range is indexSize shorts, so indexSize 6 maps 12 bytes.
        GLES30.glMapBufferRange(
            GLES20.GL_ELEMENT_ARRAY_BUFFER,
            offset * BYTES_PER_SHORT,
            indexSize * BYTES_PER_SHORT,
            GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT
        )?.apply {
            (this as ByteBuffer).order(ByteOrder.nativeOrder()).asShortBuffer().put(index).position(0)
        }
        GLES30.glUnmapBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
    }
}
