/*
 * Every level function ends in print, which reads the prefixes and the suffix that the reset
 * functions and addAppVersionLog set on this one object. The short names v, d, i, w and e choose
 * the Android priority, and the long names forward to them. instance, logger, log, logImpl and
 * logConfig all return the object itself.
 */
package logging

import android.util.Log

/**
 * The card SDK's log facade: a tag prefix, an optional secondary prefix and message suffix, and
 * the levels under both their short and long names. Extra arguments after the message are
 * appended; a Throwable among them is logged with its stack.
 */
object PantanalLogger {
    private var tagPrefix = "Panta"
    private var secondaryPrefix: String? = null
    private var msgSuffix = ""

    val instance get() = this
    val logger get() = this
    val log get() = this
    val logImpl get() = this
    val logConfig get() = this

    /** The seedling SDK's and its plugin's versions, as the host reports them for the log. */
    var seedlingSdkInfo: String? = null
    var seedlingPluginInfo: String? = null

    /** The card SDK's version, as its client sets it for the log suffix. */
    var sdkVersionName: String? = null
    var sdkVersionCode: String? = null
    var sdkCommitId: String? = null

    /**
     * Rebuilds the suffix at once, so it replaces any suffix set by resetLogMsgSuffix, and a later
     * resetLogMsgSuffix replaces it in turn.
     */
    fun addAppVersionLog(versionName: String, versionCode: String, commit: String) {
        sdkVersionName = versionName
        sdkVersionCode = versionCode
        sdkCommitId = commit
        msgSuffix = logSuffix()
    }

    /** The suffix the SDK's version gives: "[name,code,commit]", empty while none is set. */
    fun logSuffix(): String = if (sdkVersionName == null) "" else "[$sdkVersionName,$sdkVersionCode,$sdkCommitId]"

    fun resetLogMsgSuffix(suffix: String) {
        msgSuffix = suffix
    }

    fun resetLogTagPrefix(prefix: String) {
        tagPrefix = prefix
    }

    fun resetLogTagSecondaryPrefix(prefix: String?) {
        secondaryPrefix = prefix
    }

    private fun print(level: Int, tag: String?, msg: Any?, extra: Array<out Any?>) {
        // Null parts are skipped: prefix "Panta", no secondary prefix and tag "Card" give
        // "Panta:Card", and a null tag leaves just "Panta".
        val fullTag = listOfNotNull(tagPrefix, secondaryPrefix, tag).joinToString(":")
        // Only the first Throwable gets a stack trace; other Throwables and all Booleans among the
        // extras stay out of the text.
        val error = extra.firstOrNull { it is Throwable } as Throwable?
        val rest = extra.filter { it !is Throwable && it !is Boolean }
        // Each extra gets a leading space and the suffix gets none, so "load" with 2 and suffix
        // "[1.0,10,abc]" gives "load 2[1.0,10,abc]"; a null msg prints as null.
        val text = buildString {
            append(msg)
            rest.forEach { append(' ').append(it) }
            append(msgSuffix)
        }
        Log.println(level, fullTag, if (error == null) text else text + '\n' + Log.getStackTraceString(error))
    }

    fun v(tag: String?, msg: Any?, vararg extra: Any?) = print(Log.VERBOSE, tag, msg, extra)
    fun d(tag: String?, msg: Any?, vararg extra: Any?) = print(Log.DEBUG, tag, msg, extra)
    fun i(tag: String?, msg: Any?, vararg extra: Any?) = print(Log.INFO, tag, msg, extra)
    /** A message with a large payload (card data) logged after it. */
    fun i(tag: String?, msg: Any?, vararg extra: Any?, payload: String) = print(Log.INFO, tag, msg, arrayOf(*extra, payload))
    fun w(tag: String?, msg: Any?, vararg extra: Any?) = print(Log.WARN, tag, msg, extra)
    /**
     * The depth is appended as text, so "slow" with 3 logs "slow 3".
     */
    fun w(tag: String?, msg: Any?, stackDepth: Int) = w(tag, msg, *arrayOf<Any?>(stackDepth))
    fun e(tag: String?, msg: Any?, vararg extra: Any?) = print(Log.ERROR, tag, msg, extra)
    /**
     * A null throwable is not a Throwable, so " null" is appended in place of a stack trace.
     */
    fun e(tag: String?, msg: Any?, throwable: Throwable?) = print(Log.ERROR, tag, msg, arrayOf(throwable))
    fun verbose(tag: String?, msg: Any?, vararg extra: Any?) = v(tag, msg, *extra)
    fun debug(tag: String?, msg: Any?, vararg extra: Any?) = d(tag, msg, *extra)
    fun info(tag: String?, msg: Any?, vararg extra: Any?) = i(tag, msg, *extra)
    fun notice(tag: String?, msg: Any?, vararg extra: Any?) = i(tag, msg, *extra)
    fun warn(tag: String?, msg: Any?, vararg extra: Any?) = w(tag, msg, *extra)
    fun error(tag: String?, msg: Any?, vararg extra: Any?) = e(tag, msg, *extra)
    fun exception(tag: String?, msg: Any?, vararg extra: Any?) = e(tag, msg, *extra)
    fun errorWithThrowable(tag: String?, msg: Any?, vararg extra: Any?) = e(tag, msg, *extra)
}
