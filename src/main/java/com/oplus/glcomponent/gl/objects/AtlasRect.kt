/*
 * Builds a four-vertex quad of interleaved x, y, z, u, v floats in a VertexArray and draws it as a
 * triangle strip. Its texture coordinates come from a sub-rectangle given as a Vector4, whose x
 * and z are the u bounds and whose y and w are the v bounds. With anti true, width and height are
 * kept and u runs along the quad's x axis. With anti false, they are swapped and u runs along its
 * y axis, turning the texture a quarter turn. Callers bind attributes from a shader, draw, then
 * unbind; updateData rewrites the same buffer and dispose releases it.
 */
package com.oplus.glcomponent.gl.objects

import android.opengl.GLES20
import com.oplus.glcomponent.gl.data.VertexArray
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.math.Vector3
import com.oplus.glcomponent.math.Vector4
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class AtlasRect(
    anti: Boolean = true,
    width: Float = 2f,
    height: Float = -2f,
    vertexOffset: Vector3 = Vector3(0f, 0f, 0f),
    textureOffset: Vector4 = Vector4(0f, 0f, 0f, 0f)
) : Disposable {


    /**
     * These fields record the last layout; mVertexOffset is set only here, and updateData reuses
     * it.
     */
    private var mAnti = anti
    /**
     * In the non-anti layout width and height trade places, so width 2 and height -2 give mWidth
     * -2 and mHeight 2.
     */
    private var mWidth = if (anti) width else height
    private var mHeight = if (anti) height else width
    private var mVertexOffset = vertexOffset
    private var mTextureOffset = textureOffset

    private var mVertexArray: VertexArray

    companion object {
        private const val POSITION_COMPONENT_COUNT = 3
        private const val TEXTURE_COOR_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT + TEXTURE_COOR_COMPONENT_COUNT
    }


    init {
        // Four vertices of five floats give 20 entries, ordered (-w/2, h/2), (w/2, h/2), (-w/2,
        // -h/2), (w/2, -h/2), which is the order a triangle strip needs to cover the rect with two
        // triangles. With the defaults (width 2, height -2, zero offset) the positions are
        // (-1,-1), (1,-1), (-1,1), (1,1).
        var vertexData = FloatArray((POSITION_COMPONENT_COUNT + TEXTURE_COOR_COMPONENT_COUNT) * 4)
        if (anti) {
            /*x, y, z, u, v for each of the four vertices*/
            vertexData[0] = -mWidth / 2f + vertexOffset.getX()
            vertexData[1] = mHeight / 2f + vertexOffset.getY()
            vertexData[2] = vertexOffset.getZ()
            vertexData[3] = textureOffset.getX()
            vertexData[4] = textureOffset.getY()
            vertexData[5] = mWidth / 2f + vertexOffset.getX()
            vertexData[6] = mHeight / 2f + vertexOffset.getY()
            vertexData[7] = vertexOffset.getZ()
            vertexData[8] = textureOffset.getZ()
            vertexData[9] = textureOffset.getY()
            vertexData[10] = -mWidth / 2f + vertexOffset.getX()
            vertexData[11] = -mHeight / 2f + vertexOffset.getY()
            vertexData[12] = vertexOffset.getZ()
            vertexData[13] = textureOffset.getX()
            vertexData[14] = textureOffset.getW()
            vertexData[15] = mWidth / 2f + vertexOffset.getX()
            vertexData[16] = -mHeight / 2f + vertexOffset.getY()
            vertexData[17] = vertexOffset.getZ()
            vertexData[18] = textureOffset.getZ()
            vertexData[19] = textureOffset.getW()
        } else {
            // Here u is x for the first two vertices and z for the last two, while v alternates w
            // and y along each row, so the texture's u axis runs along the quad's y axis.
            vertexData[0] = -mWidth / 2f + vertexOffset.getX()
            vertexData[1] = mHeight / 2f + vertexOffset.getY()
            vertexData[2] = vertexOffset.getZ()
            vertexData[3] = textureOffset.getX()
            vertexData[4] = textureOffset.getW()
            vertexData[5] = mWidth / 2f + vertexOffset.getX()
            vertexData[6] = mHeight / 2f + vertexOffset.getY()
            vertexData[7] = vertexOffset.getZ()
            vertexData[8] = textureOffset.getX()
            vertexData[9] = textureOffset.getY()
            vertexData[10] = -mWidth / 2f + vertexOffset.getX()
            vertexData[11] = -mHeight / 2f + vertexOffset.getY()
            vertexData[12] = vertexOffset.getZ()
            vertexData[13] = textureOffset.getZ()
            vertexData[14] = textureOffset.getW()
            vertexData[15] = mWidth / 2f + vertexOffset.getX()
            vertexData[16] = -mHeight / 2f + vertexOffset.getY()
            vertexData[17] = vertexOffset.getZ()
            vertexData[18] = textureOffset.getZ()
            vertexData[19] = textureOffset.getY()
        }
        // The buffer is direct and holds 20 floats times 4 bytes = 80 bytes in native byte order,
        // so GL reads the floats as written; position(0) rewinds after put so reading starts at
        // the first vertex.
        mVertexArray = VertexArray(
            vertexData.size, ByteBuffer.allocateDirect(
                vertexData.size * 4
            ).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(vertexData).position(0)
        )
    }

    /**
     * Draws vertices 0 to 3 as two triangles sharing vertices 1 and 2; the attribute layout from
     * bindAttribute must be set first.
     */
    open fun draw() {
        mVertexArray.beforeDraw()

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        mVertexArray.afterDraw()
    }


    /**
     * Position reads 3 floats at component offset 0 and texture coordinates 2 floats at offset 3,
     * both with a stride of 5 components; a location of -1 is skipped.
     */
    fun bindAttribute(positionLocation: Int, textureCoordLocation: Int) {
        if (positionLocation != -1) {
            mVertexArray.setAttribute(
                positionLocation,
                POSITION_COMPONENT_COUNT,
                0,
                TOTAL_COMPONENT_COUNT
            )
        }
        if (textureCoordLocation != -1) {
            mVertexArray.setAttribute(
                textureCoordLocation,
                TEXTURE_COOR_COMPONENT_COUNT,
                POSITION_COMPONENT_COUNT,
                TOTAL_COMPONENT_COUNT
            )
        }
    }

    /**
     * The layout is passed straight through, so the caller must match the 5-float interleaving.
     */
    fun bindAttribute(
        attributeLocation: Int,
        componentCount: Int,
        offset: Int,
        totalComponent: Int
    ) {
        mVertexArray.setAttribute(attributeLocation, componentCount, offset, totalComponent)
    }

    /**
     * Undoes bindAttribute for the given locations, skipping -1.
     */
    fun unbindAttribute(positionLocation: Int, textureCoordLocation: Int) {
        if (positionLocation != -1) {
            mVertexArray.disableVertexAttribute(positionLocation)
        }
        if (textureCoordLocation != -1) {
            mVertexArray.disableVertexAttribute(textureCoordLocation)
        }
    }

    override fun dispose() {
        mVertexArray.dispose()
    }

    /**
     * Rebuilds the 20 floats with a new size, texture rectangle and layout, but keeps the vertex
     * offset from construction. It then writes them from offset 0 into the existing VertexArray
     * instead of creating a new one.
     */
    fun updateData(anti: Boolean = true, width: Float, height: Float, offset: Vector4) {
        mAnti = anti
        mWidth = if (anti) width else height
        mHeight = if (anti) height else width
        var textureOffset = offset
        mTextureOffset = textureOffset
        var vertexData = FloatArray((POSITION_COMPONENT_COUNT + TEXTURE_COOR_COMPONENT_COUNT) * 4)
        if (anti) {
            /*x, y, z, u, v for each of the four vertices*/
            vertexData[0] = -mWidth / 2f + mVertexOffset.getX()
            vertexData[1] = mHeight / 2f + mVertexOffset.getY()
            vertexData[2] = mVertexOffset.getZ()
            vertexData[3] = textureOffset.getX()
            vertexData[4] = textureOffset.getY()
            vertexData[5] = mWidth / 2f + mVertexOffset.getX()
            vertexData[6] = mHeight / 2f + mVertexOffset.getY()
            vertexData[7] = mVertexOffset.getZ()
            vertexData[8] = textureOffset.getZ()
            vertexData[9] = textureOffset.getY()
            vertexData[10] = -mWidth / 2f + mVertexOffset.getX()
            vertexData[11] = -mHeight / 2f + mVertexOffset.getY()
            vertexData[12] = mVertexOffset.getZ()
            vertexData[13] = textureOffset.getX()
            vertexData[14] = textureOffset.getW()
            vertexData[15] = mWidth / 2f + mVertexOffset.getX()
            vertexData[16] = -mHeight / 2f + mVertexOffset.getY()
            vertexData[17] = mVertexOffset.getZ()
            vertexData[18] = textureOffset.getZ()
            vertexData[19] = textureOffset.getW()
        } else {
            vertexData[0] = -mWidth / 2f + mVertexOffset.getX()
            vertexData[1] = mHeight / 2f + mVertexOffset.getY()
            vertexData[2] = mVertexOffset.getZ()
            vertexData[3] = textureOffset.getX()
            vertexData[4] = textureOffset.getW()
            vertexData[5] = mWidth / 2f + mVertexOffset.getX()
            vertexData[6] = mHeight / 2f + mVertexOffset.getY()
            vertexData[7] = mVertexOffset.getZ()
            vertexData[8] = textureOffset.getX()
            vertexData[9] = textureOffset.getY()
            vertexData[10] = -mWidth / 2f + mVertexOffset.getX()
            vertexData[11] = -mHeight / 2f + mVertexOffset.getY()
            vertexData[12] = mVertexOffset.getZ()
            vertexData[13] = textureOffset.getZ()
            vertexData[14] = textureOffset.getW()
            vertexData[15] = mWidth / 2f + mVertexOffset.getX()
            vertexData[16] = -mHeight / 2f + mVertexOffset.getY()
            vertexData[17] = mVertexOffset.getZ()
            vertexData[18] = textureOffset.getZ()
            vertexData[19] = textureOffset.getY()
        }
        val vertexBuffer = ByteBuffer.allocateDirect(
            vertexData.size * 4
        )
        // order() changes vertexBuffer itself, and asFloatBuffer takes the byte order in effect
        // when it is called, so this line must come before the view below.
        vertexBuffer.order(ByteOrder.nativeOrder())
        mVertexArray.updateData(
            0,
            vertexData.size,
            vertexBuffer.asFloatBuffer().put(vertexData).position(0)
        )
    }


}
