/*
 * A default-sized Rect that draws itself with a shader's a_position and a_texCoord0 attributes: it
 * binds them, draws the strip, then unbinds the same locations.
 */
package com.oplus.glcomponent.gl.objects

import com.oplus.glcomponent.gl.program.ShaderProgram

class BackgroundRect(anti: Boolean) : Rect(anti) {

    fun bindAttributeAndDraw(program: ShaderProgram) {
        bindAttribute(
            program.getAttributeLocation("a_position"),
            program.getAttributeLocation("a_texCoord0")
        )
        draw()
        unbindAttribute(
            program.getAttributeLocation("a_position"),
            program.getAttributeLocation(
                "a_texCoord0"
            )
        )
    }
}
