// Stands in for the cloud-config SDK's utilities (outside code): logging, process, preferences,
// screen and thread helpers.
package com.heytap.nearx.tangramconfig.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import java.security.MessageDigest
import logging.Logger

object AppInfoUtil {
    /** Whether verbose logging was switched on for the SDK's log tag. */
    fun getLogEnable() = Log.isLoggable("NearX.CloudConfig", Log.VERBOSE)
}

object LogUtils {
    private var logger: Logger? = null

    fun attach(logger: Logger) {
        this.logger = logger
    }

    fun d(tag: String, msg: String) {
        logger?.debug(tag, msg, null)
    }
}

object ProcessProperties {
    fun getProcessName(context: Context): String? = Application.getProcessName()
}

/** The SDK's own preferences, one file per process. */
object SPUtils {
    private var sp: SharedPreferences? = null

    fun init(context: Context, processName: String) {
        sp = context.getSharedPreferences("tcg_sp_$processName", Context.MODE_PRIVATE)
    }

    fun getSpString(key: String): String? = sp?.getString(key, null)
    fun getSpLong(key: String): Long = sp?.getLong(key, 0L) ?: 0L
    fun updateSpString(key: String, value: String) = sp?.edit()?.putString(key, value)?.apply()
    fun updateSpLong(key: String, value: Long) = sp?.edit()?.putLong(key, value)?.apply()
}

class Resolution(val resolutionWidth: Int, val resolutionHeight: Int)

object ScreenUtil {
    fun getExResolution(context: Context) =
        context.resources.displayMetrics.let { Resolution(it.widthPixels, it.heightPixels) }
}

/** The app context, where the SDK keeps its files. */
fun Context.getStorageContext(): Context? = applicationContext

fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
