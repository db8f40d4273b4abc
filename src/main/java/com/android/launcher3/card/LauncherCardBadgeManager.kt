/*
 * Passes app badge state between the launcher and its cards. Queries return JSON arrays of objects
 * with pkg, userid, type, num and hasNotify fields. Change notifications wrap such arrays in a
 * LAUNCHER_BADGE_CHANGE event, which is sent to card views on the workspace pages that report
 * needSameScreenData. The object also listens for launcher state transitions and writes selected
 * state ordinals and a theme flag to secure settings. The launcher is looked up through the
 * activity tracker each time; when it is null, queries return an empty array and notifications
 * reach no card.
 */
package com.android.launcher3.card

import com.oplus.card.manager.domain.ICardView
import android.content.Context
import android.os.Debug
import android.os.UserHandle
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.util.LauncherUtil
import com.android.launcher.Launcher
import com.android.launcher.OplusFavoritesProvider
import com.android.launcher.badge.BadgeDataProviderCompat
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.dot.OplusDotInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.PackageUserKey
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Provides badge info to card.
 */
object LauncherCardBadgeManager : StateManager.StateListener<LauncherState> {

    /**
     * JSON keys shared by query results and change events, so a card reads both with the same
     * field names.
     */
    private const val KEY_HAS_NOTIFY = "hasNotify"
    private const val KEY_NUM = "num"
    private const val KEY_PKG = "pkg"
    private const val KEY_TYPE = "type"
    private const val KEY_USER_ID = "userid"
    private const val TAG = "LauncherCardBadgeManager"

    /**
     * Only the target state matters here, and the settings write is handed to a helper executor so
     * the transition is not held up.
     */
    override fun onStateTransitionStart(toState: LauncherState) {
        saveState(toState)
    }

    /**
     * When no launcher is created, the last ten callers are logged so unexpected early calls can
     * be traced; callers must handle null.
     */
    private fun getLauncher(): Launcher? {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher == null) {
            LogUtils.w(TAG, " getLauncher: launcher is null,caller: ${Debug.getCallers(10)}")
        }
        return launcher
    }

    private fun getBadgeDataProviderCompat(): BadgeDataProviderCompat? {
        val launcher = getLauncher()
        if (launcher != null) {
            return BadgeDataProviderCompat.getInstance(launcher)
        }
        return null
    }

    @Throws(JSONException::class)
    fun queryAllBadgeInfo(): JSONArray {
        val badgeDataProviderCompat = getBadgeDataProviderCompat()
        return badgeInfoToJsonArray(badgeDataProviderCompat?.getAllOpenBadgeInfo())
    }

    @Throws(JSONException::class)
    fun queryBadgeInfo(data: String, isNeedNotifyCard: Boolean): JSONArray {
        LogUtils.i(
            "Card",
            TAG,
            "queryBadgeInfo data:$data"
        )
        val jsonArray = JSONArray(data)
        val packageUserKeyList = ArrayList<PackageUserKey>()
        for (jsonIndex in 0 until jsonArray.length()) {
            packageUserKeyList.add(
                PackageUserKey(
                    jsonArray.getJSONObject(jsonIndex).getString(KEY_PKG),
                    UserHandle(jsonArray.getJSONObject(jsonIndex).optInt(KEY_USER_ID))
                )
            )
        }

        // The provider is null without a launcher, and badgeInfoToJsonArray then turns the null
        // map into an empty array.
        val badgeInfo: ConcurrentHashMap<PackageUserKey, OplusDotInfo>? =
            getBadgeDataProviderCompat()?.getBadgeInfo(packageUserKeyList, isNeedNotifyCard)
        return badgeInfoToJsonArray(badgeInfo)
    }

    /**
     * Writes one object per map entry in the map's iteration order; a null or empty map gives an
     * empty array.
     */
    private fun badgeInfoToJsonArray(
        badgeInfo: ConcurrentHashMap<PackageUserKey, OplusDotInfo>?
    ): JSONArray {
        LogUtils.d(TAG, "badgeInfoToJsonArray badgeInfo size:${badgeInfo?.size}")
        val jsonArray = JSONArray()
        if (badgeInfo != null) {
            // A ConcurrentHashMap iterator tolerates concurrent updates, so entries changed during
            // the loop may or may not appear, but nothing throws.
            for ((key, value) in badgeInfo) {
                val jsonObject = JSONObject()
                jsonObject.put(KEY_PKG, key.mPackageName)
                jsonObject.put(KEY_USER_ID, (key.mUser).getIdentifier())
                jsonObject.put(KEY_TYPE, value.badgeType)
                jsonObject.put(KEY_NUM, value.numberCount)
                jsonObject.put(KEY_HAS_NOTIFY, value.hasNotificationKeyData())
                jsonArray.put(jsonObject)
            }
        }

        LogUtils.d(TAG, "badgeInfoToJsonArray:$jsonArray")
        return jsonArray
    }


    /**
     * Returns at once; the write runs later on UI_HELPER_EXECUTOR and looks up the launcher at
     * that time.
     */
    fun saveState(launcherState: LauncherState) {
        val runnable = Runnable { saveLauncherState(launcherState) }
        OplusExecutors.UI_HELPER_EXECUTOR.submit(runnable)
    }

    @JvmStatic
    fun saveLauncherState(launcherState: LauncherState) {
        writeLauncherStateToSettings(launcherState)
    }

    private fun writeLauncherStateToSettings(launcherState: LauncherState) {
        val launcher = getLauncher()
        if (launcher != null) {
            // Only ordinals 0 and 10 are stored. Ordinal 3, for example, is logged and dropped.
            val stateType = launcherState.ordinal
            if (stateType != 0 && stateType != 10) {
                LogUtils.i(TAG, "saveState ignore state:$launcherState")
            } else {
                try {
                    // Writes only when the stored value differs, so repeated transitions to the
                    // same state don't rewrite the setting.
                    if (Settings.Secure.getInt(launcher.contentResolver, "launcher_state_type") != stateType) {
                        LogUtils.i(TAG, "saveState:$launcherState")
                        Settings.Secure.putInt(launcher.contentResolver, "launcher_state_type", stateType)
                    }
                } catch (th: Throwable) {
                    Settings.Secure.putInt(launcher.contentResolver, "launcher_state_type", stateType)
                    LogUtils.e(TAG, "saveState error:${th.message}")
                }
            }
        }
    }

    /**
     * Writes on the caller's thread through the application context and does not need a launcher.
     */
    fun saveThemeFlag(flag: Int) {
        LogUtils.i(TAG, "saveThemeFlag:$flag")
        Settings.Secure.putInt(
            LauncherApplication.getAppContext().getContentResolver(),
            "launcher_theme_flag",
            flag
        )
    }

    /**
     * Returns null for an empty map; otherwise returns one event with a hide entry per key.
     */
    private fun buildBadgeHideNotify(
        badgeTypes: Map<PackageUserKey, Int>
    ): JSONObject? {
        if (badgeTypes.isEmpty()) {
            return null
        }
        val dataArray = JSONArray()
        for ((packageUserKey, badgeType) in badgeTypes) {
            appendHideBadgeEntry(dataArray, packageUserKey, badgeType)
        }
        val notify = JSONObject()
        notify.put("event", "LAUNCHER_BADGE_CHANGE")
        notify.put("data", dataArray)
        return notify
    }

    private fun appendHideBadgeEntry(
        dataArray: JSONArray,
        packageUserKey: PackageUserKey,
        badgeType: Int,
    ) {
        val dataObject = JSONObject()
        dataObject.put(KEY_PKG, packageUserKey.mPackageName)
        dataObject.put(KEY_USER_ID, packageUserKey.mUser.identifier)
        // Type 2 is reported as 3, and every other type passes through, so 1 stays 1. The count is
        // always 0 and hasNotify is always false, whatever the real badge holds.
        val notifyType = if (badgeType == 2) {
            3
        } else {
            badgeType
        }
        dataObject.put(KEY_TYPE, notifyType)
        dataObject.put(KEY_NUM, 0)
        dataObject.put(KEY_HAS_NOTIFY, false)
        dataArray.put(dataObject)
    }

    @JvmStatic
    fun notifyBadgeHideBatchToCard(
        card: LauncherCardView,
        badgeTypes: Map<PackageUserKey, Int>,
    ) {
        if (badgeTypes.isEmpty()) {
            return
        }
        if (!card.needSameScreenData()) {
            return
        }
        val notify = buildBadgeHideNotify(badgeTypes) ?: return
        card.sendMessage(notify.toString())
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(TAG, "notifyBadgeHideBatchToCard: count=${badgeTypes.size}")
        }
    }

    /**
     * A null badge is ignored before anything else runs, including the assistant screen
     * notification. Otherwise a single-entry event is broadcast to every eligible suggest card.
     */
    fun notifyBadgeChange(packageUserKey: PackageUserKey, badgeInfo: OplusDotInfo?) {
        if (badgeInfo == null) {
            return
        }
        val launcher = getLauncher()
        // The assistant screen is notified only when the launcher accepts assist screen badge
        // changes, and only if notifyAssistantScreen's own version check passes.
        if (launcher != null && launcher.isAcceptNotifyAssistScreenBadgeChange) {
            notifyAssistantScreen(getLauncher())
        }
        val dataObject = JSONObject()
        dataObject.put(KEY_PKG, packageUserKey.mPackageName)
        dataObject.put(KEY_USER_ID, packageUserKey.mUser.identifier)
        dataObject.put(KEY_TYPE, badgeInfo.badgeType)
        dataObject.put(KEY_NUM, badgeInfo.numberCount)
        dataObject.put(KEY_HAS_NOTIFY, badgeInfo.hasNotificationKeyData())

        val notify = JSONObject()
        notify.put(
            "event",
            "LAUNCHER_BADGE_CHANGE"
        )
        val dataArray = JSONArray()
        dataArray.put(dataObject)
        notify.put("data", dataArray)

        sendBadgeChangeToSuggestCards(notify)
    }


    /**
     * Batch form of notifyBadgeChange: one event carries every change, so each card gets a single
     * message rather than one per app.
     */
    fun notifyBadgeChangeBatch(badgeChanges: ConcurrentHashMap<PackageUserKey, OplusDotInfo>) {
        if (badgeChanges.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyBadgeChangeBatch: no badge changes")
            }
            return
        }

        val startTime = System.currentTimeMillis()


        val launcher = getLauncher()
        if (launcher != null && launcher.isAcceptNotifyAssistScreenBadgeChange) {
            notifyAssistantScreen(launcher)
        }

        // Build JSON array for all badge changes
        val dataArray = JSONArray()
        // The copy is a snapshot, so the caller's map can keep changing while the JSON is built.
        val localBadgeChanges = ConcurrentHashMap(badgeChanges)
        for ((packageUserKey, badgeInfo) in localBadgeChanges) {
            if (badgeInfo == null) continue

            val dataObject = JSONObject()
            dataObject.put(KEY_PKG, packageUserKey.mPackageName)
            dataObject.put(KEY_USER_ID, packageUserKey.mUser.identifier)
            dataObject.put(KEY_TYPE, badgeInfo.badgeType)
            dataObject.put(KEY_NUM, badgeInfo.numberCount)
            dataObject.put(KEY_HAS_NOTIFY, badgeInfo.hasNotificationKeyData())
            dataArray.put(dataObject)
        }

        // Only send notification if there's actual data
        if (dataArray.length() == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyBadgeChangeBatch: no valid badge data")
            }
            return
        }

        // Build the notification JSON object
        val notify = JSONObject()
        notify.put("event", "LAUNCHER_BADGE_CHANGE")
        notify.put("data", dataArray)

        // Send to workspace cards
        val cellLayoutContainer = launcher?.workspace
        var sentCount = 0
        if (cellLayoutContainer != null) {
            val pageCount = cellLayoutContainer.childCount
            for (pageIndex in 0 until pageCount) {
                val page = cellLayoutContainer.getChildAt(pageIndex)
                if (page is CellLayout) {
                    // Only views that implement ICardView and report needSameScreenData receive
                    // the event; sentCount counts those sends for the summary log.
                    val suggestCardList = page.getAreaWidgets(2)
                    if (suggestCardList == null) {
                        continue
                    }
                    for (cardView in suggestCardList.filterIsInstance<ICardView>()) {
                        if (cardView.needSameScreenData()) {
                            cardView.sendMessage(notify.toString())
                            sentCount++
                        }
                    }
                }
            }
            // The logged cost covers building the JSON and sending it to every page's cards.
            val endTime = System.currentTimeMillis()

            // Final summary log
            LogUtils.i(
                TAG,
                "notifyBadgeChangeBatch: sent ${dataArray.length()} badge updates to $sentCount cards, cost ${endTime - startTime}ms"
            )
        } else {
            LogUtils.w(TAG, "notifyBadgeChangeBatch: workspace is null")
        }
    }

    /**
     * Same page walk as notifyBadgeChangeBatch but without counting or logging; a null launcher or
     * workspace sends nothing.
     */
    private fun sendBadgeChangeToSuggestCards(notify: JSONObject) {
        val launcher = getLauncher()
        val workspace = launcher?.workspace ?: return
        val pageCount = workspace.childCount

        for (i in 0 until pageCount) {
            val child = workspace.getChildAt(i)
            if (child is CellLayout) {
                val suggestWidgets =
                    child.getAreaWidgets(2)
                if (suggestWidgets != null) {
                    for (view in suggestWidgets.filterIsInstance<ICardView>()) {
                        if (view.needSameScreenData()) {
                            view.sendMessage(notify.toString())
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun notifyAssistantScreen(context: Context?) {
        val highVersion = 1
        val support =
            LauncherUtil.getAppTargetMetaData(
                context,
                "com.coloros.assistantscreen",
                "com.coloros.assistantscreen.support.app_badge_anim"
            )
        if (support != highVersion) {
            LogUtils.d(
                TAG,
                "notifyAssistantScreen assistant not support app badge anima"
            )
            return
        }
        val contentResolver = context?.getContentResolver()
        contentResolver?.notifyChange(OplusFavoritesProvider.AUTHORITY_URI_BADGE, null)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyAssistantScreen : ${com.oplus.wrapper.os.Debug.getCallers(3)}")
        }
    }

    /**
     * Passing a CommonCardView straight to notifyBadgeHideBatchToCard compiles, so it is a
     * LauncherCardView, and the same empty-map and needSameScreenData checks apply.
     */
    @JvmStatic
    fun notifyBadgeHideBatchToSuggestCard(
        card: CommonCardView,
        badgeTypes: Map<PackageUserKey, Int>,
    ) {
        notifyBadgeHideBatchToCard(card, badgeTypes)
    }
}
