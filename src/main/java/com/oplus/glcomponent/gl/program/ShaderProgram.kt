/*
 * Wraps a linked GL program handle and caches the locations of its active attributes and uniforms,
 * which it reads once at construction by querying the program, so later setters look names up in
 * maps instead of asking GL each time. The secondary constructors build the program from two
 * resources or two paths through ShaderHelper, then pass the handle to the primary one. Callers
 * use begin to make the program current, set uniforms and vertex attributes while it is current,
 * and call end to unbind it; dispose unbinds and deletes it.
 */
package com.oplus.glcomponent.gl.program

import android.opengl.GLES20.*
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.gl.utils.ShaderHelper
import com.oplus.glcomponent.math.Vector2
import com.oplus.glcomponent.math.Vector3
import com.oplus.glcomponent.utils.Debugger
import java.nio.Buffer
import java.util.HashMap

/**
 * 用于封装创建GL Program的一些参数及一些常用API调用
 */
open class ShaderProgram(
    val program: Int
) : Disposable {
    /** the attribute locations  */
    private val attributes : MutableMap<String, Int>
    /** the uniform locations  */
    private val uniforms: MutableMap<String, Int>

    companion object {
        private const val TAG = "ShaderProgram"
        const val POSITION_ATTRIBUTE = "a_position"
        const val NORMAL_ATTRIBUTE = "a_normal"
        const val COLOR_ATTRIBUTE = "a_color"
        const val BINORMAL_ATTRIBUTE = "a_binormal"
        const val TANGENT_ATTRIBUTE = "a_tangent"
        const val BONEWEIGHT_ATTRIBUTE = "a_boneWeight"
        const val TEXCOORD_ATTRIBUTE = "a_texCoord0"
    }

    /**
     * A handle of -1 is treated as a failed build: the program is deleted and both maps stay
     * empty, so the map-based uniform setters return without effect and getAttributeLocation
     * returns -1.
     */
    init {
        attributes = HashMap()
        uniforms = HashMap()

        if (program == -1) {
            dispose()
        } else {
            fetchAttributes()
            fetchUniforms()
        }
    }

    constructor(
        vertexResource: Int,
        fragmentResource: Int
    ) : this(ShaderHelper.buildProgram(vertexResource, fragmentResource))

    constructor(
        vertexPath: String,
        fragmentPath: String
    ) : this(ShaderHelper.buildProgram(vertexPath, fragmentPath))

    fun begin() {
        glUseProgram(program)
    }

    /**
     * Binds program 0 before deleting this one, so it clears the current binding even if a
     * different program was in use.
     */
    override fun dispose() {
        glUseProgram(0)
        glDeleteProgram(program)
    }

    private fun fetchAttributes() {
        val params = IntArray(1)
        // The single-element params array is read first as the active count, then reused as the
        // size output of glGetActiveAttrib; for example, 3 active attributes give 3 map entries
        // keyed by the names GL reports.
        glGetProgramiv(program, GL_ACTIVE_ATTRIBUTES, params, 0)
        val numAttributes = params[0]
        if (numAttributes > 0) {
            var index = 0
            while (index < numAttributes) {
                params[0] = 1
                val typeBuffer = IntArray(1)
                val name = glGetActiveAttrib(program, index, params, 0, typeBuffer, 0)
                val location = glGetAttribLocation(program, name)
                attributes[name] = location
                index++
            }
        }
        if (Debugger.isDevelopMode()) {
            Debugger.i("fetchAttributes: $attributes")
        }
    }

    /**
     * Returns -1 for names not in the cache, the same value GL returns for an unknown location;
     * disableVertexAttribute(name) relies on it to skip the GL call.
     */
    fun getAttributeLocation(name: String): Int {
        return attributes.getOrDefault(name, -1)
    }

    open fun enableVertexAttribute(location: Int) {
        glEnableVertexAttribArray(location)
    }

    open fun setVertexAttribute(
        location: Int,
        size: Int,
        type: Int,
        normalize: Boolean,
        stride: Int,
        buffer: Buffer?
    ) {
        glVertexAttribPointer(location, size, type, normalize, stride, buffer)
    }

    open fun disableVertexAttribute(name: String) {
        val location = getAttributeLocation(name)
        if (location == -1) {
            return
        }
        glDisableVertexAttribArray(location)
    }

    open fun disableVertexAttribute(location: Int) {
        glDisableVertexAttribArray(location)
    }

    /**
     * Unlike the Buffer overload, which passes client-side data, offset is a byte offset into the
     * vertex buffer bound at the time of the call.
     */
    open fun setVertexAttribute(
        location: Int,
        size: Int,
        type: Int,
        normalize: Boolean,
        stride: Int,
        offset: Int
    ) {
        glVertexAttribPointer(location, size, type, normalize, stride, offset)
    }

    private fun fetchUniforms() {
        val numUniforms = IntArray(1)
        glGetProgramiv(program, GL_ACTIVE_UNIFORMS, numUniforms, 0)
        if (numUniforms[0] > 0) {
            var i = 0
            while (i < numUniforms[0]) {
                val size = IntArray(1)
                size[0] = 1
                val typeBuffer = IntArray(1)
                val name = glGetActiveUniform(program, i, size, 0, typeBuffer, 0)
                val location = glGetUniformLocation(program, name)
                uniforms[name] = location
                i++
            }
        }
        if (Debugger.isDevelopMode()) {
            Debugger.i("fetchUniforms: $uniforms")
        }
    }

    /**
     * Names missing from the cache are looked up live, and only found locations are stored, so a
     * name that is never found is queried again on every call, while a found name is queried only
     * once.
     */
    private fun fetchUniformLocation(name: String): Int {
        var location: Int
        // null == not yet cached
        if (uniforms[name] == null) {
            location = glGetUniformLocation(program, name)
            if (location != -1) {
                uniforms[name] = location
            }
        } else {
            location = uniforms[name]?.toInt() ?: -1
        }
        return location
    }

    fun setUniformi(name: String, value: Int) {
        // Names absent from the cache return silently with no GL call; unlike setUniform1fv, these
        // setters never query GL for names that were missed at construction.
        val location = uniforms[name] ?: return
        glUniform1i(location, value)
    }

    fun setUniformf(name: String, value: Float) {
        val location = uniforms[name] ?: return
        glUniform1f(location, value)
    }

    fun setUniformf(name: String, value1: Float, value2: Float) {
        val location = uniforms[name] ?: return
        glUniform2f(location, value1, value2)
    }

    fun setUniformf(name: String, value: Vector2) {
        val location = uniforms[name] ?: return
        glUniform2f(location, value.x, value.y)
    }

    fun setUniformf(name: String, value: Vector3) {
        val location = uniforms[name] ?: return
        glUniform3f(location, value.x, value.y, value.z)
    }

    fun setUniformf(name: String, value1: Float, value2: Float, value3: Float) {
        val location = uniforms[name] ?: return
        glUniform3f(location, value1, value2, value3)
    }

    fun setUniformf(name: String, value1: Float, value2: Float, value3: Float, value4: Float) {
        val location = uniforms[name] ?: return
        glUniform4f(location, value1, value2, value3, value4)
    }

    fun setUniformMatrix(name: String, matrix: FloatArray) {
        val location = uniforms[name] ?: return
        // The count is matrix.size / 16, so a 32-float array uploads two 4x4 matrices, and any
        // trailing floats beyond a multiple of 16 are ignored.
        glUniformMatrix4fv(location, matrix.size / 16, false, matrix, 0)
    }

    fun setUniform1fv(name: String,  values: FloatArray, offset: Int, length: Int) {
        val location = fetchUniformLocation(name)
        if (location == -1) {
            Debugger.e(TAG, "setUniform1fv location = -1")
            return
        }
        // length is the element count passed to GL and offset is the start index into values; for
        // example, offset 2 with length 3 uploads values[2], values[3] and values[4].
        glUniform1fv(location, length, values, offset)
    }

    fun end() {
        glUseProgram(0)
    }
}
