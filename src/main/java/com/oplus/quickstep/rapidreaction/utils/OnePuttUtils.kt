/*
 * Bridges to a system putt manager class that it reaches only through reflection: the class, its
 * two methods and its singleton instance are looked up once when this object is first used. If any
 * lookup fails, the matching field stays null, so support checks answer false and start requests
 * do nothing. isOnePuttSupported joins the per-component support check with a split-screen check.
 * startOnePutt hands the reflective call to a background executor. A permission dialog and a
 * high-temperature toast are also provided.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.content.Context
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.widget.Toast
import com.android.launcher.DebugLogger
import com.android.launcher3.BaseActivity
import com.android.launcher3.R
import com.android.launcher3.card.CardPermissionManager
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.receiver.OplusHoraeThermalHelper
import java.lang.reflect.Method

object OnePuttUtils {
    const val TYPE_NONE  = 0
    const val TYPE_FLOAT_WINDOW = 1
    const val TYPE_ONE_PUTT = 2
    const val TYPE_SPLIT_WINDOW = 3
    const val TYPE_CAPSULE = 4

    const val TYPE_SINGLE_OPTIONS = 1
    const val TYPE_DOUBLE_OPTIONS = 2

    private const val TAG = "OnePuttUtils"

    const val ACTION_ENTER_ONEPUTT_GESTURE = 11000
    const val ACTION_ENTER_RECENTS = 11001

    const val KEY_TASK_ID = "taskId"
    const val REQUEST_CODE_FOR_ONE_PUTT_PERMISSION = 20000

    private const val CLASS_OPLUS_PUTT_MANAGER = "com.oplus.putt.OplusPuttManager"
    private const val METHOD_GETINSTANCE = "getInstance"
    private const val METHOD_START_ONE_PUTT = "startOnePutt"
    private const val METHOD_SUPPORT_PUTT = "isSupportPuttMode"

    private const val TITLE_PERMISSION_DIALOG = "statementTitle"
    private const val TYPE_SUPPORT_ONE_PUTT = 1

    /**
     * Null when the class cannot be loaded; the init block then leaves both methods and the
     * manager instance null as well.
     */
    private val classObj: Class<*>?
    private var startOnePuttMethod: Method? = null
    private var isSupportPuttModeMethod: Method? = null
    private var oplusPuttManager: Any? = null

    init {
        classObj = getClass(CLASS_OPLUS_PUTT_MANAGER)
        classObj?.let {
            startOnePuttMethod = getMethod(
                it,
                METHOD_START_ONE_PUTT,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Bundle::class.java
            )
            isSupportPuttModeMethod = getMethod(
                it,
                METHOD_SUPPORT_PUTT,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Bundle::class.java
            )
            // Invoked with a null receiver, so getInstance is called as a static method; a null
            // Method gives a null manager through the safe call.
            oplusPuttManager = getMethod(it, METHOD_GETINSTANCE)?.invoke(null)
        }
    }

    @JvmStatic
    private fun getClass(className: String): Class<*>? {
        return try {
            Class.forName(className)
        } catch (th: Throwable) {
            DebugLogger.log("load class exception: ", th.message, TAG)
            null
        }
    }

    @JvmStatic
    private fun getMethod(clazz: Class<*>, methodName: String, vararg parameterTypes: Class<*>?): Method? {
        try {
            val declaredMethod: Method = clazz.getDeclaredMethod(methodName, *parameterTypes)
            declaredMethod.setAccessible(true)
            return declaredMethod
        } catch (th: Throwable) {
            DebugLogger.log("getMethod exception: ", th.message, TAG)
            return null
        }
    }

    @JvmStatic
    private fun inSplitScreenMode(baseActivity: BaseActivity): Boolean {
        // The device profile's multi-window flag is checked first; only when it is false is the
        // activity asked directly, and a throw from that call counts as not in split screen.
        if (baseActivity.getDeviceProfile().config().isMultiWindowMode) {
            return true
        } else {
            try {
                return baseActivity.isInSplitScreenMode()
            } catch (e: Throwable) {
                LogUtils.d("", TAG, "inSplitScreenMode failed to get dock side e = $e")
                return false
            }
        }
    }

    /**
     * The app check runs first, so the split-screen state is only consulted when the components
     * are supported.
     */
    @JvmStatic
    fun isOnePuttSupported(
        activity: BaseActivity,
        baseComponent: String,
        topComponent: String,
        callPkg: String,
        bundle: Bundle
    ): Boolean = isSupportedApp(baseComponent, topComponent, callPkg, bundle) && !inSplitScreenMode(activity)

    @JvmStatic
    fun isSupportedApp(baseComponent: String, topComponent: String?, callPkg: String, bundle: Bundle): Boolean {
        // Stays false if the support method could not be resolved, so the base check below then
        // fails and false is returned.
        var supportOnePutt = false
        val currentUserId = Process.myUserHandle().identifier
        val systemUserId = UserHandle.SYSTEM.identifier
        // Only the system user is supported; other users get false before any reflective call is
        // made.
        if (currentUserId != systemUserId) {
            return false
        }
        try {
            isSupportPuttModeMethod?.let {
                // Comparing with true turns a null or non-Boolean return into false.
                supportOnePutt = true == it.invoke(oplusPuttManager, TYPE_SUPPORT_ONE_PUTT,
                    baseComponent, UserHandle.myUserId(), callPkg, bundle)
            }
        } catch (th: Throwable) {
            supportOnePutt = false
            DebugLogger.log("isSupportedApp: exception= ", th.message, TAG)
        }
        if (!supportOnePutt) {
            LogUtils.d("", TAG, "unsupport base component " + baseComponent)
            return false
        }

        // A failure here keeps the result of the base component check
        try {
            isSupportPuttModeMethod?.let {
                // The top component's answer replaces the base result. For example, base true and
                // top false gives false, while base true and top throwing gives true.
                supportOnePutt = true == it.invoke(oplusPuttManager, TYPE_SUPPORT_ONE_PUTT,
                    topComponent, UserHandle.myUserId(), callPkg, bundle)
            }
        } catch (th: Throwable) {
            DebugLogger.log("isSupportedApp: exception= ", th.message, TAG)
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "", TAG,
                "isSupportedApp: support=$supportOnePutt, currentUserId=$currentUserId, systemUserId=$systemUserId" +
                        ", baseComponent=$baseComponent, topComponent=$topComponent"
            )
        }
        return supportOnePutt
    }

    @JvmStatic
    fun launchOnePuttPermissionDialog(context: Context) {
        LogUtils.d("RapidReaction", TAG, "launchOnePuttPermissionActivity")
        val alert = COUIAlertDialogBuilder(context).apply {
            setTitle(R.string.oplus_push_to_show_launcher_dialog)
            setPositiveButton(R.string.oplus_launcher_agree) { dialog, _ ->
                CardPermissionManager.getInstance().launchCardPermissionActivity()
                dialog.dismiss()
            }
            setNegativeButton(R.string.oplus_launcher_cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }
        alert.show()
    }

    @JvmStatic
    fun startOnePutt(taskId: Int, action: Int, bundle: Bundle) {
        LogUtils.d("", TAG, "startOnePutt: taskId=$taskId, action=$action")
        // Returns silently when the manager instance was never obtained.
        if (oplusPuttManager == null) {
            return
        }
        // The reflective call runs off the caller's thread; exceptions are logged there and never
        // reach the caller, and a null method means nothing is sent.
        OplusExecutors.getBACKGROUND_EXECUTOR().submit {
            try {
                startOnePuttMethod?.let {
                    LogUtils.d("", TAG, "startOnePutt: notify switch to external screen")
                    it.invoke(oplusPuttManager, taskId, action, bundle)
                }
            } catch (th: Throwable) {
                DebugLogger.log("startOnePutt: exception= ", th.message, TAG)
            }
        }
    }

    /**
     * SOURCE retention keeps this annotation out of the compiled class, unlike SelectedType below,
     * which stays visible at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PanelType

    @Retention(AnnotationRetention.RUNTIME)
    annotation class SelectedType

    enum class SingleOptionsType { FLOATING_WINDOW, ONE_PUTT }

    @JvmStatic
    fun showHighTemperatureToast(context: Context): Boolean {
        if (!OplusHoraeThermalHelper.isThermalLevelReached10()) {
            return false
        }
        //Display a toast to inform the user that we cannot currently use the external screen
        LogUtils.d("", TAG, "showHighTemperatureToast: the temperature is too high, so we display a toast to inform the user that we can't use the external screen")
        val toast = Toast.makeText(
            context, context.resources.getString(com.android.launcher3.R.string.oplus_one_putt_high_temperature_toast), Toast.LENGTH_SHORT
        )
        toast.show()
        return true
    }
}
