/*
 * Routes the launcher's log calls to logcat or to OplusFileLog, and holds the switches that decide
 * which levels print. init() reads system properties and registers a settings observer. Both
 * init() and that observer run updateState, which recomputes the debuggable, panic and normal
 * flags and then notifies listeners. Dump arguments from onLauncherDump go to a handler on
 * LauncherUtilsThread. There updateDebugState turns internal and trace logging on or off, or runs
 * test hooks, and dumpTrace prints the values collected by trace(). Every print goes through
 * getTag and getMessage, which add a user suffix and a sub-module prefix.
 */
package com.android.common.debug

import android.app.AppGlobals
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Handler
import android.os.Message
import android.os.Process
import android.os.SystemProperties
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.android.common.config.VersionInfo
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.LauncherUtilsThread
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.launcher.backup.backrestore.restore.LayoutRestoreHelper
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.statistics.BRShortStatistics
import com.android.systemui.shared.system.InputChannelCompat
import com.oplus.util.PackageCacheUtils

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object LogUtils {
    private const val TAG = "LogUtils"

    private const val LOG_TAG = "Launcher"
    private const val TAG_SEPARATOR = "."
    private const val MODULE_SEPARATOR = "#"

    const val DEBUG_CALLER_DEPTH_5 = 5
    const val DEBUG_CALLER_DEPTH_7 = 7
    const val DEBUG_CALLER_DEPTH_10 = 10

    const val DEBUG_LAYOUT = false

    /**
     * Settings.System key watched by logObserver; any change to it reruns updateState.
     */
    private const val LOGGING_STATUS_KEY = "log_switch_type"
    /**
     * Template for the persistent log folder, filled with the user id, e.g. user 10 gives
     * "/data/persist_log/launcher10".
     */
    private const val PERSIST_LOG_DIR = "/data/persist_log/launcher%d"
    private const val MESSAGE_DUMPING_LAUNCHER = "Dumping launcher with dumpsys "
    /**
     * Number of trace entries dumpTrace puts on one output line before it starts a new line.
     */
    private const val TRACE_COUNT_ONE_LINE = 4

    /**
     * dump参数第一项允许的取值
     */
    private const val LOG = "Log"
    private const val FEATURE = "Feature"
    private const val TEST = "Test"

    /**
     * dumpHandler的消息类型
     */
    private const val LOG_DUMP_CODE = 0
    private const val TRACE_DUMP_CODE = 1

    const val LAYOUT = "Layout"
    const val LOADER = "Loader"
    const val BADGE = "Badge"                // 角标
    const val WIDGET = "Widget"
    const val FOLDER = "Folder"
    const val ICON = "Icon"
    const val DRAG = "Drag"                  // 拖拽相关代码日志打印
    const val HOTSEAT_EXPAND = "Hotseat_expand"
    const val LOCK = "Lock"
    const val GUIDE = "Guide"
    const val COMMON = "Common"
    const val HOTSEAT = "Hotseat"
    const val QUICKSTEP = "QuickStep"
    const val TOGGLEBAR = "Togglebar"
    const val RAPID_REACTION = "RapidReaction"
    const val ALL_APPS = "AllApps"          // AllApps相关的数据初始化和交互操作
    const val GESTURE_GUIDE = "GesturesGuide"  // 手势引导相关
    const val INSTALL_APP = "InstallApp" // 安装,绑定,解绑,卸载APP
    const val UNINSTALL_APP = "UnInstallApp" // 安装,绑定,解绑,卸载APP
    const val WALLPAPERS = "Wallpapers"
    const val TASK_BAR = "Taskbar"  // taskbar相关
    const val TASK_VIEW = "TaskView"  // taskview相关
    const val REGION_SAMPLING = "RegionSamplingUtils"  // 颜色采集
    const val CARD = "Card"
    const val BACKUP = "Backup"
    /**
     * Passed as the tag by usError and usDebug, so their logcat tags read
     * "Launcher.panta-sugg-[uN]".
     */
    const val US_CARD_MODULE = "panta-sugg-"

    @JvmField
    var drawBackground = false // 背景是否画出来

    /**
     * 日志打印需要的配置标志量
     */
    private var internal = false    // 是否允许内部信息打印
    /**
     * Set by dump option "2" and cleared by "0" or by any unrecognised option; together with
     * normal, it gates dumpTrace.
     */
    private var trace = false
    /**
     * Set to debuggable || isPanicOpen in updateState; it gates d, dEx and every test dump
     * command, and isAlwayson also counts it.
     */
    private var normal = false
    private var isPanicOpen = false
    /**
     * Read once from a system property in init; updateState does not reread it.
     */
    private var isAlwayson = false
    private var isReleaseVersion = false
    private var debuggable = false

    /**
     * 用于打印
     */
    private val sTraceInfoHashMap: MutableMap<String, Any> = ConcurrentHashMap()

    private val mLogStateChangedListeners = ArrayList<LogStateChangedListener>()
    /**
     * Taken once at class load and appended as "[uN]" to every tag, so logs from different users
     * can be told apart.
     */
    private val sUserId = UserHandle.myUserId()

    /**
     * Values of the second dump argument: "2" turns on trace and internal logging, "1" turns on
     * internal logging only, and "0" turns both off.
     */
    private const val DUMP_INTERNAL_LOG = "1"
    private const val DUMP_CLOSE_LOG = "0"
    private const val DUMP_TRACE_LOG = "2"

    /**
     * 内部测试使用
     */
    private const val DUMP_TEST_REMOVE_PACKAGE = "100"
    private const val DUMP_TEST_REMOVE_MULTI_PACKAGE = "101"
    private const val DUMP_TEST_REMOVE_PACKAGE_EXCEPT_DB = "102"
    private const val DUMP_TEST_REMOVE_PACKAGE_VIEW = "103"
    private const val DUMP_TEST_REMOVE_PACKAGE_APP = "104"
    private const val DUMP_TEST_REMOVE_PACKAGE_ITEM = "105"
    private const val DUMP_TEST_REMOVE_PACKAGE_DB = "106"
    private const val DUMP_TEST_REMOVE_CARD_VIEW = "107"
    private const val DUMP_TEST_SIMULATE_LOSE_WHEN_GUARD = "200"
    private const val DUMP_TEST_SAVE_STATISTICS_TO_FILE = "300"
    private const val DUMP_TEST_NOT_RESTORE_MODE_DATA = "400"

    /**
     * 检查dump参数：至少两项且都不为空，第一项为Log、Feature或Test
     */
    @JvmStatic
    private fun isDumpDataCorrect(debugoptions: Array<String>?): Boolean {
        if (debugoptions == null) {
            return false
        }
        if (debugoptions.size < 2) {
            return false
        }
        // Example: ["Log", "1"] passes, ["Foo", "1"] and ["Log", ""] fail. Any of the three
        // accepted first words reaches the same switch on the second argument.
        if (!TextUtils.isEmpty(debugoptions[0]) && !TextUtils.isEmpty(debugoptions[1])) {
            return LOG == debugoptions[0] || FEATURE == debugoptions[0] || TEST == debugoptions[0]
        }
        return false
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        return debuggable
    }

    @JvmStatic
    fun isPanicOpen(): Boolean {
        return isPanicOpen
    }

    @JvmStatic
    fun isAlwayson(): Boolean {
        // Also true when normal is set, so i() prints on debuggable or panic builds even without
        // the always-on property.
        return isAlwayson || normal
    }

    @JvmStatic
    fun isLogOpen(): Boolean {
        // True while the file log is active, even if the normal flag is off.
        return normal || OplusFileLog.isTemporaryLogging()
    }

    @JvmStatic
    fun isInternalLogOpen(): Boolean {
        return internal
    }

    @JvmStatic
    fun isAnyLogOpen(): Boolean {
        return isLogOpen()
    }

    @JvmStatic
    fun isLoggable(): Boolean {
        return isLogOpen() || isAlwayson()
    }


    @JvmStatic
    fun shouldPrintAlphaLog(oldAlphaValue: Float, currentAlphaValue: Float): Boolean {
        //alpha相同直接返回不打印
        if (currentAlphaValue == oldAlphaValue) {
            return false
        }
        // Examples: 0.5 to 0.5 gives false, 0.5 to 0 gives true, 1.0 to 0.5 gives true, and 0.5 to
        // 0.3 gives false. Only moves away from 0 or 1, or down to 0, are logged.
        if (currentAlphaValue == 0.0f) {
            return true
        }
        return isKeyAlphaValue(oldAlphaValue)
    }

    @JvmStatic
    fun isKeyAlphaValue(oldAlphaValue: Float): Boolean {
        return oldAlphaValue == 1.0f || oldAlphaValue == 0.0f
    }

    @JvmStatic
    fun debugFormat(o: Any?): String {
        return if (o == null) {
            "null"
        } else {
            // The identity hash ignores any hashCode override, so two equal objects still print
            // differently, e.g. "FrameLayout#1b2c3d".
            val hashCode = System.identityHashCode(o)
            val hC = Integer.toHexString(hashCode)
            "${o.javaClass.simpleName}$MODULE_SEPARATOR$hC"
        }
    }

    @JvmStatic
    fun getPersistentLog(): String? {
        return OplusFileLog.getTemporaryDir()
    }

    @JvmStatic
    fun trace(threadName: String?, traceTest: Any?) {
        // Null thread names or values are dropped, because ConcurrentHashMap accepts neither.
        threadName?.let {
            traceTest?.let {
                sTraceInfoHashMap[threadName] = traceTest
            }
        }
    }

    @JvmStatic
    fun dumpTrace() {
        // The output still goes through d, which prints only when the file log is active or normal
        // is set.
        if (!normal && !trace) return
        if (sTraceInfoHashMap.isEmpty()) return
        val entries: Iterator<Map.Entry<String, Any>> = sTraceInfoHashMap.entries.iterator()
        val stringBuilder = StringBuilder()
        var count = 0
        while (entries.hasNext()) {
            count++
            val entry = entries.next()
            stringBuilder.append(entry.key)
                .append(" = ")
                .append(entry.value)
                .append(";")
            // Example: six entries give one line of four, a newline, then a line of two.
            if (count >= TRACE_COUNT_ONE_LINE) {
                stringBuilder.append("\n")
                count = 0
            }
        }
        d(TAG, stringBuilder.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, vararg msg: Any?) {
        // Several arguments are joined without separators; a single one goes through toString, so
        // a null element prints as "null".
        if (msg.isEmpty()) return
        if (msg.size > 1) {
            val stringBuilder = StringBuilder()
            msg.forEach {
                stringBuilder.append(it)
            }
            d(tag, stringBuilder.toString())
        } else {
            d(tag, msg[0].toString())
        }
    }

    @JvmStatic
    fun getPrintInfo(config: Configuration): String {
        // Builds a single-line summary of the configuration, e.g. "{fontScale=1.0 sw411dp w411dp
        // h890dp 420dpi orien=1 winConfig=...}".
        val sb = StringBuilder(128)
        sb.append("{fontScale=")
        sb.append(config.fontScale)
        sb.append(" sw")
        sb.append(config.smallestScreenWidthDp)
        sb.append("dp")
        sb.append(" w")
        sb.append(config.screenWidthDp)
        sb.append("dp")
        sb.append(" h")
        sb.append(config.screenHeightDp)
        sb.append("dp ")
        sb.append(config.densityDpi)
        sb.append("dpi")
        sb.append(" orien=")
        sb.append(config.orientation)
        sb.append(" winConfig=")
        sb.append(config.windowConfiguration)
        sb.append('}')
        return sb.toString()
    }

    @JvmStatic
    fun getPrintInfo(context: Context): String {
        val sb = StringBuilder(128)
        sb.append(context.toString())
        sb.append("+ ")
        sb.append(getPrintInfo(context.resources.configuration))
        return sb.toString()
    }

    @JvmStatic
    fun init(context: Context) {
        isReleaseVersion = SystemProperties.getBoolean("ro.build.release_type", false)
        isAlwayson = SystemProperties.getBoolean("persist.sys.alwayson.enable", false)
        // Passing true also reports changes to descendant URIs of the key's URI.
        context.applicationContext.contentResolver
            .registerContentObserver(Settings.System.getUriFor(LOGGING_STATUS_KEY), true, logObserver)
        updateState()
    }

    private lateinit var logObserver: ContentObserver
    private lateinit var dumpHandler: Handler

    /**
     * Runs when the object is first touched, so logObserver and dumpHandler exist before init() or
     * onLauncherDump can use them.
     */
    init {
        logObserver = object : ContentObserver(LauncherUtilsThread.handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                Log.i("$LOG_TAG$TAG_SEPARATOR$TAG", "mDebugSwitchObserver: selfChange = $selfChange")
                updateState()
            }
        }
        // All dump work runs on the LauncherUtilsThread looper. This keeps updateDebugState and
        // dumpTrace in order with each other and away from the caller's thread.
        dumpHandler = object : Handler(LauncherUtilsThread.threadLooper) {
            @Suppress("UNCHECKED_CAST")
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    LOG_DUMP_CODE -> {
                        val dumpData = msg.obj
                        // A non-array obj, including the null args that onLauncherDump accepts, is
                        // ignored here.
                        if (dumpData is Array<*>) {
                            updateDebugState(dumpData as Array<String>)
                        }
                    }

                    TRACE_DUMP_CODE -> dumpTrace()
                }
            }
        }
    }

    @JvmStatic
    fun onLauncherDump(args: Array<String>?) {
        // Returns at once; the arguments are parsed later on the handler thread.
        val message = dumpHandler.obtainMessage()
        message.what = LOG_DUMP_CODE
        message.obj = args
        dumpHandler.sendMessage(message)
    }

    @JvmStatic
    private fun updateDebugState(debugoptions: Array<String>) {
        if (!isDumpDataCorrect(debugoptions)) {
            return
        }
        when (debugoptions[1]) {
            DUMP_TRACE_LOG -> {
                internal = true
                trace = true
                PackageCacheUtils.setInternalLogOpen(true)
                Log.d("$LOG_TAG$TAG_SEPARATOR$TAG", "$MESSAGE_DUMPING_LAUNCHER launcher trace log")
                // Queued after the flags are set, so the dump that follows sees trace enabled.
                dumpHandler.sendEmptyMessage(TRACE_DUMP_CODE)
            }

            DUMP_INTERNAL_LOG -> {
                internal = true
                PackageCacheUtils.setInternalLogOpen(true)
                Log.d("$LOG_TAG$TAG_SEPARATOR$TAG", "$MESSAGE_DUMPING_LAUNCHER launcher internal log")
            }

            DUMP_CLOSE_LOG -> {
                Log.d("$LOG_TAG$TAG_SEPARATOR$TAG", "$MESSAGE_DUMPING_LAUNCHER launcher close log")
                internal = false
                trace = false
                PackageCacheUtils.setInternalLogOpen(false)
            }

            DUMP_TEST_REMOVE_PACKAGE -> if (normal) {
                ViewLostCheckHelper.testRemovePackage(debugoptions, Process.myUserHandle())
            }

            DUMP_TEST_REMOVE_MULTI_PACKAGE -> if (normal) {
                ViewLostCheckHelper.testRemovePackage(debugoptions, MultiAppManager.MULTI_USER_HANDLE)
            }

            DUMP_TEST_REMOVE_PACKAGE_EXCEPT_DB -> if (normal) {
                ViewLostCheckHelper.testRemovePackageExceptDb(debugoptions)
            }

            DUMP_TEST_REMOVE_PACKAGE_VIEW -> if (normal) {
                ViewLostCheckHelper.testRemovePackageView(debugoptions)
            }

            DUMP_TEST_REMOVE_CARD_VIEW -> if (normal) {
                ViewLostCheckHelper.testRemoveCardView(debugoptions)
            }

            DUMP_TEST_REMOVE_PACKAGE_APP -> if (normal) {
                ViewLostCheckHelper.testRemovePackageApp(debugoptions)
            }

            DUMP_TEST_REMOVE_PACKAGE_ITEM -> if (normal) {
                ViewLostCheckHelper.testRemovePackageItem(debugoptions)
            }

            DUMP_TEST_REMOVE_PACKAGE_DB -> if (normal) {
                ViewLostCheckHelper.testRemovePackageDb(debugoptions)
            }

            DUMP_TEST_SIMULATE_LOSE_WHEN_GUARD -> if (normal) {
                LayoutRestoreGuardian.testSimulateLoseWhenGuard()
            }

            DUMP_TEST_SAVE_STATISTICS_TO_FILE -> if (normal) {
                BRShortStatistics.testDumpStatisticsToFile()
            }

            DUMP_TEST_NOT_RESTORE_MODE_DATA -> if (normal) {
                LayoutRestoreHelper.testNotRestoreModeData(debugoptions)
            }

            else -> {
                internal = false
                trace = false
                PackageCacheUtils.setInternalLogOpen(false)
            }
        }
    }

    @JvmStatic
    private fun updateState() {
        // Uses the process's initial Application rather than a passed context, because the
        // observer callback has none.
        val applicationInfo = AppGlobals.getInitialApplication().applicationInfo
        debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        isPanicOpen = SystemProperties.getBoolean("persist.sys.assert.panic", false)
        Log.i(
            "$LOG_TAG$TAG_SEPARATOR$TAG",
            "debuggable = $debuggable, isPanicOpen = $isPanicOpen, isAlwayson = $isAlwayson"
        )
        // Panic mode alone is enough to turn on debug logs in a non-debuggable build.
        normal = debuggable || isPanicOpen
        if (normal) {
            Log.d(
                "$LOG_TAG$TAG_SEPARATOR$TAG",
                "Launcher VersionInfo (VersionName_CommitId_Date): " +
                    VersionInfo.getLauncherVersionString(AppGlobals.getInitialApplication().applicationContext)
            )
        }
        InputChannelCompat.sIsOpenDebug = normal
        drawBackground = SystemProperties.getBoolean("debug.launcher.draw.background", false)
        // Queues a trace dump after each state refresh; dumpTrace itself returns early unless
        // normal or trace is set.
        dumpHandler.sendEmptyMessage(TRACE_DUMP_CODE)
        // Listeners receive only the panic flag, not normal or debuggable.
        for (listener in mLogStateChangedListeners) {
            listener.onLogStateChanged(isPanicOpen())
        }
        if (isPanicOpen()) {
            OplusFileLog.deleteLauncherDumps(0)
        }
    }

    /**
     * 有tag时为 "Launcher.tag[u用户]"，否则直接用subModuleTag
     */
    @JvmStatic
    private fun getTag(tag: String?, subModuleTag: String?): String {
        // Example for user 0: tag "Card" with sub-module "Drag" gives "Launcher.Card[u0]"; a null
        // tag with "Drag" gives "Drag[u0]"; both null give "Launcher[u0]".
        return if (tag != null) {
            "$LOG_TAG$TAG_SEPARATOR${tag}[u${sUserId}]"
        } else if (subModuleTag != null) {
            "${subModuleTag}[u${sUserId}]"
        } else {
            "${LOG_TAG}[u${sUserId}]"
        }
    }

    @JvmStatic
    private fun getMessage(tag: String?, subModuleTag: String?, msg: String?): String {
        // With a tag, the sub-module moves into the message, e.g. "Drag#moved"; a null msg then
        // prints as "Drag#null". Without a tag, a null msg becomes an empty string.
        return if (tag != null) {
            "$subModuleTag$MODULE_SEPARATOR$msg"
        } else {
            msg ?: ""
        }
    }

    @JvmStatic
    @JvmOverloads
    fun e(subModuleTag: String, msg: String?, t: Throwable? = null) {
        e(null, subModuleTag, msg, t)
    }

    @JvmStatic
    fun e(tag: String?, subModuleTag: String, msg: String?, t: Throwable?) {
        // While the file log is active, errors go only to the file and skip logcat. Otherwise
        // errors always reach logcat, whatever the flags.
        if (OplusFileLog.isTemporaryLogging()) {
            if (t != null) {
                OplusFileLog.e(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), t)
            } else {
                OplusFileLog.e(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
            }
            return
        }
        if (t != null) {
            Log.e(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), t)
        } else {
            Log.e(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
        }
    }

    @JvmStatic
    fun w(subModuleTag: String, msg: String?) {
        w(null, subModuleTag, msg)
    }

    @JvmStatic
    fun w(subModuleTag: String, msg: String?, throwable: Throwable) {
        w(null, subModuleTag, msg, throwable)
    }

    @JvmStatic
    fun w(tag: String?, subModuleTag: String, msg: String?) {
        w(tag, subModuleTag, msg, null)
    }

    @JvmStatic
    fun w(tag: String?, subModuleTag: String, msg: String?, throwable: Throwable?) {
        // Same routing as e: the file log first, otherwise logcat with no flag check.
        if (OplusFileLog.isTemporaryLogging()) {
            OplusFileLog.w(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), throwable)
            return
        }
        if (throwable != null) {
            Log.w(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), throwable)
        } else {
            Log.w(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
        }
    }

    @JvmStatic
    @JvmOverloads
    fun i(subModuleTag: String, msg: String?) {
        i(null, subModuleTag, msg)
    }

    @JvmStatic
    fun i(tag: String?, subModuleTag: String, msg: String?) {
        if (OplusFileLog.isTemporaryLogging()) {
            OplusFileLog.i(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
            return
        }
        // When the file log is off, info lines need isAlwayson(), i.e. the always-on property or
        // normal.
        if (isAlwayson()) {
            Log.i(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
        }
    }

    @JvmStatic
    @JvmOverloads
    fun d(subModuleTag: String?, msg: String?, t: Throwable) {
        d(null, subModuleTag, msg, t)
    }

    // Forms that take the message as a lambda, as some Kotlin callers write it.
    @JvmStatic
    fun d(subModuleTag: String, msg: () -> String) = d(subModuleTag, msg())

    @JvmStatic
    fun i(subModuleTag: String, msg: () -> String) = i(subModuleTag, msg())

    @JvmStatic
    fun w(subModuleTag: String, msg: () -> String) = w(subModuleTag, msg())

    @JvmStatic
    fun e(subModuleTag: String, msg: () -> String) = e(subModuleTag, msg(), null)

    /**
     * Same as d(subModuleTag, msg); it only gives Java callers a name without overloads.
     */
    @JvmStatic
    fun log(subModuleTag: String?, msg: String?) = d(subModuleTag, msg)

    @JvmStatic
    @JvmOverloads
    fun d(subModuleTag: String?, msg: String?) {
        d(null, subModuleTag, msg)
    }

    @JvmStatic
    fun d(tag: String?, subModuleTag: String?, msg: String?) {
        d(tag, subModuleTag, msg, null)
    }

    @JvmStatic
    fun d(tag: String?, subModuleTag: String?, msg: String?, t: Throwable?) {
        if (OplusFileLog.isTemporaryLogging()) {
            OplusFileLog.d(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), t)
            return
        }
        // When the file log is off, debug output needs normal; trace or internal alone do not
        // enable it.
        if (normal) {
            if (t != null) {
                Log.d(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg), t)
            } else {
                Log.d(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun internal(subModuleTag: String, msg: String?) {
        internal(null, subModuleTag, msg)
    }

    @JvmStatic
    fun internal(tag: String?, subModuleTag: String, msg: String?) {
        // Depends only on the internal dump switch and writes only to logcat, never to the file
        // log, at debug level.
        if (internal) {
            Log.d(getTag(tag, subModuleTag), getMessage(tag, subModuleTag, msg))
        }
    }

    /** Error log of the recommendation (US) card module. */
    @JvmStatic
    fun usError(subModuleTag: String, errorInfo: String) {
        // Passing US_CARD_MODULE as the tag makes the message read "subModuleTag#errorInfo" under
        // the shared card tag.
        e(US_CARD_MODULE, subModuleTag, errorInfo, null)
    }

    @JvmStatic
    @JvmOverloads
    fun usDebug(
        subModuleTag: String,
        debugInfo: String
    ) {
        d(US_CARD_MODULE, subModuleTag, debugInfo)
    }

    @JvmStatic
    @JvmOverloads
    fun dEx(subModuleTag: String?, vararg msg: Any) {
        // Checks normal before joining the arguments, so, unlike d, it prints nothing while only
        // the file log is active.
        if (!normal) {
            return
        }
        if (msg.isEmpty()) return
        if (msg.size > 1) {
            val stringBuilder = StringBuilder()
            msg.forEach {
                stringBuilder.append(it)
            }
            d(null, subModuleTag, stringBuilder.toString())
        } else {
            d(null, subModuleTag, msg[0].toString())
        }
    }

    @JvmStatic
    fun setFileLogDir(context: Context) {
        val userId = Process.myUserHandle().identifier
        // mkdirs may fail, e.g. without write access; the isDirectory check then falls back to the
        // app's private files directory.
        val file = File(String.format(PERSIST_LOG_DIR, userId))
        file.mkdirs()
        OplusFileLog.setDir(if (file.isDirectory) {
            file
        } else {
            context.filesDir
        })
    }

    @JvmStatic
    fun startPersistentLog(fileLogInfo: FileLogHelper.FileLogInfo) {
        // While a temporary directory is set, e, w, i and d write there instead of to logcat;
        // stopPersistentLog clears it to null.
        OplusFileLog.setTemporaryDir(fileLogInfo)
    }

    @JvmStatic
    fun stopPersistentLog() {
        OplusFileLog.setTemporaryDir(null)
    }

    fun interface LogStateChangedListener {
        fun onLogStateChanged(isPanicOpen: Boolean)
    }

    @JvmStatic
    fun registerLogStateChangedListener(listener: LogStateChangedListener) {
        // Adding the same listener twice has no effect, so it is notified once per updateState.
        if (!mLogStateChangedListeners.contains(listener)) {
            mLogStateChangedListeners.add(listener)
        }
    }

    @JvmStatic
    fun unregisterLogStateChangedListener(listener: LogStateChangedListener) {
        mLogStateChangedListeners.remove(listener)
    }

}
