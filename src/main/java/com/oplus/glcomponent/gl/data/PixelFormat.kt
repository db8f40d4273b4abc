/*
 * Bundles the three GL enums a texture upload needs, namely internal format, client format and
 * component type, with the bits one pixel takes. The companion object names the combinations in
 * use, and equality compares all four values, so separately built instances with the same values
 * are equal.
 */
package com.oplus.glcomponent.gl.data

import android.opengl.GLES30

/**
 * mBitsPerPixel is the size of one pixel in the uploaded data, for example 32 bits, or 4 bytes,
 * for RGBA_8888.
 */
class PixelFormat(
    private val mInternalFormat: Int,
    private val mFormat: Int,
    private val mType: Int,
    private val mBitsPerPixel: Int
) {
    fun bitsPerPixel(): Int {
        return mBitsPerPixel
    }

    /**
     * All four fields must match, so formats that share enums but differ in bits per pixel are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PixelFormat) return false
        return mInternalFormat == other.internalFormat() && mFormat == other.format()
                && mType == other.type() && mBitsPerPixel == other.bitsPerPixel()
    }

    fun format(): Int {
        return mFormat
    }

    fun internalFormat(): Int {
        return mInternalFormat
    }

    fun type(): Int {
        return mType
    }

    companion object {
        /**
         * Every field is -1, so this only equals another format built from four -1 values.
         */
        val UNDEFINED = PixelFormat(-1, -1, -1, -1)
        /**
         * Four 4-bit channels packed into one 16-bit short per pixel.
         */
        val RGBA_4444 = PixelFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_SHORT_4_4_4_4, 16)
        /**
         * The internal format and the format are both GL_RGBA, as unsized internal formats must
         * match the pixel format.
         */
        val RGBA_5551 = PixelFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_SHORT_5_5_5_1, 16)
        /**
         * Same client format and type as RGBA_B8, but its unsized GL_RGBA internal format makes
         * equals treat the two as different.
         */
        val RGBA_8888 = PixelFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 32)
        /**
         * Five, six and five bits for red, green and blue packed into one 16-bit short.
         */
        val RGB_565 = PixelFormat(GLES30.GL_RGB, GLES30.GL_RGB, GLES30.GL_UNSIGNED_SHORT_5_6_5, 16)
        /**
         * The alpha, luminance and luminance-alpha formats use unsized internal formats equal to
         * their client formats.
         */
        val A_8 = PixelFormat(GLES30.GL_ALPHA, GLES30.GL_ALPHA, GLES30.GL_UNSIGNED_BYTE, 8)
        val L_8 = PixelFormat(GLES30.GL_LUMINANCE, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, 8)
        val LA_88 = PixelFormat(GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_LUMINANCE_ALPHA, GLES30.GL_UNSIGNED_BYTE, 16)
        /**
         * Sized 32-bit float formats, where bits are channels times 32, so RGB_F32 is 3 × 32 = 96.
         */
        val R_F32 = PixelFormat(GLES30.GL_R32F, GLES30.GL_RED, GLES30.GL_FLOAT, 32)
        val RG_F32 = PixelFormat(GLES30.GL_RG32F, GLES30.GL_RG, GLES30.GL_FLOAT, 64)
        val RGB_F32 = PixelFormat(GLES30.GL_RGB32F, GLES30.GL_RGB, GLES30.GL_FLOAT, 96)
        val RGBA_F32 = PixelFormat(GLES30.GL_RGBA32F, GLES30.GL_RGBA, GLES30.GL_FLOAT, 128)
        /**
         * Half-float formats hold 16 bits per channel, so RGBA_F16 is 4 × 16 = 64.
         */
        val R_F16 = PixelFormat(GLES30.GL_R16F, GLES30.GL_RED, GLES30.GL_HALF_FLOAT, 16)
        val RG_F16 = PixelFormat(GLES30.GL_RG16F, GLES30.GL_RG, GLES30.GL_HALF_FLOAT, 32)
        val RGB_F16 = PixelFormat(GLES30.GL_RGB16F, GLES30.GL_RGB, GLES30.GL_HALF_FLOAT, 48)
        val RGBA_F16 = PixelFormat(GLES30.GL_RGBA16F, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, 64)
        /**
         * Sized 8-bit-per-channel formats, where bits are channels times 8.
         */
        val R_B8 = PixelFormat(GLES30.GL_R8, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, 8)
        val RG_B8 = PixelFormat(GLES30.GL_RG8, GLES30.GL_RG, GLES30.GL_UNSIGNED_BYTE, 16)
        val RGB_B8 = PixelFormat(GLES30.GL_RGB8, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, 24)
        val RGBA_B8 = PixelFormat(GLES30.GL_RGBA8, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, 32)
    }
}
