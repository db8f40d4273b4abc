/*
 * Central logging helper for the effects engine: every message gets the tag prefix, and debug,
 * info, verbose and warning output is emitted only while developMode is on, whereas error and dd
 * output always goes out. developMode is computed when the object is first used, by reading two
 * boolean system properties through reflection, and is recomputed whenever the settings observer
 * fires. The single-argument overloads forward to the two-argument ones with an empty tag, so
 * their messages carry only the prefix. It also reports pending OpenGL errors and formats slices
 * of the current call stack.
 */
package com.oplus.glcomponent.utils

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.provider.Settings
import android.util.Log

object Debugger {
    private const val TAG_HEAD = "EffectsEngine_"
    private const val ASSERT_PANIC_LOG = "persist.sys.assert.panic"
    private const val ASSERT_ENABLE_LOG = "persist.sys.assert.enable"
    private const val TAG = "EffectsEngine_Debugger"
    /**
     * Gates d, i, v and w; true when either assert property reads true, false otherwise, including
     * when the reflective lookup fails.
     */
    private var developMode: Boolean = false
    /**
     * Guards registerLogSwitchObserver so that at most one observer is registered; it is never
     * reset.
     */
    private var observerRegistered = false

    init {
        initDebugState()
    }

    private fun getCaller(callStack: Array<StackTraceElement>, depth: Int): String {
        // Skips the first four frames of the captured trace, so depth 0 maps to index 4 and depth
        // 2 to index 6; an index past the end yields a placeholder instead of throwing.
        val roundIndex = depth + 4
        return if (roundIndex >= callStack.size) "<bottom of call stack>" else {
            val element = callStack[roundIndex]
            val className = element.className
            val methodName = element.methodName
            val lineNumber = element.lineNumber
            "$className.$methodName:$lineNumber"
        }
    }

    private fun getGLErrorString(error: Int): String {
        return GLUtils.getEGLErrorString(error)
    }

    private fun initDebugState() {
        val panic = isAssertPanicLog(ASSERT_PANIC_LOG)
        val assert = isAssertPanicLog(ASSERT_ENABLE_LOG);
        Log.i(TAG_HEAD, "$panic $assert")
        developMode = panic || assert
    }

    private fun isAssertPanicLog(flag: String): Boolean {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)
            // Any failure, such as the class or method being unavailable, lands in the catch and
            // counts as false, and a null result also becomes false.
            method.invoke(null, flag, false) as Boolean? ?: false
        } catch (e: Exception) {
            Log.e(TAG, "isAssertPanicLog():$e")
            false
        }
    }

    /**
     * Re-reads both properties; the observer calls this when the watched setting changes, but the
     * properties alone decide the new mode.
     */
    internal fun refreshLogSwitch() {
        initDebugState()
    }

    /**
     * Reads and clears one pending GL error flag, returning its error string, or null when nothing
     * is pending; needs a thread with a current GL context.
     */
    fun checkGlError(): String? {
        val glGetError = GLES20.glGetError()
        return if (glGetError != GLES20.GL_NO_ERROR) getGLErrorString(glGetError) else null
    }

    fun d(tag: String, msg: String) {
        if (developMode) {
            Log.d(TAG_HEAD + tag, msg)
        }
    }

    fun dd(tag: String, msg: String) {
        Log.d(TAG_HEAD + tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(TAG_HEAD + tag, msg)
    }

    fun getCallers(depth: Int, prefix: String): String {
        val callStack = Thread.currentThread().stackTrace
        val ret = StringBuilder()
        var i = 0
        if (depth > 0) {
            // Each index i from 0 to depth - 1 adds one prefix-plus-caller line, so depth 3 yields
            // three lines for stack indices 4, 5 and 6; depth 0 or less returns an empty string.
            ret.append(prefix).append(getCaller(callStack, i)).append("\n")
            i++
            while (i < depth) {
                ret.append(prefix).append(getCaller(callStack, i)).append("\n")
                i++
            }
        }
        return ret.toString()
    }

    fun i(tag: String, msg: String) {
        if (developMode) {
            Log.i(TAG_HEAD + tag, msg)
        }
    }

    fun isDevelopMode(): Boolean {
        return developMode
    }

    fun printTrace(msg: String) {
        // Constructing a Throwable captures the current stack, which is appended after the message
        // and logged at error level regardless of developMode.
        e("$msg\n ${Log.getStackTraceString(Throwable())}")
    }

    fun registerLogSwitchObserver(context: Context) {
        if (observerRegistered) {
            w(TAG, "registerLogSwitchObserver() Already registered")
            return
        }
        if (context !is Application) {
            e(TAG, "registerLogSwitchObserver() Context Must Be APPLICATION")
            return
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, and onChange is delivered there.
        val handler = Handler()
        val observer: ContentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                refreshLogSwitch()
            }
        }
        // Passing true also notifies for URIs that descend from log_switch_type.
        context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                true,
                observer
        )
        observerRegistered = true
    }

    fun v(tag: String, msg: String) {
        if (developMode) {
            Log.v(TAG_HEAD + tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
        if (developMode) {
            Log.w(TAG_HEAD + tag, msg)
        }
    }

    private const val root_name = ""

    fun dd(msg: String) {
        dd(root_name, msg)
    }

    fun e(msg: String) {
        e(root_name, msg)
    }

    fun d(msg: String) {
        d(root_name, msg)
    }

    fun i(msg: String) {
        i(root_name, msg)
    }

    fun v(msg: String) {
        v(root_name, msg)
    }

    fun w(msg: String) {
        w(root_name, msg)
    }
}
