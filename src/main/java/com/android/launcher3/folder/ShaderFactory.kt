/*
 * A single-method interface, so a lambda can build the shader for a given width and height.
 */
package com.android.launcher3.folder

import android.graphics.Shader

/** Makes the shader that fills a folder icon's background of the given size. */
fun interface ShaderFactory {
    fun createShader(width: Float, height: Float): Shader
}
