/*
 * Describes one shader uniform: its type, a raw value, four float components and texture settings.
 */
package com.oplus.vfxsdk.common

import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_REPEAT
import android.opengl.GLES30.GL_RGBA8

/**
 * By default a texture is 100×100, flipped, repeat-wrapped, linearly filtered and RGBA8, and three
 * of the modes may be null.
 */
data class Uniform(
    val id: Int,
    val name: String,
    val type: UniformType,
    val value: Any?,
    val x: Float,
    val y: Float,
    val z: Float,
    val w: Float,
    val width: Int = 100,
    val height: Int = 100,
    val format: Int = 0,
    val flip : Boolean = true,
    val wrapMode: Int? = GL_REPEAT,
    val mediaType: String = "",
    val filterMode: Int? = GL_LINEAR,
    val colorMode: Int? = GL_RGBA8,
)
