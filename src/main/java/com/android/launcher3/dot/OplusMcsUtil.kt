/*
 * Picks which MCS service package to address and reports deeplink message outcomes to it by
 * starting that service with an action intent. getMcsPackageName asks getMcsPackageNameInner,
 * which looks up the HEYTAP_MCS_PKG package for the current user. That package is accepted only if
 * it is a system app or shares the uid of the "android" package; otherwise, or on any lookup
 * failure, COLOROS_MCS_PKG is used. notifyMcsStatus resolves the package on every call and sends
 * the caller's package name, message id, extra text and the numeric McsStatus code.
 */
package com.android.launcher3.dot

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.UserHandle
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

object OplusMcsUtil {
    private const val TAG = "OplusMcsUtil"

    private const val COLOROS_MCS_PKG = "com.coloros.mcs"
    private const val HEYTAP_MCS_PKG = "com.heytap.mcs"
    private const val ANDROID_PKG = "android"

    private const val MCS_ACTION = "com.mcs.action.RECEIVE_BADGE_DEEPLINK_MESSAGE"
    private const val MCS_TYPE = 12324

    private const val MCS_STATUS_LAUNCH_SUCCESS = 1
    private const val MCS_STATUS_LAUNCH_ERROR = 2
    private const val MCS_STATUS_DEEPLINK_CLEAR = 3
    private const val MCS_STATUS_DEEPLINK_ERROR = 4
    private const val MCS_STATUS_DEEPLINK_SUCCESS = 5
    private const val MCS_STATUS_CLICK_ON_MINIMIZED = 6

    /**
     * 上报给MCS的状态值
     */
    enum class McsStatus(val status: Int) {
        /** 成功拉起App时上报给MCS的状态值 */
        MCS_LAUNCH_SUCCESS(MCS_STATUS_LAUNCH_SUCCESS),
        /** 拉起App失败时上报给MCS的状态值 */
        MCS_LAUNCH_ERROR(MCS_STATUS_LAUNCH_ERROR),
        /** 成功拉起App，并清理掉了未读消息角标时上报给MCS的状态值 */
        MCS_DEEPLINK_CLEAR(MCS_STATUS_DEEPLINK_CLEAR),
        /** 拉起极简页面失败，App将不接收deeplink时上报给MCS的状态值 */
        MCS_DEEPLINK_ERROR(MCS_STATUS_DEEPLINK_ERROR),
        /**
         * Deeplink消息被成功消费时的状态值。
         * 即成功跳转到了指定的Page、Activity、Service或Provider，
         * 或者触发了App的功能
         */
        MCS_DEEPLINK_SUCCESS(MCS_STATUS_DEEPLINK_SUCCESS),
        /**
         * App拉起了极简页面，但极简页面没有接收到Deeplink，
         * 用户在极简页面点击其他位置返回时，上报给MCS的状态值
         */
        MCS_CLICK_ON_MINIMIZED(MCS_STATUS_CLICK_ON_MINIMIZED)
    }

    /**
     * 获取MCS应用的PackageName，Heytap版本可用时优先，否则使用ColorOS版本
     */
    @JvmStatic
    fun getMcsPackageName(context: Context?): String {
        val mcsPkgName = getMcsPackageNameInner(context)
        // Null comes back for a null context, a failed lookup or a rejected package, and each of
        // these falls back to COLOROS_MCS_PKG.
        return mcsPkgName ?: COLOROS_MCS_PKG
    }

    /**
     * Returns the Heytap MCS package name if it is a system app or shares the uid of android,
     * otherwise null; 返回值可能为空，调用方需要判空
     */
    @JvmStatic
    private fun getMcsPackageNameInner(context: Context?): String? {
        var result: String? = null
        if (context != null) {
            val pm = context.packageManager
            try {
                // Starts out accepted and is cleared below only when neither trust check passes.
                var mcsPkgName: String? = HEYTAP_MCS_PKG
                // If the package is not installed for this user, this throws, the catch below
                // runs, and result stays null.
                val heytapMcsApplicationInfo: ApplicationInfo = pm.getApplicationInfoAsUser(
                    HEYTAP_MCS_PKG,
                    0,
                    UserHandle.myUserId()
                )
                val systemMcsApp: Boolean =
                    (heytapMcsApplicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                val isHeytapMcsUidMatchedAndroid = heytapMcsApplicationInfo.uid == pm.getPackageUidAsUser(
                    ANDROID_PKG,
                    0,
                    UserHandle.myUserId()
                )
                // Either condition alone is enough to keep the package; it is dropped only when it
                // is neither a system app nor on the android uid.
                if (!systemMcsApp && !isHeytapMcsUidMatchedAndroid) {
                    mcsPkgName = null
                }
                result = mcsPkgName
            } catch (ex: Throwable) {
                LogUtils.e(TAG, "Failed to get mcs package name: " + ex.message, ex)
            }
        }
        return result
    }

    /**
     * Report the status of a deeplink message to the MCS service
     */
    @JvmStatic
    fun notifyMcsStatus(context: Context?, msgId: String, msgExtra: String, status: McsStatus) {
        if (context != null) {
            val actionIntent = Intent()
            actionIntent.action = MCS_ACTION
            // The package is looked up again on each report, so a report goes to whichever package
            // qualifies at that moment.
            actionIntent.setPackage(getMcsPackageName(context))
            actionIntent.putExtra("type", MCS_TYPE)
            actionIntent.putExtra("appPackage", context.packageName)
            actionIntent.putExtra("msgId", msgId)
            actionIntent.putExtra("extra", msgExtra)
            // Sends the enum's integer code; for example, MCS_DEEPLINK_CLEAR sends 3.
            actionIntent.putExtra("status", status.status)
            context.startService(actionIntent)
            LogUtils.d(TAG, "Notify mcs status: ${status.name}")
        } else {
            // With no context, nothing is sent and the status is only logged.
            LogUtils.e(TAG, "Failed to notify mcs status: The context is null.")
        }
    }
}
