/*
 * Keeps the taskbar compatibility toast settings and the compatible app list in memory and
 * persists them. getLocalVersion restores the settings from a JSON string in SharedPreferences and
 * the list from the Room database, then returns the stored version. updateCustomConfigData applies
 * a freshly parsed XML config, gives each app the per-app display limit, then writes the settings
 * and the list back. Field writes on mToastMessage are done under mLock, while mCompatibleList is
 * a copy-on-write list that both loaders replace by clearing and refilling.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter

import android.content.Context
import android.content.SharedPreferences
import com.android.launcher3.popup.taskbarcompatiblefilter.entity.CompatibleAppInfo
import com.android.launcher3.popup.taskbarcompatiblefilter.entity.ToastMessage
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object TaskbarCompatibleToastManager : RusBaseXmlType2ConfigManager() {
    private const val TAG = "TaskbarCompatibleToastManager"
    private const val STRING_ARRAY_NAME_COMPONENT_NAME = "component_name"
    private const val STRING_TAG_COMPONENT_INFO = "ComponentInfo"
    private const val CONFIG_NAME_TOTAL_DISPLAY_TIMES = "total_display_times"
    private const val CONFIG_NAME_DISPLAY_TIME_INTERVAL = "display_time_interval"
    private const val CONFIG_NAME_MAX_DISPLAY_TIMES_ONE_DAY = "max_display_times_one_day"
    private const val CONFIG_NAME_DELAY_DISPLAY_SECOND = "delay_display_second"
    private const val CONFIG_NAME_SINGLE_APP_TOTAL_DISPLAY_TIMES = "single_app_total_display_times"
    /**
     * Between clear() and addAll() a concurrent reader can briefly see an empty list.
     */
    val mCompatibleList = CopyOnWriteArrayList<CompatibleAppInfo>()
    @Volatile
    var mToastMessage = ToastMessage()
    private var mLock = Any()
    private const val TOAST_MESSAGE = "toast_message"
    private const val TOAST_MESSAGE_SP = "toast_message_sp"
    override fun getLocalFileConfigName(): String {
        return "./src_oplus/com/android/launcher3/popup/taskbarcompatiblefilter/app_launcher_taskbar_compatible_toast_label_local.xml"
    }

    // Restores the cached toast settings and compatible app list; falls back to defaults when either is missing.
    override fun getLocalVersion(context: Context): Int {
        val toastMessage = getToastMessage(context)
        val runCatching = kotlin.runCatching {
            CompatibleAppsDB.getInstance(context)?.compatibleAppsDao?.queryAll()
        }
        runCatching.exceptionOrNull()?.let {
            LogUtils.e(TAG, "loadNewCompatibleList query error: ${it.message}")
        }
        val compatibleAppInfo = runCatching.getOrNull()
        // An empty table, a failed query, or missing or unparsable preferences all reset the
        // settings to a fresh ToastMessage. In that case mCompatibleList keeps whatever it already
        // held.
        if (compatibleAppInfo == null || compatibleAppInfo.size <= 0 || toastMessage == null) {
            synchronized(mLock) {
                mToastMessage = ToastMessage()
            }
        } else {
            mCompatibleList.clear()
            mCompatibleList.addAll(compatibleAppInfo)
            synchronized(mLock) {
                mToastMessage.copyFrom(toastMessage)
            }
        }
        LogUtils.d(
            TAG,
            "getLocalVersion: initToastMessage:${mToastMessage}, " +
                    "initCompatibleList:${Arrays.toString(mCompatibleList.toTypedArray())}"
        )
        // In the reset branch this is the default version of a new ToastMessage.
        return mToastMessage.version
    }

    /**
     * Returns null when the key was never written or when Gson cannot parse the stored string.
     */
    fun getToastMessage(context: Context) : ToastMessage? {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(TOAST_MESSAGE_SP, Context.MODE_PRIVATE)
        val jsonString = sharedPreferences.getString(TOAST_MESSAGE, null)
        LogUtils.d(TAG, "getToastMessage: jsonString = $jsonString")
        if (jsonString == null) return null
        try {
            return Gson().fromJson(jsonString, ToastMessage::class.java)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getToastMessage: e = ", e)
            return null
        }
    }

    fun setToastMessage(context: Context, toastMessage: ToastMessage) {
        val jsonString = Gson().toJson(toastMessage)
        LogUtils.d(TAG, "setToastMessage: jsonString = $jsonString")
        // commit() writes synchronously, so the caller blocks until the preference file is saved.
        context.getSharedPreferences(TOAST_MESSAGE_SP, Context.MODE_PRIVATE)
            .edit()
            .putString(TOAST_MESSAGE, jsonString)
            .commit()
    }


    override fun getRusRomConfigName() = "app_launcher_taskbar_compatible_toast"

    override fun supportRus() = true

    override fun updateCustomConfigData(
        context: Context,
        currentVersion: Int?,
        parsedRusConfig: RusBaseXmlType2ConfigManager.RusXml2Config
    ) {
        val newSelectApps = ArrayList<CompatibleAppInfo>()
        // Only the first array named component_name is used. Any later arrays with that name are
        // ignored.
        var resultAppArr = parsedRusConfig.itemArrays.firstOrNull {
            it.name == STRING_ARRAY_NAME_COMPONENT_NAME
        }
        resultAppArr?.list?.forEach { itemInfo ->
            if (itemInfo.tag == STRING_TAG_COMPONENT_INFO && itemInfo.name1.isNotEmpty()) {
                val newInfo = CompatibleAppInfo(itemInfo.name1, itemInfo.name2, 0,  UUID.randomUUID().toString())
                newSelectApps.add(newInfo)
            }
        }
        synchronized(mLock) {
            // A null currentVersion keeps the previous version.
            currentVersion?.let {
                mToastMessage.version = it
            }
            // Settings missing from the config keep their previous values, and unknown tags are
            // ignored. A non-numeric value makes toInt() throw, which ends the update before
            // anything is persisted.
            parsedRusConfig.configList.forEach { configInfo ->
                when (configInfo.tag) {
                    CONFIG_NAME_TOTAL_DISPLAY_TIMES -> mToastMessage.totalDisplayTimes = configInfo.value.toInt()
                    CONFIG_NAME_DISPLAY_TIME_INTERVAL -> mToastMessage.displayTimeInterval = configInfo.value.toInt()
                    CONFIG_NAME_MAX_DISPLAY_TIMES_ONE_DAY -> {
                        mToastMessage.maxDTOneDay = configInfo.value.toInt()
                        // Setting the daily maximum also refills the remaining daily count. For
                        // example, a maximum of 3 gives 3 remaining.
                        mToastMessage.remainderDTOneDay = mToastMessage.maxDTOneDay
                    }
                    CONFIG_NAME_DELAY_DISPLAY_SECOND -> mToastMessage.delayDisplaySecond = configInfo.value.toInt()
                    CONFIG_NAME_SINGLE_APP_TOTAL_DISPLAY_TIMES -> mToastMessage.singleAppTotalDisplayTimes = configInfo.value.toInt()
                }
            }
        }
        // This runs after the config loop, so it uses the newly parsed per-app limit. For example,
        // a value of 2 gives every app 2 displays.
        newSelectApps.forEach {
            it.selfDisplayTimes = mToastMessage.singleAppTotalDisplayTimes
        }
        mCompatibleList.clear()
        mCompatibleList.addAll(newSelectApps)

        LogUtils.d(
            TAG,
            "updateCustomConfigData: updatedToastMessage:${mToastMessage}, " +
                    "updatedCompatibleList:${Arrays.toString(mCompatibleList.toTypedArray())}"
        )
        // The database calls here are not wrapped in runCatching as they are in getLocalVersion,
        // so a DAO exception propagates to the caller.
        setToastMessage(context, mToastMessage)
        CompatibleAppsDB.getInstance(context)?.compatibleAppsDao?.updateAllApps(mCompatibleList)
        // This re-query only feeds the log line below.
        val queryResult = CompatibleAppsDB.getInstance(context)?.compatibleAppsDao?.queryAll()
        LogUtils.d(TAG, "updateCustomConfigData: queryAll result:$queryResult" )
    }
}
