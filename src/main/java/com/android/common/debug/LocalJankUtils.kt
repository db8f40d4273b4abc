/*
 * Shows a jank report dialog and then stops a running system trace through the traceur package.
 * showJankDialog creates one AlertDialog lazily on the main executor and reuses it for every later
 * report by replacing its message. It also schedules dumpTrace on the UI helper handler 3 seconds
 * after the request. While the dialog is showing, new reports and their trace stops are dropped.
 * dumpTrace sends a stop-tracing service intent and adds the "from" extra only when the
 * debug.launcher.jank_tracker property is off.
 */
package com.android.common.debug

import android.content.Intent
import android.os.SystemProperties
import androidx.appcompat.app.AlertDialog
import com.android.common.LauncherApplication
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.launchercommon.statistics.StatisticsHelper

object LocalJankUtils {
    private const val TAG = "LocalJankUtils"

    /** Why the main thread jank tracker skips a frame; NORMAL: it does not. */
    enum class JankState {
        NORMAL
    }

    /**
     * Milliseconds between a jank report and the trace stop, matching the 3 seconds announced in
     * the dialog text.
     */
    private const val DELAY_DUMP_TRACE = 3000L
    private const val PACKAGE_NAME_TRACEUR = "com.android.traceur"

    /**
     * 停止Systrace
     *
     * INTENT_EXTRA_FROM
     * 如果为非本地调试模式，则需传入from参数，值是用于区分是启动acl 停止systrace，还是用户点击通知手动停止，与错误上报critical log相关
     */
    private const val INTENT_ACTION_TRACEUR_STOP = "oplus.intent.action.TRACEUR_STOP_TRACING"
    private const val INTENT_EXTRA_FROM = "from"

    // SystemProperties 获取是否为本地调试模式
    val isLocalDebug = SystemProperties.getBoolean("debug.launcher.jank_tracker", false)

    private val mContext = LauncherApplication.getAppContext()
    /**
     * Supplies the curTimeStamp value that the dialog shows as the jank time.
     */
    private val mStatistics = StatisticsHelper.getInstance(mContext)

    /**
     * The one dialog shared by all reports; it is created and updated only inside the
     * main-executor task.
     */
    private var mAlertDialog: AlertDialog? = null


    @JvmStatic
    fun dumpTrace() {
        val stopIntent = Intent()
        stopIntent.action = INTENT_ACTION_TRACEUR_STOP
        stopIntent.setPackage(PACKAGE_NAME_TRACEUR)
        
        // 非本地调试模式下需传入from参数，用于区分是启动acl 停止systrace，还是用户点击通知手动停止
        if (!isLocalDebug) {
            stopIntent.putExtra(INTENT_EXTRA_FROM, "health")
        }
        
        stopIntent.putExtra("restart", true)
        // startService may throw; the catch logs any throwable so a failed stop does not propagate
        // to the caller.
        try {
            LauncherApplication.getAppContext().startService(stopIntent)
            LogUtils.i(TAG, "async systrace stop")
        } catch (throwable: Throwable) {
            LogUtils.e(TAG, "Failed to stop trace service. e=$throwable")
        }
    }

    @JvmStatic
    fun showJankDialog(
        scene: String,
        refreshRate: Int,
        jankCount: Int,
        jankMap: Map<Int, String>
    ) {
        // This check runs on the calling thread before anything is posted, so a report that
        // arrives while the dialog is up is dropped together with its delayed trace stop.
        if (mAlertDialog?.isShowing == true) {
            return
        }
        Executors.MAIN_EXECUTOR.execute {
            val stringBuilder = StringBuilder("""
            动画场景：$scene
            卡顿时间：${mStatistics.curTimeStamp}
            屏幕刷新率：$refreshRate
            卡顿次数：$jankCount
            卡顿信息：""")
            stringBuilder.append(jankMap)
            stringBuilder.append("\n\n            3秒后开始抓取systrace...\n            ")
            // trimIndent strips the common leading whitespace of the raw-string template so the
            // lines read flush left; jankMap is appended through Map.toString, so {16=a, 20=b}
            // appears as written.
            val jankInfo = stringBuilder.toString().trimIndent()
            LogUtils.d(TAG, "showToastWhenJank, jankInfo=$jankInfo")
            val builder = AlertDialog.Builder(
                LauncherApplication.getAppContext(),
                R.style.Theme_AppCompat_Light_Dialog_Alert
            )
            // The dialog is built only once; later reports skip the builder and only replace the
            // message.
            if (mAlertDialog == null) {
                mAlertDialog =
                    builder.setTitle("卡顿信息").setPositiveButton(
                        "确定",
                        null
                    ).create()
                mAlertDialog?.apply {
                    setCanceledOnTouchOutside(false)
                    window?.apply {
                        setType(2038)
                    }
                }
            }
            // setMessage updates the dialog's stored message, and the TextView lookup also writes
            // the text directly when the view already exists; when the lookup yields null the safe
            // call skips it.
            mAlertDialog?.apply {
                setMessage(jankInfo)
                val messageView = findViewById<android.widget.TextView>(android.R.id.message)
                messageView?.text = jankInfo
            }
            mAlertDialog?.show()
        }
        // 延迟后停止systrace
        OplusExecutors.UI_HELPER_EXECUTOR.handler.postDelayed({ dumpTrace() }, DELAY_DUMP_TRACE)
    }
}
