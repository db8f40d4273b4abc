/*
 * Builds a quad of four interleaved x, y, z, u, v vertices whose texture coordinates cover the
 * unit square shifted by a Vector2, stores it in a VertexArray and draws it as a triangle strip.
 * The parameter constructor computes the 20 floats and hands them to the array constructor, which
 * copies any float array into a native-order direct buffer. As with AtlasRect, callers bind
 * attribute locations, draw, unbind and finally dispose.
 */
package com.oplus.glcomponent.gl.objects

import android.opengl.GLES20
import com.oplus.glcomponent.gl.data.VertexArray
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.math.Vector2
import com.oplus.glcomponent.math.Vector3
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class Rect : Disposable {

    private val mVertexArray: VertexArray

    companion object {
        private const val TAG = "Rect"
        private const val POSITION_COMPONENT_COUNT = 3
        private const val TEXTURE_COOR_COMPONENT_COUNT = 2
        private const val TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT + TEXTURE_COOR_COMPONENT_COUNT
    }

    /**
     * Delegation arguments are evaluated before the object exists, so the with block fills the
     * array and returns it (this) as the argument. With the defaults width 2 and height -2, left
     * is -1, right is 1, up is -1 and down is 1, so the first vertex lands at (-1, -1).
     */
    constructor(anti : Boolean = true, width: Float = 2f, height: Float = -2f,
                vertexOffset: Vector3 = Vector3(0f, 0f, 0f), textureOffset: Vector2 = Vector2(0f, 0f)
    ) : this(
        with(FloatArray((POSITION_COMPONENT_COUNT + TEXTURE_COOR_COMPONENT_COUNT) * 4)) {
            val left = -width / 2f
            val right = width / 2f
            val up = height / 2f
            val down = -height / 2f
            // With anti, v is 0 on the first row (y = up) and 1 on the second; otherwise v is
            // flipped to 1 then 0, while u is 0 on the left and 1 on the right either way.
            if (anti) {
                this[0] = left + vertexOffset.getX()
                this[1] = up + vertexOffset.getY()
                this[2] = vertexOffset.getZ()
                this[3] = 0f + textureOffset.x
                this[4] = 0f + textureOffset.y
                this[5] = right + vertexOffset.getX()
                this[6] = up + vertexOffset.getY()
                this[7] = vertexOffset.getZ()
                this[8] = 1f + textureOffset.x
                this[9] = 0f + textureOffset.y
                this[10] = left + vertexOffset.getX()
                this[11] = down + vertexOffset.getY()
                this[12] = vertexOffset.getZ()
                this[13] = 0f + textureOffset.x
                this[14] = 1f + textureOffset.y
                this[15] = right + vertexOffset.getX()
                this[16] = down + vertexOffset.getY()
                this[17] = vertexOffset.getZ()
                this[18] = 1f + textureOffset.x
                this[19] = 1f + textureOffset.y
            } else {

                this[0] = left + vertexOffset.getX()
                this[1] = up + vertexOffset.getY()
                this[2] = vertexOffset.getZ()
                this[3] = 0f + textureOffset.x
                this[4] = 1f + textureOffset.y
                this[5] = right + vertexOffset.getX()
                this[6] = up + vertexOffset.getY()
                this[7] = vertexOffset.getZ()
                this[8] = 1f + textureOffset.x
                this[9] = 1f + textureOffset.y
                this[10] = left + vertexOffset.getX()
                this[11] = down + vertexOffset.getY()
                this[12] = vertexOffset.getZ()
                this[13] = 0f + textureOffset.x
                this[14] = 0f + textureOffset.y
                this[15] = right + vertexOffset.getX()
                this[16] = down + vertexOffset.getY()
                this[17] = vertexOffset.getZ()
                this[18] = 1f + textureOffset.x
                this[19] = 0f + textureOffset.y
            }
            this
        }
    )

    /**
     * draw always reads 4 vertices with a 5-float stride, so the array must hold at least 20
     * floats in that layout. It is copied into a direct buffer of size*4 bytes and rewound by
     * position(0).
     */
    constructor(array: FloatArray) : super() {
        mVertexArray = VertexArray(
            array.size, ByteBuffer.allocateDirect(
                array.size * 4
            ).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(array).position(0)
        )
    }

    /**
     * Draws two triangles from vertices 0 to 3; call bindAttribute first and unbindAttribute
     * afterwards.
     */
    open fun draw() {
        mVertexArray.beforeDraw()

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        mVertexArray.afterDraw()
    }

    /**
     * Position uses 3 components at offset 0 and texture coordinates use 2 at offset 3, with a
     * stride of 5; a -1 location is left unset.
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

    fun bindAttribute(
        attributeLocation: Int,
        componentCount: Int,
        offset: Int,
        totalComponent: Int
    ) {
        mVertexArray.setAttribute(attributeLocation, componentCount, offset, totalComponent)
    }


    /**
     * Skips -1 locations, mirroring bindAttribute.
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
}
