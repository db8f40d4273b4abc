/*
 * Defines the contract for a texture's pixel source. prepare() loads or allocates the data, and
 * the TextureDataType tells which of consumeBitmap() and consumeCustomData() an implementation
 * serves. Factory builds the implementations from a pixel format or a file name.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.gl.utils.Disposable

interface TextureData : Disposable {

    fun useMipMaps(): Boolean

    fun getType(): TextureDataType

    fun isPrepared(): Boolean

    fun prepare()

    val width: Int

    val height: Int

    fun consumeBitmap(): Bitmap?

    fun disposeBitmap(): Boolean

    fun consumeCustomData(target: Int)

    enum class TextureDataType {
        BITMAP,
        CUSTOM
    }

    object Factory {

        fun createWithFormat(
            format: PixelFormat,
            width: Int,
            height: Int
        ): TextureData {
            // Chooses by component type: unsigned bytes go to ByteTextureData, float and
            // half-float both go to FloatTextureData, and any other type goes to
            // GLOnlyTextureData.
            return when(format.type()) {
                GLES20.GL_UNSIGNED_BYTE -> {
                    ByteTextureData(format, width, height)
                }
                GLES20.GL_FLOAT -> {
                    FloatTextureData(format, width, height)
                }
                GLES30.GL_HALF_FLOAT -> {
                    FloatTextureData(format, width, height)
                }
                else -> {
                    GLOnlyTextureData(width, height, 0, format)
                }
            }
        }

        /**
         * Nothing is read from the file until prepare() is called on the result.
         */
        fun loadFromFile(filename: String, useMipMaps: Boolean): TextureData {
            return FileTextureData(filename, useMipMaps)
        }
    }
}
