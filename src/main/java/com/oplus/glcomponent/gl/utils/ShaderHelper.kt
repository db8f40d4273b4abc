/*
 * Turns vertex and fragment shader sources, read through FileUtil from raw resources or assets,
 * into a linked GL program handle. Both builders end in linkProgram, which compiles each stage
 * with compileShader and then links them. Every GL call here needs a current GL context on the
 * calling thread.
 */
package com.oplus.glcomponent.gl.utils

import android.opengl.GLES20
import com.oplus.glcomponent.utils.Debugger
import com.oplus.glcomponent.utils.FileUtil

/** Compiles and links a shader program from raw resources or asset files; 0 when that fails. */
object ShaderHelper {

    private const val TAG = "ShaderHelper"

    fun buildProgram(vertexResource: Int, fragmentResource: Int): Int =
        linkProgram(FileUtil.rawText(vertexResource), FileUtil.rawText(fragmentResource))

    fun buildProgram(vertexPath: String, fragmentPath: String): Int =
        linkProgram(FileUtil.internalText(vertexPath), FileUtil.internalText(fragmentPath))

    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        // glCreateShader returns 0 when it fails, so 0 serves as the failure value all the way up.
        if (shader == 0) return 0
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A compile status of 0 means failure; the info log is read before the shader is deleted,
        // since it goes with the shader.
        if (status[0] == 0) {
            Debugger.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    private fun linkProgram(vertexSource: String, fragmentSource: String): Int {
        val vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        // A failed stage gives 0 before any program object is created.
        if (vertex == 0 || fragment == 0) return 0
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        // Both shaders are attached, so deleting them only flags them; GL frees them together with
        // the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // On a link failure the log is read before the program is deleted, and 0 is returned.
        if (status[0] == 0) {
            Debugger.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }
}
