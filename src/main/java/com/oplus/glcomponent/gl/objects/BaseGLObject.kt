/*
 * Subclasses must assign mVertexArray before dispose() runs, since dispose releases it, and
 * bindAttribute links it to a shader program.
 */
package com.oplus.glcomponent.gl.objects

import com.oplus.glcomponent.gl.data.VertexArray
import com.oplus.glcomponent.gl.program.ShaderProgram
import com.oplus.glcomponent.gl.utils.Disposable

abstract class BaseGLObject : Disposable {
    lateinit var mVertexArray: VertexArray

    abstract fun bindAttribute(program: ShaderProgram)

    override fun dispose() {
        mVertexArray.dispose()
    }
}
