package com.oplus.basecommon.log

import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.util.Log

import com.oplus.basecommon.log.config.FileLogConfig
import com.oplus.basecommon.log.config.LogUtilsConfig

import java.io.File
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter

/**
 * Log utils
 */
object LogUtils {
    /**
     * While this stays -1 the level chosen by refreshLogLevel is kept; any other value replaces it
     * after every refresh.
     */
    private const val FORCE_OVERRIDE_LOG_LEVEL = -1

    /**
     * For debugging layout
     */
    const val DEBUG_LAYOUT = false

    /**
     * For debugging Google restore
     */
    const val DEBUG_GOOGLE_RESTORE = false

    /**
     * For debugging loader
     */
    const val DEBUG_LOADER = true

    /**
     * Table Constant for Uninstall app
     */
    const val UNINSTALL_APP = "UnInstallApp"

    /**
     * Table Constant for Install app
     */
    const val INSTALL_APP = "InstallApp"

    /**
     * Table Constant for Folder
     */
    const val FOLDER = "Folder"

    /**
     * Table Constant for Drag
     */
    const val DRAG = "Drag"

    /**
     * Module's Tag for RegionSamplingUtils
     */
    const val REGION_SAMPLING = "RegionSamplingUtils"

    /**
     * Table Constant for RapidReaction
     */
    const val RAPID_REACTION = "RapidReaction"

    /**
     * Table Constant for DB
     */
    const val DB = "DB-"

    /**
     * Table Constant for Shortcut
     */
    const val SHORTCUT = "Shortcut"

    /**
     * Table Constant for Icon
     */
    const val ICON = "Icon"

    /**
     * Table Constant for Widget
     */
    const val WIDGET = "Widget"

    /**
     * Table Constant for Widget Optimize
     */
    const val WIDGET_OPTIMIZE = "WidgetOptimize"

    /**
     * for backup
     */
    const val BACKUP = "Backup"

    /**
     * for common
     */
    const val COMMON = "Common"

    /**
     * for page card
     */
    const val CARD = "Card"

    /**
     * for Task View
     */
    const val TASK_VIEW = "TaskView"

    /**
     * for hotseat
     */
    const val HOTSEAT = "Hotseat"

    /**
     * for hotseat expand
     */
    const val HOTSEAT_EXPAND = "Hotseat_expand"

    /**
     * for recent apps listview
     */
    const val STACK = "STACK"

    /**
     * for recent apps sort
     */
    const val PREVIEW_SORT = "PREVIEW_SORT"

    /**
     * for translate animation.
     */
    const val PRIMARY_TRANSLATE = "PRIMARY_TRANSLATE"

    /**
     * for allApps
     */
    const val ALL_APPS = "AllApps"

    /**
     * Gesture Guide
     */
    const val GESTURE_GUIDE = "GesturesGuide"

    /**
     * Quickstep
     */
    const val QUICKSTEP = ""

    /**
     *  Layout
     */
    const val LAYOUT = "Layout"

    /**
     * Page Indicator
     */
    const val PAGE_INDICATOR = "PageIndicator"

    /**
     * ArrangeLayout
     */
    const val ARRANGE_LAYOUT = "Arrange_Layout"

    /**
     *  Badge
     */
    const val BADGE = "Badge"

    /**
     * module's tag for Loader
     */
    const val LOADER = "Loader"

    /**
     * TaskBar
     */
    const val TASK_BAR = "Taskbar"

    /**
     * Togglebar
     */
    const val TOGGLEBAR = "Togglebar"

    /**
     * for US [panta-sugg-]
     */
    const val US_CARD_MODULE = "panta-sugg-"

    /**
     * for lock to display
     */
    const val LOCK = "Lock"

    /**
     * Guide
     */
    const val GUIDE = "Guide"

    /**
     * Wallpaper
     */
    const val WALLPAPERS = "Wallpapers"

    /**
     * tag of this class
     */
    const val TAG = "LogUtils"

    /**
     * the default tag
     */
    const val LOG_TAG = "Launcher"

    /**
     * the split when concating sub module tag and message
     */
    private const val MODULE_SEPARATOR = "#"

    /**
     * the split when concating tag and module
     */
    const val TAG_SEPARATOR = "."

    /**
     * log split
     */
    const val LOG_SPLIT = "-"
    /**
     * Four-slot format pattern; each %s takes one argument in order.
     */
    const val LOG_CONSTANT_S = "%s %s %s %s"

    /**
     * PERSIST_LOG_DIR
     */
    private const val PERSIST_LOG_DIR = "/data/persist_log/launcher%d"
    /**
     * Sub-module tag shared by callers that log layout passes.
     */
    const val TAG_ON_LAYOUT_PROCESS = "onLayoutProcess"
    /**
     * Starts at WARN, so only warn and error reach logcat until init() or a config change event
     * lowers it.
     */
    @LogLevel
    private var logLevel = Log.WARN
    /**
     * Captured once when the object loads and appended to every tag as "[u<id>]", so logs from
     * different users can be told apart.
     */
    private val sUserId = UserHandle.myUserId()

    /**
     * Stack depths callers may pass when printing caller traces; the numbers are depths, not
     * levels.
     */
    const val DEBUG_CALLER_DEPTH_3 = 3
    const val DEBUG_CALLER_DEPTH_5 = 5
    const val DEBUG_CALLER_DEPTH_10 = 10
    const val DEBUG_CALLER_DEPTH_15 = 15
    const val DEBUG_CALLER_DEPTH_20 = 20
    const val DEBUG_CALLER_DEPTH_7 = 7
    /**
     * Six fraction digits, so entries from the same millisecond still sort apart.
     */
    val DATE_TIME_FORMAT_FOR_CONTENT =
        DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSSSSS")
    //" yyyy-MM-dd HH:mm:ss.SSS " is the common date pattern, you need use this.
    /**
     * dump date format
     */
    @JvmStatic
    val sDumpDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    /**
     * The config singleton must exist before the init block below registers the listener on it.
     */
    private val mConfig: LogUtilsConfig = LogUtilsConfig.getInstance()
    /**
     * One listener is shared by both config sources, so an event from either one re-evaluates the
     * whole level.
     */
    private val mLogChangeListener = object : LogConfigChangeListener {
        override fun onConfigChange(event: String, openState: Boolean) {
            refreshLogLevel(event, openState)
        }
    }

    /**
     * Registration happens on first access to this object, so config events that fire before
     * anything touches LogUtils are not seen.
     */
    init {
        mConfig.registerLogConfigChangeEvent(mLogChangeListener)
        FileLogConfig.getInstance().registerLogConfigChangeEvent(mLogChangeListener)
    }

    /**
     * output debug log
     * @param subModuleTag sub module tag
     * @param msg the parts of the message, concatenated
     */
    @JvmStatic
    fun dEx(subModuleTag: String?, vararg msg: Any) {
        // The level check comes first so the vararg parts are never joined when debug is off.
        if (!isLoggableDebug()) return
        // An empty vararg logs nothing, not even an empty line.
        if (msg.isEmpty()) return
        // A single part is converted directly to skip the builder.
        val message = if (msg.size > 1) {
            val sb = StringBuilder()
            msg.forEach { sb.append(it.toString()) }
            sb.toString()
        } else msg[0].toString()
        d(null, subModuleTag, message)
    }

    /**
     * The lambda runs only when debug is enabled, so costly messages are built only when they will
     * be printed.
     */
    @JvmStatic
    fun debug(subModuleTag: String, message: () -> String) {
        if (!isLoggableDebug()) return
        d(subModuleTag, message.invoke())
    }

    /**
     * output debug log
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun d(subModuleTag: String?, debugInfo: String?) {
        d(null, subModuleTag, debugInfo)
    }

    /**
     * printing the Throwable e debug version
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     * @param e the Throwable e
     */
    @JvmStatic
    fun d(subModuleTag: String?, debugInfo: String?, e: Throwable) {
        d(null, subModuleTag, debugInfo, e)
    }

    /**
     *
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun i(subModuleTag: String, debugInfo: String?) {
        i(null, subModuleTag, debugInfo)
    }

    /**
     *
     * @param subModuleTag sub module tag
     * @param msg the parts of the message, concatenated
     */
    @JvmStatic
    fun i(subModuleTag: String?, vararg msg: Any?) {
        if (!isLoggableInfo()) return
        if (msg.isEmpty()) return
        val message = if (msg.size > 1) {
            val sb = StringBuilder()
            msg.forEach { sb.append(it.toString()) }
            sb.toString()
        } else msg[0].toString()
        i(null, subModuleTag ?: "", message)
    }

    /**
     *
     * @param subModuleTag sub module tag
     */
    @JvmStatic
    fun w(subModuleTag: String, debugInfo: String?, e: Throwable) {
        w(null, subModuleTag, debugInfo, e)
    }

    /**
     *
     * @param subModuleTag sub module tag
     */
    @JvmStatic
    fun w(subModuleTag: String, debugInfo: String?) {
        w(null, subModuleTag, debugInfo)
    }

    /**
     * printing the Throwable e
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     * @param e the Throwable e
     */
    @JvmStatic
    fun e(subModuleTag: String, debugInfo: String?, e: Throwable?) {
        e(null, subModuleTag, debugInfo, e)
    }

    /** The same with no Throwable: picks this form for calls that pass a literal null. */
    @JvmStatic
    fun e(subModuleTag: String, debugInfo: String, @Suppress("UNUSED_PARAMETER") e: Nothing?) {
        e(null, subModuleTag, debugInfo, null)
    }

    /**
     *
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun e(subModuleTag: String, debugInfo: String?) {
        e(null, subModuleTag, debugInfo, null)
    }

    /**
     *
     * @param subModuleTag sub module tag
     */
    @JvmStatic
    fun v(subModuleTag: String, debugInfo: String?) {
        v(null, subModuleTag, debugInfo)
    }

    /**
     * print log into file, and into logcat at info level if useLoggableVerbose is true, else at debug level
     * @param tag about the log's tag
     */
    @JvmStatic
    fun toFile(tag: String?, msg: String?) {
        toFile(tag, msg, false)
    }

    /**
     * print log into file, and into logcat at info level if useLoggableVerbose is true, else at debug level
     * @param tag about the log's tag
     */
    @JvmStatic
    fun toFile(tag: String?, msg: String?, useLoggableVerbose: Boolean = false) {
        toFile(tag, msg, null, useLoggableVerbose)
    }

    /**
     * print log into file, and into logcat at debug level
     * @param tag about the log's tag
     */
    @JvmStatic
    fun toFile(tag: String?, msg: String?, e: Throwable? = null) {
        toFile(tag, msg, e, false)
    }

    /**
     * print log into file, the tag is built from the module tags
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     */
    @JvmStatic
    @JvmOverloads
    fun toFile(moduleTag: String?, subModuleTag: String, msg: String?, useLoggableVerbose: Boolean = false) {
        toFile(getTag(moduleTag, subModuleTag), msg, null, useLoggableVerbose)
    }

    /**
     * print log into file, and into logcat at info level if useLoggableVerbose is true, else at debug level
     * @param tag about the log's tag
     */
    @JvmStatic
    fun toFile(tag: String?, msg: String?, e: Throwable? = null, useLoggableVerbose: Boolean = false) {
        // Verbose routing applies only when info is enabled; otherwise this falls back to debug. A
        // message with no throwable and a null msg skips logcat.
        if (useLoggableVerbose && isLoggableInfo()) {
            if (e == null && msg != null) Log.i(tag, msg) else if (e != null) Log.e(tag, msg, e)
        } else if (isLoggableDebug()) {
            if (e == null && msg != null) Log.d(tag, msg) else if (e != null) Log.e(tag, msg, e)
        }
        // The file is written whatever the logcat level is, even when nothing went to logcat.
        OplusFileLog.print(tag, msg, e)
    }

    /**
     * printing warn info
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     * @param e the Throwable e
     */
    @JvmStatic
    @JvmOverloads
    fun w(moduleTag: String?, subModuleTag: String, debugInfo: String?, e: Throwable? = null) {
        // The file copy is written before the level check, so it is kept even when logcat output
        // for warn is off.
        if (isTemporaryLogging()) {
            OplusFileLog.w(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo), e)
        }
        if (!isLoggableWarn()) return
        if (e != null)
            Log.w(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo), e)
        else
            Log.w(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo))
    }

    /**
     * printing verbose info
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun v(moduleTag: String?, subModuleTag: String, debugInfo: String?) {
        if (!isLoggableVerbose()) return
        Log.v(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo))
    }

    /**
     * printing error
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     * @param e the Throwable e
     */
    @JvmStatic
    fun e(moduleTag: String?, subModuleTag: String, debugInfo: String?, e: Throwable? = null) {
        // Tag and message are built once and shared by logcat and the file writer.
        val tag = getTag(moduleTag, subModuleTag)
        val message = getMessage(moduleTag, subModuleTag, debugInfo)
        if (isLoggableError()) {
            Log.e(tag, message, e)
        }
        if (isTemporaryLogging()) {
            if (e != null) {
                OplusFileLog.e(tag, message, e)
            } else {
                OplusFileLog.e(tag, message)
            }
        }
    }

    /**
     * output debug log
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun d(moduleTag: String?, subModuleTag: String?, debugInfo: String?) {
        d(moduleTag, subModuleTag, debugInfo, null)
    }

    /**
     * output debug log
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun d(moduleTag: String?, subModuleTag: String?, debugInfo: String?, e: Throwable? = null) {
        // Logcat and the file output are gated on their own, so either, both or neither may be
        // written.
        if (isLoggableDebug()) {
            Log.d(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo), e)
        }
        if (isTemporaryLogging()) {
            OplusFileLog.d(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo), e)
        }
    }

    /**
     * printing log
     * @param moduleTag module tag
     * @param subModuleTag sub module tag
     * @param debugInfo debug content
     */
    @JvmStatic
    fun i(moduleTag: String?, subModuleTag: String, debugInfo: String?) {
        // As in w, the file output does not depend on the logcat level.
        if (isTemporaryLogging()) {
            OplusFileLog.i(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo))
        }
        if (!isLoggableInfo()) return
        Log.i(getTag(moduleTag, subModuleTag), getMessage(moduleTag, subModuleTag, debugInfo))
    }

    /**
     * output debug log for the US card module
     */
    @JvmStatic
    fun usDebug(subModuleTag: String, debugInfo: String) {
        d(US_CARD_MODULE, subModuleTag, debugInfo)
    }

    /**
     * get message, if module is not null, sub module's tag will concat message
     * @param subModuleTag sub module tag
     * @param moduleTag module tag
     */
    @JvmStatic
    private fun getMessage(moduleTag: String?, subModuleTag: String?, debugInfo: String?): String {
        // With a module tag the sub-module tag goes into the message, e.g. ("Icon", "Load", "ok")
        // gives "Load#ok". Without one the raw text is used, and null becomes "".
        return if (moduleTag != null) subModuleTag + MODULE_SEPARATOR + debugInfo else debugInfo
            ?: ""
    }

    /**
     * get tag, if module is not empty, the module is appended to the default tag, else the sub module tag is used
     * @param subModuleTag sub module tag
     * @param moduleTag module tag
     */
    @JvmStatic
    private fun getTag(moduleTag: String?, subModuleTag: String?): String {
        // With module "Icon" and user 0 the tag is "Launcher.Icon[u0]". An empty module counts as
        // none, so the tag is "Load[u0]", or "Launcher[u0]" when the sub-module tag is also null.
        return if (!TextUtils.isEmpty(moduleTag)) {
            LOG_TAG + TAG_SEPARATOR + moduleTag + "[u" + sUserId + "]"
        } else {
            subModuleTag?.let { "$subModuleTag[u$sUserId]" } ?: "$LOG_TAG[u$sUserId]"
        }
    }

    /**
     * print db tracker log into file
     */
    @JvmStatic
    fun iDbTracker(tag: String, msg: String) {
        OplusFileLog.iDbTracker(tag, msg)
    }

    /**
     * Whether log equal or above DEBUG
     * @return
     */
    @JvmStatic
    fun isLoggableDebug(): Boolean {
        // Android levels rise from VERBOSE to ERROR, so a lower logLevel lets more through; the
        // same holds for the checks below.
        return logLevel <= Log.DEBUG
    }

    /**
     * Whether log equal or above INFO
     * @return
     */
    @JvmStatic
    fun isLoggableInfo(): Boolean {
        return logLevel <= Log.INFO
    }

    /**
     * Whether log equal or above VERBOSE
     * @return
     */
    @JvmStatic
    fun isLoggableVerbose(): Boolean {
        return logLevel <= Log.VERBOSE
    }

    /**
     * Whether log equal or above WARN
     * @return
     */
    @JvmStatic
    fun isLoggableWarn(): Boolean {
        return logLevel <= Log.WARN
    }

    /**
     * Whether log equal or above ERROR
     * @return
     */
    @JvmStatic
    fun isLoggableError(): Boolean {
        return logLevel <= Log.ERROR
    }

    /**
     * init the log level
     */
    @JvmStatic
    fun init() {
        refreshLogLevel()
    }

    /**
     * refresh LogLevel
     * @reason for the LogLevelChange reason, determine whether need print log
     * @openState state
     */
    @JvmStatic
    private fun refreshLogLevel(
        @LogLevelChangeEvent reason: String = "",
        openState: Boolean = false
    ) {
        // Each refresh is logged at warn so that it appears at the default level.
        Log.w(TAG, "refreshLogLevel: $reason ,openState: $openState")
        // Branch order sets the priority: the adb command wins over always-on, always-on wins over
        // the specific-operation and panic cases, and anything else resets to WARN.
        when {
            "adb_command" == reason -> {
                Log.w(TAG, "set LogLevel to verbose or debug reason for $reason")
                // On: VERBOSE. Off: still DEBUG, not WARN.
                logLevel = if (openState) Log.VERBOSE else Log.DEBUG
            }

            mConfig.isAlwayson -> {
                Log.w(TAG, "setLogLevel to debug reason for system debug flag")
                // Sets INFO even though the log text names debug.
                logLevel = Log.INFO
            }

            "specific_system_operation" == reason
                    && openState && OplusFileLog.isTemporaryLogging() -> {
                Log.w(TAG, "setLogLevel to debug reason for specific operation")
                logLevel = Log.DEBUG
            }

            "panic_log" == reason && openState -> {
                Log.w(TAG, "setLogLevel to debug reason for panic log")
                logLevel = Log.DEBUG
            }

            else -> {
                logLevel = Log.WARN
                Log.w(TAG, "setLogLevel to warn reason for $reason openState:$openState")
            }
        }

        if (FORCE_OVERRIDE_LOG_LEVEL != -1)
            logLevel = FORCE_OVERRIDE_LOG_LEVEL
    }

    /**
     * set file dir of log, the app's files dir is used when the persist dir is not available
     */
    @JvmStatic
    fun setFileLogDir(context: Context) {
        // The user id fills the %d, e.g. user 10 gives "/data/persist_log/launcher10".
        val dir =
            String.format(PERSIST_LOG_DIR, Process.myUserHandle().identifier)
        var dirFile = File(dir)
        // mkdirs may fail without throwing, so the result is checked with isDirectory instead of
        // the return value.
        dirFile.mkdirs()
        if (!dirFile.isDirectory) {
            // Falls back to app-private storage when the persist path cannot be created.
            dirFile = context.filesDir
        }
        OplusFileLog.setDir(dirFile)
    }

    @JvmStatic
    fun stopPersistentLog() {
        // Clears the temporary file-log info and turns it off.
        FileLogConfig.getInstance().setTemporaryFileLogInfo(null, false)
    }

    /**
     * is temporary file logging
     * @return in operation or in debugging for result
     */
    @JvmStatic
    fun isTemporaryLogging(): Boolean = OplusFileLog.isTemporaryLogging()

    @Suppress("Deprecation")
    @JvmStatic
    private fun getCurrentLanguage(context: Context): String {
        val configuration = context.resources.configuration
        return getLocalLanguage(configuration)
    }

    @JvmStatic
    fun printContextLocal(context: Context?, place: String) {
        if (context == null) {
            i("OplusLanguage", "context null")
            return
        }
        val contextLanguage = getCurrentLanguage(context)
        val sysLanguageApp = context.getApplicationContext()
        val appLanguage = getCurrentLanguage(context.getApplicationContext())
        val realMsg = "$place  context :$context  language is $contextLanguage   " +
                "application : " + "$sysLanguageApp language is $appLanguage"
        i("OplusLanguage", realMsg)
    }

    @JvmStatic
    fun getLocalLanguage(configuration: Configuration?): String {
        if (configuration?.locales != null) {
            // Only the first locale in the list is reported; the string "null" stands for a
            // missing configuration or locale.
            return configuration.locales[0]?.language ?: "null"
        }
        return "null"
    }

    @JvmStatic
    fun copyFile(
        path: String?,
        prefixTargetFileName: String?,
        delay: Long
    ) {
        OplusFileLog
            .copyFile(path, prefixTargetFileName, delay)
    }

    @JvmStatic
    fun dRealtime(tag: String, targetSubPath: String, msg: String) {
        // Logcat output depends on the level, but the realtime file write always happens.
        if (isLoggableDebug()) Log.d(tag, msg)
        OplusFileLog.dRealtime(tag, targetSubPath, msg)
    }

    @Suppress("ReturnUndefined")
    @JvmStatic
    fun d(tag: String?, vararg msg: Any?) {
        if (!isLoggableDebug()) return
        if (msg.isEmpty()) return
        val message = if (msg.size > 1) {
            val sb = StringBuilder()
            // Appends the objects themselves, which gives the same text as toString, since
            // StringBuilder calls String.valueOf.
            msg.forEach { sb.append(it) }
            sb.toString()
        } else msg[0].toString()
        d(null, tag, message)
    }

    @JvmStatic
    fun dForever(tag: String, msg: String) {
        // The file write is unconditional; logcat gets it at info level with the tag built like
        // the other helpers, e.g. "Tag[u0]".
        OplusFileLog.dForever(tag, msg)
        if (isLoggableInfo()) {
            Log.i(getTag(null, tag), getMessage(null, tag, msg))
        }
    }

    // Other names its callers log under: the checks follow the debug level, the writers go to d/i/e.

    @JvmStatic
    fun isLogOpen(): Boolean = isLoggableDebug()

    @JvmStatic
    fun isInternalLogOpen(): Boolean = isLoggableDebug()

    @JvmStatic
    fun internal(subModuleTag: String, msg: String?) = d(subModuleTag, msg)

    @JvmStatic
    fun internal(moduleTag: String?, subModuleTag: String?, msg: String?) = d(moduleTag, subModuleTag, msg)

    /** Whether the system's always-on logging flag is set. */
    @JvmStatic
    fun isAlwayson(): Boolean = mConfig.isAlwayson

    @JvmStatic
    fun info(subModuleTag: String, msg: String?) = i(subModuleTag, msg)

    @JvmStatic
    fun log(subModuleTag: String, msg: String?) = d(subModuleTag, msg)

    @JvmStatic
    fun dump(subModuleTag: String, msg: String?) = i(subModuleTag, msg)

    @JvmStatic
    fun printMessage(subModuleTag: String, msg: String?) = i(subModuleTag, msg)

    /** Logs at debug level only while debug logging is on. */
    @JvmStatic
    fun dOnD(subModuleTag: String, msg: String?) {
        if (isLoggableDebug()) d(subModuleTag, msg)
    }

    /** Logs at info level only while debug logging is on. */
    @JvmStatic
    fun iOnD(subModuleTag: String, msg: String?) {
        if (isLoggableDebug()) i(subModuleTag, msg)
    }

    @JvmStatic
    fun printStackTrace(msg: String?, subModuleTag: String, t: Throwable?) = e(subModuleTag, msg, t)
}
