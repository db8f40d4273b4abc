/*
 * An instance drops lines below its level and puts its own prefix on the tag before PantanalLogger
 * adds the global one; the companion functions skip both steps and forward straight to
 * PantanalLogger.
 */
package logging

import com.heytap.common.LogLevel

/**
 * The card SDK log facade. Called on the class it logs through PantanalLogger; an instance, as
 * the cloud config makes one, logs under its own tag prefix at or above the level it was given.
 */
class Logger(private val logLevel: LogLevel, private val tagPrefix: String) : StatusBarBitmapLogRunnable() {
    /** What a caller may hand the cloud config builder to see its log lines. */
    interface LogHook

    private fun at(level: LogLevel, tag: String?, print: (String) -> Unit) {
        // With PantanalLogger's prefix left as "Panta", prefix "cfg" and tag "Net" end up as
        // "Panta:cfg:Net"; a null tag prints as "cfg:null".
        if (level >= logLevel) print("$tagPrefix:$tag")
    }

    fun debug(tag: String?, msg: Any?, vararg extra: Any?) = at(LogLevel.LEVEL_DEBUG, tag) { PantanalLogger.d(it, msg, *extra) }
    fun info(tag: String?, msg: Any?, vararg extra: Any?) = at(LogLevel.LEVEL_INFO, tag) { PantanalLogger.i(it, msg, *extra) }
    fun warn(tag: String?, msg: Any?, vararg extra: Any?) = at(LogLevel.LEVEL_WARNING, tag) { PantanalLogger.w(it, msg, *extra) }
    fun error(tag: String?, msg: Any?, vararg extra: Any?) = at(LogLevel.LEVEL_ERROR, tag) { PantanalLogger.e(it, msg, *extra) }
    /**
     * The throwable travels as an extra, so PantanalLogger prints its stack; the line is written
     * at debug level, and only when debug passes the instance's level.
     */
    override fun log(tag: String?, msg: String?, throwable: Throwable?) = debug(tag, msg, throwable)
    fun logError(tag: String?, msg: Any?) = error(tag, msg)

    companion object {
        fun info(tag: String?, msg: Any?, vararg extra: Any?) = PantanalLogger.info(tag, msg, *extra)
        fun warn(tag: String?, msg: Any?, vararg extra: Any?) = PantanalLogger.warn(tag, msg, *extra)
        fun error(tag: String?, msg: Any?, vararg extra: Any?) = PantanalLogger.error(tag, msg, *extra)
    }
}
