/*
 * Central logger that puts a shared head in front of each tag and forwards to android.util.Log
 * through one LogInterface object. Debug and verbose output appear only while the debuggable flag
 * is set, while info, warning and error are written in both states. registerDebugContentObserver
 * reads the flag, adds part of the package name to the head, and registers one observer on two
 * URIs so the flag is recomputed on change. unRegisterDebugContentObserver removes that observer.
 * The flag and the head are plain fields that the observer callback writes and the log calls read.
 */
package com.oplus.channel.server.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.util.Log

object LogUtil {

    private const val HEAD = "Channel.Server[1000038]"
    private const val TAG = "ChannelServerLogUtil"
    /**
     * Starts as HEAD and is replaced once registration derives the package suffix, so earlier logs
     * carry only HEAD.
     */
    private var head = HEAD
    private const val KEY_DEBUG_SWITCHER = "log_switch_type"
    /**
     * debuggable and head are read on each call, so changes to them take effect on the next log
     * line.
     */
    private var logInterface: LogInterface = object : LogInterface {
        override fun d(tag: String?, msg: String) {
            if (debuggable) {
                Log.d(head + tag, msg)
            }
        }

        override fun v(tag: String?, msg: String) {
            if (debuggable) {
                Log.v(head + tag, msg)
            }
        }

        // Both branches are identical, so info, warning and error are logged whatever the flag.
        override fun i(tag: String?, msg: String) {
            if (debuggable) {
                Log.i(head + tag, msg)
            } else {
                Log.i(head + tag, msg)
            }
        }

        override fun w(tag: String?, msg: String) {
            if (debuggable) {
                Log.w(head + tag, msg)
            } else {
                Log.w(head + tag, msg)
            }
        }

        override fun e(tag: String?, msg: String) {
            if (debuggable) {
                Log.e(head + tag, msg)
            } else {
                Log.e(head + tag, msg)
            }
        }

        override fun d(tag: String?, msg: String, e: Throwable?) {
            if (debuggable) {
                // A null throwable, or one with no message, leaves " exception:" with nothing
                // after it.
                Log.d(head + tag, msg + " exception:" + (e?.message ?: ""))
            }
        }

        override fun v(tag: String?, msg: String, e: Throwable?) {
            if (debuggable) {
                Log.v(head + tag, msg + " exception:" + (e?.message ?: ""))
            }
        }

        override fun i(tag: String?, msg: String, e: Throwable?) {
            if (debuggable) {
                Log.i(head + tag, msg + " exception:" + (e?.message ?: ""))
            } else {
                Log.i(head + tag, msg + " exception:" + (e?.message ?: ""))
            }
        }

        override fun w(tag: String?, msg: String, e: Throwable?) {
            if (debuggable) {
                Log.w(head + tag, msg + " exception:" + (e?.message ?: ""))
            } else {
                Log.w(head + tag, msg + " exception:" + (e?.message ?: ""))
            }
        }

        override fun e(tag: String?, msg: String, e: Throwable?) {
            if (debuggable) {
                Log.e(head + tag, msg + " exception:" + (e?.message ?: ""))
            } else {
                Log.e(head + tag, msg + " exception:" + (e?.message ?: ""))
            }
        }
    }
    /**
     * False until dynamicUpdateDebugSwitch runs; only d and v consult it.
     */
    private var debuggable = false

    private var debugSwitchObserver: ContentObserver? = null

    @JvmStatic
    fun dynamicUpdateDebugSwitch(context: Context, uri: Uri?) {
        // The system setting log_switch_type turns debug on only when it equals 1; a missing
        // setting reads as 0, which means off.
        val logLevel = Settings.System.getInt(context.contentResolver, KEY_DEBUG_SWITCHER, 0)
        debuggable = logLevel == 1
        if (uri != null) {
            // The query parameter can only turn debug on: a uri ending in ?log_switch_status=1
            // enables it even when the setting is 0.
            debuggable = debuggable || uri.getQueryParameter(PARAM_LOG_SWITCH_STATUS) == ON
        }
    }

    private val logSwitchStatusUri = Uri.parse("content://com.oplus.garsatia.ums.decision/log_switch_status")
    private const val ON = "1"
    private const val PARAM_LOG_SWITCH_STATUS = "log_switch_status"

    @JvmStatic
    fun registerDebugContentObserver(context: Context) {
        try {
            // The settings URI has no log_switch_status parameter, so the setting alone decides
            // the starting value.
            val debugSwitchUri = Settings.System.getUriFor(KEY_DEBUG_SWITCHER)
            dynamicUpdateDebugSwitch(context, debugSwitchUri)
            // With a null handler, onChange runs on a binder thread rather than on a looper.
            debugSwitchObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange)
                    dynamicUpdateDebugSwitch(context, uri)
                    LogUtil.d(TAG, "onChange: debuggable = $debuggable")
                }
            }
            val fullPackages = context.packageName
            // Takes the package name from the first dot at index 6 or later, so "com.example.app"
            // gives ".app" and head becomes HEAD + ".app.". If there is no such dot, substring
            // throws and the catch skips registration.
            val partialPackages = fullPackages.substring(fullPackages.indexOf(".", 6), fullPackages.length)
            head = "$HEAD$partialPackages."
            // notifyForDescendants is false, so only changes to these exact URIs trigger onChange.
            debugSwitchObserver?.let {
                // 监听log开关状态，当开关状态改变时调用
                context.contentResolver.registerContentObserver(logSwitchStatusUri, false, it)

                // 监听动态Log等级，当动态配置的log等级发生变化时调用
                context.contentResolver.registerContentObserver(debugSwitchUri, false, it)
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG, "registerContentObserver error", e)
        }
    }

    @JvmStatic
    fun unRegisterDebugContentObserver(context: Context) {
        // Leaves debuggable and head unchanged, so debug output stays as it was last set.
        LogUtil.i(TAG, "unRegisterDebugContentObserver = $debugSwitchObserver")
        try {
            debugSwitchObserver?.let {
                context.contentResolver.unregisterContentObserver(it)
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG, "unRegisterDebugContentObserver error", e)
        }
    }

    /**
     * JvmStatic lets Java call these wrappers as static methods; each one only forwards to
     * logInterface.
     */
    @JvmStatic
    fun d(tag: String?, msg: String) {
        logInterface.d(tag, msg)
    }

    @JvmStatic
    fun v(tag: String?, msg: String) {
        logInterface.v(tag, msg)
    }

    @JvmStatic
    fun i(tag: String?, msg: String) {
        logInterface.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String) {
        logInterface.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String) {
        logInterface.e(tag, msg)
    }

    /**
     * The Throwable overloads append only the message, not the stack trace.
     */
    @JvmStatic
    fun d(tag: String?, msg: String, e: Throwable?) {
        logInterface.d(tag, msg, e)
    }

    @JvmStatic
    fun v(tag: String?, msg: String, e: Throwable?) {
        logInterface.v(tag, msg, e)
    }

    @JvmStatic
    fun i(tag: String?, msg: String, e: Throwable?) {
        logInterface.i(tag, msg, e)
    }

    @JvmStatic
    fun w(tag: String?, msg: String, e: Throwable?) {
        logInterface.w(tag, msg, e)
    }

    @JvmStatic
    fun e(tag: String?, msg: String, e: Throwable?) {
        logInterface.e(tag, msg, e)
    }
}
