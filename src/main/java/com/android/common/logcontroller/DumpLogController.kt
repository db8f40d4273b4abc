/*
 * Routes launcher dump arguments to debug log switches, test hooks and a trace-info dump.
 * onLauncherDump applies any debug-key change on the calling thread, then posts the arguments to
 * dumpHandler, which runs on the UTILS_EXECUTOR queue. There, updateDebugState validates the
 * arguments and dispatches on the second one; the trace code also queues a second message that
 * runs dumpTrace afterwards. trace() collects key/value pairs into a concurrent map, and dumpTrace
 * logs them four per line. The trace flag and the inherited mLogConfig are the state shared
 * between these paths.
 */
package com.android.common.logcontroller

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.android.common.multiapp.MultiAppManager
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.launcher.backup.backrestore.restore.LayoutRestoreHelper
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.statistics.BRShortStatistics
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.dispatch.OCDHandler
import com.oplus.util.PackageCacheUtils
import java.util.concurrent.ConcurrentHashMap

class DumpLogController : FileLogController() {
    /**
     * Handles LOG_DUMP_CODE with an argument array and TRACE_DUMP_CODE with no payload; messages
     * with any other code are ignored.
     */
    val dumpHandler: Handler
    /**
     * Set only by setTraceAndInternal; it lets dumpTrace log even when mLogConfig.isNormal is
     * false.
     */
    private var trace: Boolean = false
    init {
        dumpHandler = object :
            OCDHandler(OplusExecutors.UTILS_EXECUTOR.messageQueue) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> {
                        // The safe cast drops a payload that is not a String array, so such a
                        // message does nothing.
                        val data = msg.obj
                        (data as? Array<String?>)?.let { updateDebugState(it) }
                    }

                    1 -> {
                        dumpTrace()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Message codes for dumpHandler; they must match the branches in handleMessage.
         */
        const val LOG_DUMP_CODE: Int = 0
        const val TRACE_DUMP_CODE: Int = 1
        /**
         * Values of args[1] that switch logging off, to internal, or to trace.
         */
        const val DUMP_CLOSE_LOG: String = "0"
        const val DUMP_INTERNAL_LOG: String = "1"
        const val DUMP_TRACE_LOG: String = "2"

        /**
         * Accepted values of args[0]; isDumpDataCorrect rejects any other entrance.
         */
        private const val LOG = "Log"
        private const val FEATURE = "Feature"
        private const val TEST = "Test"

        /**
         * Codes in args[1] for test hooks; each hook runs only while mLogConfig.isNormal is true.
         */
        const val DUMP_TEST_REMOVE_PACKAGE: String = "100"
        const val DUMP_TEST_REMOVE_MULTI_PACKAGE: String = "101"
        const val DUMP_TEST_REMOVE_PACKAGE_EXCEPT_DB: String = "102"
        const val DUMP_TEST_REMOVE_PACKAGE_VIEW: String = "103"
        const val DUMP_TEST_REMOVE_PACKAGE_APP: String = "104"
        const val DUMP_TEST_REMOVE_PACKAGE_ITEM: String = "105"
        const val DUMP_TEST_REMOVE_PACKAGE_DB: String = "106"
        const val DUMP_TEST_REMOVE_CARD_VIEW: String = "107"

        const val DUMP_TEST_SIMULATE_LOSE_WHEN_GUARD: String = "200"
        const val DUMP_TEST_SAVE_STATISTICS_TO_FILE: String = "300"
        const val DUMP_TEST_NOT_RESTORE_MODE_DATA: String = "400"

        const val MESSAGE_DUMPING_LAUNCHER: String = "Dumping launcher with dumpsys "
        const val SET_DEBUG_KEY: String = "set_debug_key"

        /**
         * Number of entries dumpTrace writes on each output line.
         */
        private const val TRACE_COUNT_ONE_LINE = 4

        @JvmStatic
        fun getInstance(): DumpLogController {
            return SingleTonHolder.mInstance
        }
    }

    /**
     * Holds the single instance, which is created when this object is first accessed through
     * getInstance.
     */
    object SingleTonHolder {
        @SuppressLint("StaticFieldLeak")
        val mInstance = DumpLogController()
    }

    private fun interCloseLog() {
        Log.d("Launcher.LogUtils", MESSAGE_DUMPING_LAUNCHER + " launcher close log")
    }

    private fun interOpenLog() {
        Log.d("Launcher.LogUtils", MESSAGE_DUMPING_LAUNCHER + " launcher internal log")
    }

    /**
     * Passes only when there are at least two entries, the first two are non-empty, and the first
     * is Log, Feature or Test; for example ["Log", "2"] passes, while ["Debug", "2"] and ["Log"]
     * fail.
     */
    private fun isDumpDataCorrect(args: Array<String?>?): Boolean {
        if (args == null) {
            return false
        }
        if (args.size < 2) {
            return false
        }
        return if (TextUtils.isEmpty(args[0]) || TextUtils.isEmpty(args[1])) {
            false
        } else {
            //entrance是否匹配
            args[0] == LOG || args[0] == FEATURE || args[0] == TEST
        }
    }

    private fun setPackageUtilCacheAndConfigInCahternal(isInternal: Boolean) {
        // Writes the flag into the inherited log config; the package cache internal-log switch is
        // set to false on every call.
        mLogConfig.isInternal = isInternal
        PackageCacheUtils.setInternalLogOpen(false)
    }

    private fun setTraceAndInternal(isTrace: Boolean) {
        // Keeps the trace flag and the config's internal flag in step, so closing trace also
        // clears internal logging.
        trace = isTrace
        setPackageUtilCacheAndConfigInCahternal(isTrace)
    }

    private fun updateDebugState(args: Array<String?>) {
        if (isDumpDataCorrect(args)) {
            // "2" turns on trace and internal logging and queues TRACE_DUMP_CODE, which runs
            // dumpTrace on this same handler after the current message finishes.
            if (args[1] == DUMP_TRACE_LOG) {
                setTraceAndInternal(true)
                interOpenLog()
                dumpHandler.sendEmptyMessage(TRACE_DUMP_CODE)
            } else if (args[1] == DUMP_INTERNAL_LOG) {
                // "1" enables internal logging but leaves the trace flag as it was.
                setPackageUtilCacheAndConfigInCahternal(true)
                interOpenLog()
            } else if (args[1] == DUMP_CLOSE_LOG) {
                setTraceAndInternal(false)
                interCloseLog()
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE) {
                if (mLogConfig.isNormal) {
                    // requireNoNulls throws IllegalArgumentException if any argument is null, so
                    // every slot of a test command must be filled.
                    ViewLostCheckHelper.testRemovePackage(args.requireNoNulls(), Process.myUserHandle())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_MULTI_PACKAGE) {
                if (mLogConfig.isNormal) {
                    // Repeats the removal for every user id in the multi-app map, passing the user
                    // handle for that id.
                    MultiAppManager.getInstance()?.addedMultiAppMap?.keys?.forEach {
                        val userHandle = MultiAppManager.getInstance().getUserHandleById(it!!)
                        ViewLostCheckHelper.testRemovePackage(args.requireNoNulls(), userHandle)
                    }
                }
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE_EXCEPT_DB) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemovePackageExceptDb(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE_VIEW) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemovePackageView(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_CARD_VIEW) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemoveCardView(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE_APP) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemovePackageApp(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE_ITEM) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemovePackageItem(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_REMOVE_PACKAGE_DB) {
                if (mLogConfig.isNormal) {
                    ViewLostCheckHelper.testRemovePackageDb(args.requireNoNulls())
                }
            } else if (args[1] == DUMP_TEST_SIMULATE_LOSE_WHEN_GUARD) {
                if (mLogConfig.isNormal) {
                    LayoutRestoreGuardian.testSimulateLoseWhenGuard()
                }
            } else if (args[1] == DUMP_TEST_SAVE_STATISTICS_TO_FILE) {
                if (mLogConfig.isNormal) {
                    BRShortStatistics.testDumpStatisticsToFile()
                }
            } else if (args[1] == DUMP_TEST_NOT_RESTORE_MODE_DATA) {
                if (mLogConfig.isNormal) {
                    // This hook receives the raw array, nulls included.
                    LayoutRestoreHelper.testNotRestoreModeData(args)
                }
            } else {
                // Any code not listed above, including set_debug_key, falls back to switching
                // trace and internal logging off.
                setTraceAndInternal(false)
            }
        }
    }

    fun dumpTrace() {
        // Logs only when the config is normal or trace was switched on, and logs nothing when no
        // entry has been recorded.
        if (!mLogConfig.isNormal && !trace) {
            return
        }
        if (sTraceInfoHashMap.isEmpty()) {
            return
        }
        var traceCount = 0
        // ConcurrentHashMap iteration is weakly consistent: entries added during the loop may or
        // may not appear, and the order is not insertion order.
        val entrys: MutableIterator<Map.Entry<String, Any>> =
            sTraceInfoHashMap.entries.iterator()
        val sb = StringBuilder()
        while (entrys.hasNext()) {
            val traceMap: Map.Entry<String, Any> = entrys.next()
            traceCount++
            sb.append(traceMap.key).append(" = ").append(traceMap.value).append(";")
            // 每TRACE_COUNT_ONE_LINE条换一行
            if (traceCount >= TRACE_COUNT_ONE_LINE) {
                // After every fourth entry a newline is added and the counter is reset, so six
                // entries print as a line of four followed by a line of two.
                sb.append("\n")
                traceCount = 0
            }
        }
        LogUtils.d("LogUtils", sb.toString())
    }

    /**
     * Holds the latest value per key; a put with an existing key replaces the earlier value.
     */
    private val sTraceInfoHashMap = ConcurrentHashMap<String, Any>()

    fun trace(key: String?, value: Any?) {
        // ConcurrentHashMap rejects null keys and values, so a pair with either part null is
        // dropped instead of throwing.
        if (key != null && value != null) {
            sTraceInfoHashMap.put(key, value)
        }
    }

    fun onLauncherDump(args: Array<String?>?) {
        // Null or empty dumps are ignored entirely.
        if (args != null && args.size != 0) {
            // Runs on the caller's thread before posting. For example, ["Log", "set_debug_key",
            // "5"] sets the debug keys to 5 here; updateDebugState then sees the same array, falls
            // into the unmatched branch and turns trace off.
            tryConfigDebugState(args)
            val message = dumpHandler.obtainMessage()
            message.what = LOG_DUMP_CODE
            message.obj = args
            dumpHandler.sendMessage(message)
        }
    }

    private fun tryConfigDebugState(args: Array<String?>?) {
        var newArgs: Array<out String?>? = null
        if (args != null) {
            // Only a "Log" entrance can set debug keys; args[0] exists because onLauncherDump
            // passes only non-empty arrays.
            newArgs = if (args[0] == LOG) args else null
        }
        if (newArgs != null) {
            val dataLenght = newArgs.size
            // Requires at least three entries, such as ["Log", "set_debug_key", "5"]; toLong
            // throws NumberFormatException on a non-numeric args[2] and !! throws on null, and
            // neither exception is caught here.
            if (dataLenght - 1 >= 2 && args!![1] == SET_DEBUG_KEY) {
                LogUtilsConfig.setDebugKeysState(args[2]!!.toLong())
            }
        }
    }
}
