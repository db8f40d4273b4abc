/*
 * Attaches a notification-supplied deeplink to an app's OplusDotInfo, rewrites that app's launch
 * Intent to open the deeplink, and reports the outcome back to the MCS side. setDeeplinkForDotInfo
 * stores a DotMcsDeeplinkInfo on the dot. On a click, setDeeplinkForIntentIfNeeded runs its
 * guards, rewrites the intent and stamps it with package and user extras. After the launch,
 * notifyMcsSuccessIfNeeded or notifyMcsErrorIfNeeded read those extras back, report the status and
 * ask the BadgeProvider to clear the deeplink. All lookups are keyed by PackageUserKey through
 * BadgeDataProviderCompat, and the clear path also removes the entry from
 * PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.
 */
package com.android.launcher3.dot

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle
import android.view.View
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.BadgeProvider
import com.android.launcher.badge.BadgeDataProviderCompat
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.PackageUserKey
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.MultiWindowManager
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no deeplink state of its own; every read and write goes to the dot infos and maps kept by
 * BadgeDataProviderCompat.
 */
object DotMcsDeeplinkHelper {

    private val TAG: String = "DotMcsDeeplinkHelper"

    /**
     * Divides milliseconds to seconds so that the current time can be compared with outdatedTime;
     * for example 5_500 ms becomes 5.
     */
    private val TIMESTAMP_UNIT = 1000

    /**
     * Delegates clearing to the badge content provider's "clearAppDeeplink" call, passing the
     * package and user id in a Bundle; the call's result is ignored and the in-memory map is not
     * touched here.
     */
    @JvmStatic
    private fun callClearAppDeeplink(context: Context, pkgName: String, userId: Int) {
        val bundle = Bundle()
        bundle.putString("app_badge_packageName", pkgName)
        bundle.putInt("app_user_id", userId)
        context.contentResolver.call(
            BadgeProvider.BadgeItems.CONTENT_URI,
            "clearAppDeeplink",
            null,
            bundle
        )
    }

    @JvmStatic
    fun clearDeeplink(
        isFromMcsOrLauncher: Boolean,
        packageName: String?,
        userId: Int,
        context: Context
    ): Boolean {
        LogUtils.i(TAG, "clearDeeplink: pkgName: $packageName userId: $userId")
        // Rejects the request without touching any state unless it comes from MCS or the launcher
        // and names a package.
        if (!isFromMcsOrLauncher || packageName == null) {
            LogUtils.w(
                TAG,
                "Failed to clear deeplink: Query is not from mcs/launcher or the pkgName is null!"
            )
            return false
        }
        val pkgUserKey = getPkgUserKey(packageName, userId)
        // A null result covers both a missing dot and a dot without a deeplink, so either case
        // returns false.
        val deeplinkInfo = getDeeplinkInfo(pkgUserKey)
        if (deeplinkInfo == null) {
            LogUtils.w(TAG, "Failed to clear deeplink: DotInfo is null or it has no deeplink!")
            return false
        }
        // The clear result is ignored; true only means a deeplink was present when this method
        // checked.
        clearDeeplinkForDotInfoIfNeeded(pkgUserKey, context)
        return true
    }

    /**
     * Clear the mcs deeplink map and call mcs to tell the deeplink is cleared.
     * @return true=have cleared; false=not clear
     */
    @JvmStatic
    fun clearDeeplinkForDotInfoIfNeeded(pkgUserKey: PackageUserKey?, context: Context): Boolean {
        val dotInfo = BadgeDataProviderCompat.getDotInfo(pkgUserKey)
        // Without a dot there is nothing to clear, so neither the map nor MCS is touched.
        if (dotInfo == null) {
            LogUtils.w(TAG, "clearDeeplinkForDotInfoIfNeeded: dotInfo is null!")
            return false
        }
        // Runs only when a deeplink is attached: MCS is notified with the stored msgId and
        // msgExtra first, then the map entry is removed, then the field is nulled so later
        // getDeeplinkInfo calls return null.
        dotInfo.mcsDeeplinkInfo?.let {deepLinkInfo ->
            val pkgName = pkgUserKey?.mPackageName
            val userId = pkgUserKey?.mUser?.identifier
            LogUtils.i(
                TAG,
                "clearDeeplinkForDotInfoIfNeeded: Remove from map, pkgName: $pkgName, userId: $userId"
            )
            OplusMcsUtil.notifyMcsStatus(
                context,
                deepLinkInfo.msgId,
                deepLinkInfo.msgExtra,
                OplusMcsUtil.McsStatus.MCS_DEEPLINK_CLEAR
            )
            // Locks the shared map object itself while removing this key.
            synchronized(BadgeDataProviderCompat.PACKAGE_USER_TO_MCS_DEEPLINK_INFOS) {
                BadgeDataProviderCompat.PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.remove(pkgUserKey)
            }
            dotInfo.mcsDeeplinkInfo = null
            return true
        }
        return false
    }

    @JvmStatic
    fun getDeeplinkInfo(pkgUserKey: PackageUserKey?): DotMcsDeeplinkInfo? {
        val dotInfo = BadgeDataProviderCompat.getDotInfo(pkgUserKey)
        if (dotInfo == null) {
            LogUtils.w(TAG, "getDeeplinkInfo: dotInfo is null!")
            return null
        }
        return dotInfo.mcsDeeplinkInfo
    }

    @JvmStatic
    fun getPkgUserKey(pkgName: String?, userId: Int): PackageUserKey? {
        // Builds the key from a raw user id via UserHandle; a null package yields a null key,
        // which is passed straight on to getDotInfo.
        return if (pkgName == null) null else PackageUserKey(pkgName, UserHandle(userId))
    }

    /**
     * Notify mcs deeplink launched error.
     */
    @JvmStatic
    fun notifyMcsErrorIfNeeded(intent: Intent, context: Context) {
        if (notifyMcsIfNeeded(intent, OplusMcsUtil.McsStatus.MCS_LAUNCH_ERROR, context)) {
            LogUtils.e(TAG, "onFailedLaunched: Failed to launch with deeplink.")
        }
    }

    /**
     * Notify mcs deeplink status if the intent contains deeplink key/value(see [setDeeplinkForIntentIfNeeded]).
     *
     * @return true=has notified mcs deeplink status; false=no notify
     */
    @JvmStatic
    fun notifyMcsIfNeeded(intent: Intent?, status: OplusMcsUtil.McsStatus, context: Context): Boolean {
        if (intent == null) {
            return false
        }
        val launchingPkgName = intent.getStringExtra("mcs_deeplink_pkgName")
        // -1 is the default when the extra is absent, so it marks an intent that
        // setDeeplinkForIntentIfNeeded never stamped.
        val launchingUserId = intent.getIntExtra("mcs_deeplink_userId", -1)
        if (launchingPkgName == null || launchingUserId == -1) {
            return false
        }
        LogUtils.i(
            TAG,
            "notifyMcsForDeeplink: pkgName: $launchingPkgName, userId: $launchingUserId, status: ${status.name}"
        )
        val deeplinkInfo = getDeeplinkInfo(getPkgUserKey(launchingPkgName, launchingUserId))
        // Returns true even when the deeplink is no longer found, because the intent itself was
        // stamped; only a found deeplink triggers the status report and the provider clear.
        if (deeplinkInfo != null) {
            OplusMcsUtil.notifyMcsStatus(context, deeplinkInfo.msgId, deeplinkInfo.msgExtra, status)
            callClearAppDeeplink(context, launchingPkgName, launchingUserId)
        }
        return true
    }

    /**
     * Notify mcs deeplink launched successful.
     */
    @JvmStatic
    fun notifyMcsSuccessIfNeeded(intent: Intent, context: Context) {
        if (notifyMcsIfNeeded(intent, OplusMcsUtil.McsStatus.MCS_LAUNCH_SUCCESS, context)) {
            LogUtils.i(TAG, "onSuccessfullyLaunched: Successfully launched with deeplink.")
        }
    }

    /**
     * Set deeplink and actionParams for dotInfo if the item is a mcs deeplink.
     * @return true=deeplink and actionParams are successfully set, false=not set
     */
    @JvmStatic
    fun setDeeplinkForDotInfo(
        pkgUserKey: PackageUserKey?,
        deeplink: String,
        msgId: String,
        msgExtra: String,
        actionParams: Map<String, String>?,
        outdatedTime: Long
    ): Boolean {
        val dotInfo = BadgeDataProviderCompat.getDotInfo(pkgUserKey)
        if (dotInfo == null) {
            LogUtils.w(TAG, "setDeeplinkForDotInfo: dotInfo is null!")
            return false
        }
        dotInfo.mcsDeeplinkInfo =
            DotMcsDeeplinkInfo(Uri.parse(deeplink), msgId, msgExtra, actionParams, outdatedTime)
        return true
    }

    /**
     * Set mcs deeplink key/value if the item's dotInfo has a deeplink.
     * Both value of [DotMcsDeeplinkInfo.deeplink] and [DotMcsDeeplinkInfo.actionParams] will be
     * set into the [Intent] extra to be used for launching.
     * @return true=The action has been successfully set, false=not have set
     */
    @JvmStatic
    fun setDeeplinkForIntentIfNeeded(context: Context, v: View?, intent: Intent, item: ItemInfo): Boolean {
        // Prefers the dot already bound to the clicked OplusBubbleTextView; otherwise it looks the
        // dot up by target package and user without taking the lock.
        val dotInfo =
            if (v is OplusBubbleTextView && v.mDotInfo is OplusDotInfo) {
                v.mDotInfo as OplusDotInfo
            } else {
                BadgeDataProviderCompat.getDotInfoWithoutLock(
                    getPkgUserKey(item.targetPackage, item.user.identifier)
                )
            }
        if (dotInfo == null) {
            return false
        }
        val deeplinkInfo = dotInfo.mcsDeeplinkInfo
        if (deeplinkInfo == null) {
            return false
        }
        // The guards run in a fixed order: high-temperature protection, minimized split screen,
        // app start limit, expiry, then badge visibility. Only the minimized and expiry cases have
        // side effects.
        if (HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable()) {
            LogUtils.i(
                TAG,
                "The device turns on the high temperature protection to stop set deeplink."
            )
            return false
        }
        val isInMinimized = MultiWindowManager
            .splitScreenInfoProvider
            .isInMinimized(context.displayId, false)
        if (isInMinimized) {
            LogUtils.i(TAG, "The device is minimized.")
            // MCS is told that the click happened while minimized, even though the intent is left
            // unchanged.
            OplusMcsUtil.notifyMcsStatus(
                context,
                deeplinkInfo.msgId,
                deeplinkInfo.msgExtra,
                OplusMcsUtil.McsStatus.MCS_CLICK_ON_MINIMIZED
            )
            return false
        }
        if (AppLimitedStartUpManager.getInstance(context).isAppLimited(item.targetPackage)) {
            LogUtils.i(TAG, "This package is limited to start.")
            return false
        }
        val launchingPkgName = item.targetPackage
        val launchingUserId = item.user.identifier
        LogUtils.i(
            TAG,
            "setDeeplinkForIntentIfNeeded: pkgName: $launchingPkgName, userId: $launchingUserId."
        )
        // For example, 5_500 ms gives 5, and an outdatedTime of 4 then counts as expired.
        val curTimestamp = System.currentTimeMillis() / TIMESTAMP_UNIT
        if (curTimestamp > deeplinkInfo.outdatedTime) {
            LogUtils.w(
                TAG,
                "setDeeplinkForIntentIfNeeded: Deeplink is outdated! curTimestamp: $curTimestamp, deeplink: ${deeplinkInfo.outdatedTime}."
            )
            // An expired deeplink is cleared through the provider so it is not offered again, and
            // the normal launch proceeds.
            callClearAppDeeplink(context, launchingPkgName, launchingUserId)
            return false
        }
        // The deeplink is used only while the dot can show its number badge.
        if (!dotInfo.canShowBadgeNumber()) {
            LogUtils.w(TAG, "setDeeplinkForIntentIfNeeded: Badge is not displayed.")
            return false
        }
        LogUtils.i(TAG, "setDeeplinkForIntentIfNeeded: Setup.")
        // Turns the launch into ACTION_VIEW on the deeplink URI, restricted to the target package.
        // The launcher category and component are dropped so that the data and package, not the
        // launcher activity, decide the target.
        intent.action = Intent.ACTION_VIEW
        intent.data = deeplinkInfo.deeplink
        intent.`package` = launchingPkgName
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.removeCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = null
        // These two extras are what notifyMcsIfNeeded reads back after the launch to find the
        // deeplink again.
        intent.putExtra("mcs_deeplink_pkgName", launchingPkgName)
        intent.putExtra("mcs_deeplink_userId", launchingUserId)
        intent.putExtra("isStartedFromDeeplink", true)
        intent.putExtra("deepLinkCallingPackage", OplusMcsUtil.getMcsPackageName(context))
        // Each action parameter becomes a string extra; a key equal to one of the extras set above
        // overwrites it.
        deeplinkInfo.actionParams?.forEach { entry ->
            intent.putExtra(entry.key, entry.value)
        }
        return true
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseActionParamsMap(params: String?): HashMap<String, String>? {
        // Null or empty input yields null rather than an empty map. Malformed JSON throws
        // JSONException, and non-string values are coerced by getString, so {"a":1} gives "a" to
        // "1".
        return if (params.isNullOrEmpty()) {
            null
        } else {
            val actionParams = HashMap<String, String>()
            val jsonObj = JSONObject(params)
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObj.getString(key)
                actionParams.put(key, value)
            }
            actionParams
        }
    }
}
