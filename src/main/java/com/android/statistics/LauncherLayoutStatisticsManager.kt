/*
 * Collects launcher usage counters in the launcher shared preferences and reports them as
 * statistics events when the daily callback fires. The increase methods bump int counters, some
 * stored under composite keys such as "pkg-menu". They also keep delimited index strings that list
 * which composite keys exist, or hold the counts inline. The stat methods read those values, wrap
 * each result in a small string map and pass it to StatisticsHelper.onEvent. onDailyStatsUpdated
 * runs every stat method and then resetDataAfterDailyStats, which uses the index strings to delete
 * the composite counters before it empties the indexes.
 */
package com.android.statistics

import android.content.Context
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.model.data.FolderInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener

/**
 * Singleton, reached through INSTANCE because the constructor is private; as a StatsDailyListener
 * it receives the daily callback that drives reporting and reset.
 */
class LauncherLayoutStatisticsManager private constructor() : StatsDailyListener {

    /**
     * Application context, used for every preference read and write, so the long-lived singleton
     * holds no shorter-lived context.
     */
    private val mContext: Context = LauncherApplication.getAppContext()

    /**
     * Every event goes through onEvent with false as the third argument.
     */
    private val mStatistics: StatisticsHelper = StatisticsHelper.getInstance(mContext)

    /**
     * Order matters: each stat method reads counters before resetDataAfterDailyStats clears them
     * at the end, and moving the reset earlier would report zeros and empty strings. statClickApp
     * and statDeleteQuick may send nothing when they have no data; every other stat method sends
     * an event even if its values are zero or empty.
     */
    override fun onDailyStatsUpdated() {
        statClickApp()
        statClickFolder()
        statDeleteFolder()
        statDeleteQuick()
        statClickAppMenuInfo()
        statRightSlideToAssistant()
        statRestoreClickCountAndState()
        statLauncherSettingStatus()
        statTwoFingerClearCount()
        resetDataAfterDailyStats()
    }

    // Restore entries are stored as "packageName-clickCount-successCount-failedCount"
    private fun createInitialKey(packageName: String, operation: RestoreOperation): String {
        // Exactly one of the three counts starts at 1; for example, FAILED for package "a.b"
        // yields "a.b-0-0-1".
        val (clickCount, successCount, failedCount) = when (operation) {
            RestoreOperation.CLICK -> Triple(1, 0, 0)
            RestoreOperation.SUCCESS -> Triple(0, 1, 0)
            RestoreOperation.FAILED -> Triple(0, 0, 1)
        }
        return "$packageName-$clickCount-$successCount-$failedCount"
    }

    /**
     * Builds a fixed-order summary of the four span counters, each 0 when absent; for example, two
     * 1x1 deletions and one 2x2 deletion give "1*1-2,1*2-0,2*1-0,2*2-1".
     */
    private fun getDeleteFolderInfo(): String {
        val spanX1Y1 = LauncherSharedPrefs.getInt(mContext, KEY_DELETE_FOLDER_1X1, DEFAULT_NO_ADD)
        val spanX1Y2 = LauncherSharedPrefs.getInt(mContext, KEY_DELETE_FOLDER_1X2, DEFAULT_NO_ADD)
        val spanX2Y1 = LauncherSharedPrefs.getInt(mContext, KEY_DELETE_FOLDER_2X1, DEFAULT_NO_ADD)
        val spanX2Y2 = LauncherSharedPrefs.getInt(mContext, KEY_DELETE_FOLDER_2X2, DEFAULT_NO_ADD)
        return "1*1-" + spanX1Y1 + ",1*2-" + spanX1Y2 + ",2*1-" + spanX2Y1 + ",2*2-" + spanX2Y2
    }

    /**
     * Sends the whole semicolon-separated restore string unchanged, and still sends an event with
     * an empty value when no restore was recorded.
     */
    private fun statRestoreClickCountAndState() {
        val clickAppRestoreNames = LauncherSharedPrefs.getString(mContext, KEY_CLICK_APP_RESTORE_NAMES, "")
        val map = HashMap<String, String>()
        map[KEY_RESTORE_COUNT] = clickAppRestoreNames!!
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "statRestoreClickCountAndState: $map")
        }
        mStatistics.onEvent(EVENT_ARCHIVED_APP_RESTORE_RESULT, map, false)
    }

    /**
     * Reports the counter kept by increaseTwoFingerClearCount, as "0" when it was never increased.
     */
    private fun statTwoFingerClearCount() {
        val twoFingerClearCount = LauncherSharedPrefs.getInt(mContext, KEY_TWO_FINGER_CLEAR, DEFAULT_NO_ADD)
        val map = HashMap<String, String>()
        map[KEY_TWO_FINGER_CLEAR_COUNT] = twoFingerClearCount.toString()
        LogUtils.d(TAG, "statTwoFingerClearCount: $map")
        mStatistics.onEvent(EVENT_TWO_FINGER_CLEAR, map, false)
    }

    private fun updateExistingKey(
        existingKeys: String,
        packageName: String,
        operation: RestoreOperation
    ): String {
        // Empty segments are dropped, and an entry matches when its text before the first "-"
        // equals the package name.
        val entries = existingKeys.split(";").filter { it.isNotEmpty() }.toMutableList()
        val existingIndex = entries.indexOfFirst { it.split("-")[0] == packageName }
        // A new package is appended to the raw existingKeys string, not to the filtered list; for
        // example, "a-1-0-0;b-0-1-0" plus CLICK for c gives "a-1-0-0;b-0-1-0;c-1-0-0".
        return if (existingIndex == -1) {
            "$existingKeys;${createInitialKey(packageName, operation)}"
        } else {
            // Expects the four fields name-click-success-failed. A non-numeric count makes toInt
            // throw NumberFormatException, which leaves updateRestoreCount before it writes
            // anything.
            val parts = entries[existingIndex].split("-")
            val (clickCount, successCount, failedCount) = when (operation) {
                RestoreOperation.CLICK -> Triple(parts[1].toInt() + 1, parts[2].toInt(), parts[3].toInt())
                RestoreOperation.SUCCESS -> Triple(parts[1].toInt(), parts[2].toInt() + 1, parts[3].toInt())
                RestoreOperation.FAILED -> Triple(parts[1].toInt(), parts[2].toInt(), parts[3].toInt() + 1)
            }
            // Only the matched entry changes, and the list is joined again with ";"; for example,
            // "a-1-0-0;b-0-1-0" with SUCCESS for b becomes "a-1-0-0;b-0-2-0".
            entries[existingIndex] = "${parts[0]}-$clickCount-$successCount-$failedCount"
            entries.joinToString(";")
        }
    }

    /**
     * Read-modify-write of the single restore string. Each call changes one count for one package,
     * and the updated string is stored back in full.
     */
    private fun updateRestoreCount(packageName: String, operation: RestoreOperation) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "==updateRestoreCount packageName:$packageName, operation:$operation")
        }
        // Logging runs before this check, so calls with an empty name are still logged but change
        // nothing.
        if (TextUtils.isEmpty(packageName)) return

        val existingKeys = LauncherSharedPrefs.getString(mContext, KEY_CLICK_APP_RESTORE_NAMES, "")
        val updatedKeys = if (TextUtils.isEmpty(existingKeys)) {
            createInitialKey(packageName, operation)
        } else {
            updateExistingKey(existingKeys, packageName, operation)
        }

        LauncherSharedPrefs.putString(mContext, KEY_CLICK_APP_RESTORE_NAMES, updatedKeys)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateRestoreCount updatedKeys:" + updatedKeys)
        }
    }

    companion object {
        /**
         * SYNCHRONIZED lazy creates the instance on first access, and all callers, even concurrent
         * first ones, get the same object.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LauncherLayoutStatisticsManager()
        }

        const val TAG = "LauncherLayoutStatisticsManager"

        /**
         * Used as the preference key for the app-click string and as the map key in the click_app
         * and click_appMenu_info events.
         */
        const val KEY_CLICK_APP_INFO = "key_click_app_info"
        const val KEY_CLICK_APP_MENU_COUNT = "key_click_app_info"
        const val KEY_CLICK_FOLDER_COUNT = "key_click_folder_count"
        const val KEY_CLICK_FOLDER_APP_NAME_COUNT = "key_click_folder_app_name_count"
        /**
         * Holds the "key-count" list that increaseClickAppInFolderInfo builds and statClickFolder
         * reports.
         */
        const val KEY_CLICK_FOLDER_APP_INFO = "key_click_folder_info"

        /**
         * One int counter per folder span, written by increaseDeleteFolderCount, read by
         * getDeleteFolderInfo and zeroed at reset.
         */
        const val KEY_DELETE_FOLDER_1X1 = "key_delete_folder_1x1"
        const val KEY_DELETE_FOLDER_2X1 = "key_delete_folder_2x1"
        const val KEY_DELETE_FOLDER_1X2 = "key_delete_folder_1x2"
        const val KEY_DELETE_FOLDER_2X2 = "key_delete_folder_2x2"

        const val KEY_DELETE_QUICK = "key_delete_quick"
        const val KEY_DELETE_FOLDER = "key_delete_folder"
        const val KEY_RIGHT_SLIDE_TO_ASSIANT_COUNT = "right_slide_to_ass"

        const val KEY_CALL_APP_MENU_PAKAGENAMES = "key_call_app_menu_pakagenames"

        const val KEY_CLICK_APP_MENU_NAMES = "key_click_app_menu_names"

        /**
         * Semicolon-separated "package-click-success-failed" entries, kept by updateRestoreCount.
         */
        const val KEY_CLICK_APP_RESTORE_NAMES = "key_click_app_restore_names"

        const val KEY_TWO_FINGER_CLEAR = "key_two_finger_clear"

        /**
         * Comma-separated index of the composite delete-shortcut keys; each listed key is also its
         * own int preference holding a count.
         */
        const val KEY_DELETE_QUICK_KEYS = "key_delete_quick_keys"

        /**
         * Map keys for the setting-status and two-finger-clear events, separate from the
         * preference keys above.
         */
        const val KEY_TWO_FINGER_CLEAR_STATUS = "two_finger_clear"
        const val KEY_TWO_FINGER_CLEAR_COUNT = "cnt"

        const val KEY_ENTRANCE_TYPE = "key_entrance_type"
        const val EVENT_CLICK_APP = "click_app"
        const val EVENT_CLICK_FOLDER = "click_folder"
        const val EVENT_DELETE_FOLDER = "detele_folder"
        const val EVENT_DELETE_QUICK = "detele_quick"
        const val EVENT_RIGHT_SLIDE_TO_ASSIANT = "right_slide_to_assiant"
        const val EVENT_CLICK_APPMENU_INFO = "click_appMenu_info"
        const val EVENT_ARCHIVED_APP_RESTORE_RESULT = "archived_app_restore_result"

        const val EVENT_TWO_FINGER_CLEAR = "two_finger_clear"
        const val EVENT_LAUNCHER_SETTING_STATUS = "launcher_setting_status"

        const val KEY_RESTORE_COUNT = "event_restore_cnt"

        /**
         * A value passed as menu to increaseClickMenuCount becomes the second field of the
         * "packageName-menu" counter key, so each value gets its own counter per package.
         */
        const val MENU_TYPE_SHARE = "1"
        const val MENU_TYPE_EDIT = "2"
        const val MENU_TYPE_SHORTCUT = "3"
        const val MENU_TYPE_UNINSTALL = "4"
        const val MENU_TYPE_PRIC_LOCK = "5"
        const val MENU_TYPE_RESTORE_APP = "8"

        const val MENU_TYPE_CLEAR_BADGE = "7"

        /**
         * Passed as removeType, this becomes the last field of the composite key built in
         * increaseDeleteQuick.
         */
        const val TYPE_EDIT_DELETE_SHORTCUT = "0"

        const val TYPE_LONGCLICK_DELETE_SHORTCUT = "1"

        /**
         * DEFAULT_ADD is the step for each recorded action; DEFAULT_NO_ADD is the default for
         * absent counters and the value written at reset.
         */
        const val DEFAULT_ADD = 1
        const val DEFAULT_NO_ADD = 0

        /**
         * Positions within an entry after it is split on "-".
         */
        const val KEY_FIRST_INDEX = 0
        const val KEY_SECOND_INDEX = 1
        const val KEY_THIRD_INDEX = 2
        const val KEY_FOURTH_INDEX = 3

        // Appends "packageName-cloneFlag-1", where cloneFlag is "0" for a clone app
        private fun appendNewItem(
            packageName: String,
            isCloneApp: Boolean,
            sb: StringBuilder
        ) {
            // The trailing "1" is the starting click count, which increaseClickInfo later reads at
            // KEY_THIRD_INDEX; a non-clone "p" gives "p-1-1".
            sb.append(packageName).append("-").append(if (isCloneApp) "0" else "1").append("-")
                .append("1")
        }

        /**
         * Selects which of the three counts in a restore entry is created or increased.
         */
        enum class RestoreOperation {
            CLICK, SUCCESS, FAILED
        }
    }

    /**
     * The three restore entry points differ only in which operation they pass to
     * updateRestoreCount.
     */
    fun increaseClickRestoreCount(packageName: String) {
        updateRestoreCount(packageName, RestoreOperation.CLICK)
    }
    fun increaseClickRestoreFailedCount(packageName: String) {
        updateRestoreCount(packageName, RestoreOperation.FAILED)
    }
    fun increaseClickRestoreSuccessCount(packageName: String) {
        updateRestoreCount(packageName, RestoreOperation.SUCCESS)
    }
    /**
     * Increments the "<package>-callCnt" counter on every call, but adds the package to the
     * comma-separated list only the first time it is seen.
     */
    fun increaseCallMenuCount(packageName: String) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        increaseCount("$packageName-callCnt")
        val packageNames = LauncherSharedPrefs.getString(mContext, KEY_CALL_APP_MENU_PAKAGENAMES, "")
        val sb = StringBuilder()
        if (TextUtils.isEmpty(packageNames)) {
            sb.append(packageName)
            LauncherSharedPrefs.putString(mContext, KEY_CALL_APP_MENU_PAKAGENAMES, sb.toString())
        } else {
            // dropLastWhile removes trailing empty pieces, so "a,b," gives [a, b]; a string made
            // only of commas gives an empty list, and then nothing is appended.
            val list = packageNames.split(",").dropLastWhile { it.isEmpty() }

            if (list.isNotEmpty() && !list.contains(packageName)) {
                sb.append("$packageNames,$packageName")
                LauncherSharedPrefs.putString(
                    mContext, KEY_CALL_APP_MENU_PAKAGENAMES, sb.toString()
                )

            }
        }
        // sb stays empty when the package was already listed, so the log then shows no names.
        LogUtils.d(
            TAG, "increaseCallMenuCount packageNames:$sb"
        )
    }
    /**
     * Counts clicks under "package-menu" and records that key once in KEY_CLICK_APP_MENU_NAMES;
     * getAppMenuInfo later pairs these keys with the call counts.
     */
    fun increaseClickMenuCount(packageName: String, menu: String) {
        LogUtils.d(TAG, "==increaseClickMenuCount packageName:$packageName menu:$menu")
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(menu)) {
            return
        }

        val keyItem = "$packageName-$menu"
        increaseCount(keyItem)

        val keys = LauncherSharedPrefs.getString(mContext, KEY_CLICK_APP_MENU_NAMES, "")
        if (TextUtils.isEmpty(keys)) {
            LauncherSharedPrefs.putString(mContext, KEY_CLICK_APP_MENU_NAMES, keyItem)
        } else {
            val list = keys.split(",").dropLastWhile { it.isEmpty() }
            if (list.isNotEmpty() && !list.contains(keyItem)) {
                LauncherSharedPrefs.putString(mContext, KEY_CLICK_APP_MENU_NAMES, "$keys,$keyItem")
            }
        }
        // The log message calls getAppMenuInfo, which rereads both lists and every related counter
        // on each click.
        LogUtils.d(
            TAG,
            "increaseClickMenuCount keyList:$keys,$keyItem, info:${getAppMenuInfo()}"
        )
    }

    /**
     * Rebuilds the whole "pkg-cloneFlag-count" list for each click. For example, "a-1-2,b-0-1"
     * with a click on a becomes "a-1-3,b-0-1", and a click on a new non-clone c gives
     * "a-1-2,b-0-1,c-1-1". Matching uses the package only, so the clone flag of an existing entry
     * is kept and isCloneApp matters only for new entries.
     */
    fun increaseClickInfo(packageName: String, isCloneApp: Boolean) {
        val appPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val editor = appPrefs.edit()
        val saveInfo = appPrefs.getString(KEY_CLICK_APP_INFO, "")!!
        LogUtils.d(TAG, "累加前的 clickAppInfo:$saveInfo")
        val sb = StringBuilder()

        if (TextUtils.isEmpty(saveInfo)) {
            appendNewItem(packageName, isCloneApp, sb)
            LogUtils.d(TAG, "==increaseClickInfo packageName:$packageName，value:$sb,isCloneApp：$isCloneApp")
            editor.putString(KEY_CLICK_APP_INFO, sb.toString())
            // apply writes asynchronously; the method returns early because there is nothing to
            // merge.
            editor.apply()
            return
        }

        val temp = saveInfo.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var isExistPackageName = false
        for (index in temp.indices) {
            LogUtils.d(TAG, "--clickAppIn:" + temp[index])
            val info = temp[index].split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            // An empty middle segment, as in "a-1-2,,b-0-1", has no fields and is skipped, so the
            // rebuilt string loses it.
            if (info.size == 0) {
                continue
            }
            // Copies the package and clone flag unchanged. An entry with fewer than three fields
            // makes the index access throw.
            sb.append(info[KEY_FIRST_INDEX]).append("-").append(info[KEY_SECOND_INDEX]).append("-")
            if (TextUtils.equals(packageName, info[KEY_FIRST_INDEX])) {
                sb.append(info[KEY_THIRD_INDEX].toInt() + 1)
                isExistPackageName = true
            } else {
                sb.append(info[KEY_THIRD_INDEX])
            }
            // Puts commas between entries but none after the last, so the new-item step below adds
            // its own separator.
            if (index + 1 < temp.size) {
                sb.append(",")
            }
        }

        if (!isExistPackageName) {
            if (!sb.toString().endsWith(",")) {
                sb.append(",")
            }
            appendNewItem(packageName, isCloneApp, sb)
        }
        LogUtils.d(TAG, "increaseClickInfo packageName:$packageName，value:$sb")
        editor.putString(KEY_CLICK_APP_INFO, sb.toString())
        editor.apply()
    }

    /**
     * Same merge scheme as increaseClickInfo, but with two fields "key-count"; for example,
     * "x-2,y-1" with key y becomes "x-2,y-2", and a new key z appends ",z-1".
     */
    fun increaseClickAppInFolderInfo(key: String) {
        val appPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val editor = appPrefs.edit()
        val clickFolderInfo = appPrefs.getString(KEY_CLICK_FOLDER_APP_INFO, "")!!
        LogUtils.d(TAG, "==increaseClickFolderInfo clickFolderInfo:$clickFolderInfo")
        val sb = StringBuilder()

        if (TextUtils.isEmpty(clickFolderInfo)) {
            sb.append(key).append("-1")
            LogUtils.d(TAG, "==increaseClickFolderInfo key:$key,value:$sb")
            editor.putString(KEY_CLICK_FOLDER_APP_INFO, sb.toString())
            editor.apply()
            return
        }
        val temp = clickFolderInfo.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var isExistPackageName = false
        for (index in temp.indices) {
            val info = temp[index].split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (info.size == 0) {
                continue
            }
            sb.append(info[KEY_FIRST_INDEX]).append("-")
            if (TextUtils.equals(key, info[KEY_FIRST_INDEX])) {
                sb.append(info[KEY_SECOND_INDEX].toInt() + 1)
                isExistPackageName = true
            } else {
                sb.append(info[KEY_SECOND_INDEX])
            }
            if (index + 1 < temp.size) {
                sb.append(",")
            }
        }
        if (!isExistPackageName) {
            if (!sb.toString().endsWith(",")) {
                sb.append(",")
            }
            sb.append(key).append("-1")
        }
        LogUtils.d(TAG, "increaseClickFolderInfo key:$key" + "value:" + sb)
        editor.putString(KEY_CLICK_FOLDER_APP_INFO, sb.toString())
        editor.apply()
    }

    /**
     * Reads the int (0 when absent), adds 1 and applies. Composite keys built by the other methods
     * share this preferences file with the fixed keys.
     */
    fun increaseCount(key: String) {
        val appPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val count = appPrefs.getInt(key, DEFAULT_NO_ADD)
        val editor = appPrefs.edit()
        editor.putInt(key, count + DEFAULT_ADD)
        LogUtils.d(TAG, "==increaseCount  key:$key，count+1：${count + DEFAULT_ADD}")
        editor.apply()
    }

    /**
     * Builds "package-shortcutName-removeType", for example "p-Scan-1", and counts every deletion.
     * The key is added to the index list only on its first occurrence, and a null or empty package
     * records nothing.
     */
    fun increaseDeleteQuick(packageName: String?, shortcutName: String, removeType: String) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        val key = "$packageName-$shortcutName-$removeType"
        increaseCount(key)

        val keys = LauncherSharedPrefs.getString(mContext, KEY_DELETE_QUICK_KEYS, "")
        // An empty stored string yields an empty list, so the first key is never found as a
        // duplicate.
        val list = keys.split(",").dropLastWhile { it.isEmpty() }

        if (list.contains(key)) {
            LogUtils.d(TAG, "increaseDeleteQuick: list.contains(key) key: $key,keys: $keys")
            return
        }

        if (TextUtils.isEmpty(keys)) {
            LauncherSharedPrefs.putString(mContext, KEY_DELETE_QUICK_KEYS, key)
        } else {
            LauncherSharedPrefs.putString(mContext, KEY_DELETE_QUICK_KEYS, "$keys,$key")
        }
        LogUtils.d(
            TAG, "increaseDeleteQuick " +
                    "packageName: $packageName, shortcutName:$shortcutName,key: $key,keys: $keys,removeType:$removeType"
        )
    }

    /**
     * Only folders whose create type is not SYS are counted, under the counter that matches their
     * span.
     */
    fun increaseDeleteFolderCount(folderInfo: FolderInfo) {
        val createType = folderInfo.mCreateType
        if (createType == FolderInfo.CreateType.SYS) {
            LogUtils.d(
                TAG,
                "folderInfo is not self build folder，return. folderInfo.mCreateType:$createType"
            )
            return
        }

        // Any span other than 1x2, 2x1 or 2x2 falls back to the 1x1 counter.
        var countKey = KEY_DELETE_FOLDER_1X1
        if (folderInfo.spanX == 1 && folderInfo.spanY == 1) {
            countKey = KEY_DELETE_FOLDER_1X1
        } else if (folderInfo.spanX == 1 && folderInfo.spanY == 2) {
            countKey = KEY_DELETE_FOLDER_1X2
        } else if (folderInfo.spanX == 2 && folderInfo.spanY == 1) {
            countKey = KEY_DELETE_FOLDER_2X1
        } else if (folderInfo.spanX == 2 && folderInfo.spanY == 2) {
            countKey = KEY_DELETE_FOLDER_2X2
        }

        LogUtils.d(TAG, "==increaseDeleteFolderCount  folderInfo.mCreateType:" + folderInfo.mCreateType)
        val appPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val editor = appPrefs.edit()
        // Same read-plus-one write as increaseCount, done inline for the selected span key.
        val count = appPrefs.getInt(countKey, DEFAULT_NO_ADD) + DEFAULT_ADD
        editor.putInt(countKey, count)
        LogUtils.d(TAG, "==increaseDeleteFolderCount  count + 1:$count,key:$countKey")
        editor.apply()
    }

    /**
     * For each package with a call count, writes "package-callCount-" followed by its clicked
     * menus as "menu|count", joined by "_", and ends with ",". For example, package a with 3 calls
     * and menu keys "a-1" (2 clicks) and "a-4" (1 click) gives "a-3-1|2_4|1,"; a package with no
     * menu clicks gives "a-3-,".
     */
    private fun getAppMenuInfo(): String {
        val sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val callMenuNames = sharedPreferences.getString(
            KEY_CALL_APP_MENU_PAKAGENAMES, ""
        )

        val saveMenuNames = sharedPreferences.getString(KEY_CLICK_APP_MENU_NAMES, "")

        val packageNames = callMenuNames.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        val packageMenuNames = saveMenuNames.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        val sb = StringBuilder()

        for (packageName in packageNames) {
            LogUtils.d(TAG, "statClickAppMenuInfo name:$packageName")

            val callCount = sharedPreferences.getInt("$packageName-callCnt", 0)

            sb.append(packageName).append("-").append(callCount).append("-")

            for (packageMenu in packageMenuNames) {
                LogUtils.d(TAG, "statClickAppMenuInfo packageMenuName:$packageMenu")
                if (packageMenu.startsWith(packageName)) {
                    val type = sharedPreferences.getInt(packageMenu, 0)

                    // The second "-" field of a "package-menu" key is the menu value.
                    val menuInfo = packageMenu.split("-").dropLastWhile { it.isEmpty() }
                        .toTypedArray()[KEY_SECOND_INDEX]

                    // The first menu after the "callCount-" part is appended directly, and later
                    // ones get a "_" separator.
                    if (sb.toString().endsWith("-")) {
                        sb.append(menuInfo).append("|").append(type)
                    } else {
                        sb.append("_").append(menuInfo).append("|").append(type)
                    }
                }
            }
            sb.append(",")
        }
        LogUtils.d(TAG, "statClickAppMenuInfo result:$sb")
        return sb.toString()
    }

    /**
     * Sends the menu summary even when it is empty.
     */
    fun statClickAppMenuInfo() {
        val appMenuInfo = getAppMenuInfo()
        val map = HashMap<String, String>()
        map[KEY_CLICK_APP_INFO] = appMenuInfo
        LogUtils.d(TAG, "statClickApp: $map")
        mStatistics.onEvent(EVENT_CLICK_APPMENU_INFO, map, false)
    }

    /**
     * Sends "key-count," for each listed delete-shortcut key, for example "p-Scan-1-2,", and sends
     * no event when the list is empty.
     */
    fun statDeleteQuick() {
        val keys = LauncherSharedPrefs.getString(mContext, KEY_DELETE_QUICK_KEYS, "")
        val keyArray = keys.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        if (keyArray.isNullOrEmpty()) {
            LogUtils.d(TAG, "statDeleteQuick: Arrays.isNullOrEmpty(keyArray)")
            return
        }

        val sb = StringBuilder()
        for (key in keyArray) {
            val click = LauncherSharedPrefs.getInt(mContext, key, 0)
            sb.append(key).append("-").append(click).append(",")
        }

        val map = HashMap<String, String>()
        map[KEY_DELETE_QUICK] = sb.toString()
        LogUtils.d(TAG, "statDeleteQuick: $map")
        mStatistics.onEvent(EVENT_DELETE_QUICK, map, false)
    }

    /**
     * Always sends the four span counts, including when all of them are zero.
     */
    fun statDeleteFolder() {
        val deleteFolderInfo = getDeleteFolderInfo()
        val map = HashMap<String, String>()
        map[KEY_DELETE_FOLDER] = deleteFolderInfo
        LogUtils.d(TAG, "statDeleteFolder: $map")
        mStatistics.onEvent(EVENT_DELETE_FOLDER, map, false)
    }

    /**
     * Sends the folder click total and the per-key folder string under two separate map keys.
     */
    fun statClickFolder() {
        val clickFolderCount = LauncherSharedPrefs.getInt(mContext, KEY_CLICK_FOLDER_COUNT, 0)
        val clickFolderAppNameCount = LauncherSharedPrefs.getString(mContext, KEY_CLICK_FOLDER_APP_INFO, "")
        val map = HashMap<String, String>()
        map[KEY_CLICK_FOLDER_COUNT] = clickFolderCount.toString()
        map[KEY_CLICK_FOLDER_APP_NAME_COUNT] = clickFolderAppNameCount!!
        LogUtils.d(TAG, "statClickFolder: $map")
        mStatistics.onEvent(EVENT_CLICK_FOLDER, map, false)
    }


    /**
     * When no app click was recorded, returns without sending an event.
     */
    fun statClickApp() {
        val clickAppInfo = LauncherSharedPrefs.getString(mContext, KEY_CLICK_APP_INFO, "")
        if (TextUtils.isEmpty(clickAppInfo)) {
            return
        }
        val map = HashMap<String, String>()
        map[KEY_CLICK_APP_INFO] = clickAppInfo
        LogUtils.d(TAG, "statClickApp: $map")
        mStatistics.onEvent(EVENT_CLICK_APP, map, false)
    }

    /**
     * Counted under KEY_TWO_FINGER_CLEAR, which statTwoFingerClearCount reports and reset sets
     * back to 0.
     */
    fun increaseTwoFingerClearCount() {
        increaseCount(KEY_TWO_FINGER_CLEAR)
    }

    /**
     * Reports the stored count, which is 0 when the key is absent.
     */
    fun statRightSlideToAssistant() {
        val rightSlideToAssistant = LauncherSharedPrefs.getInt(
            mContext, KEY_RIGHT_SLIDE_TO_ASSIANT_COUNT, 0
        )
        val map: MutableMap<String, String> = HashMap()
        map[KEY_RIGHT_SLIDE_TO_ASSIANT_COUNT] = rightSlideToAssistant.toString()
        LogUtils.d(TAG, "statRightSlideToAssistant: $map")
        mStatistics.onEvent(EVENT_RIGHT_SLIDE_TO_ASSIANT, map, false)
    }

    /**
     * Reads the three index strings from the committed preferences and removes every composite
     * counter they name, then empties the indexes. All changes go into one editor and are saved by
     * a single apply. Fixed keys are set to 0 or "" rather than removed, which the readers treat
     * the same as absent because their defaults are also 0 or "".
     */
    fun resetDataAfterDailyStats() {
        LogUtils.d(TAG, "==resetDataAfterDailyStats")
        val appPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext)
        val editor = appPrefs.edit()
        // "-callCnt" keys must match the ones increaseCallMenuCount writes, or those counters
        // would survive the reset.
        appPrefs.getString(KEY_CALL_APP_MENU_PAKAGENAMES, "").orEmpty().split(",")
            .filter { it.isNotEmpty() }.forEach { editor.remove("$it-callCnt") }
        appPrefs.getString(KEY_CLICK_APP_MENU_NAMES, "").orEmpty().split(",")
            .filter { it.isNotEmpty() }.forEach { editor.remove(it) }
        appPrefs.getString(KEY_DELETE_QUICK_KEYS, "").orEmpty().split(",")
            .filter { it.isNotEmpty() }.forEach { editor.remove(it) }
        editor.putString(KEY_CLICK_APP_INFO, "")
        editor.putInt(KEY_CLICK_FOLDER_COUNT, 0)
        editor.putString(KEY_CLICK_FOLDER_APP_NAME_COUNT, "")
        editor.putInt(KEY_DELETE_FOLDER_1X1, DEFAULT_NO_ADD)
        editor.putInt(KEY_DELETE_FOLDER_1X2, DEFAULT_NO_ADD)
        editor.putInt(KEY_DELETE_FOLDER_2X1, DEFAULT_NO_ADD)
        editor.putInt(KEY_DELETE_FOLDER_2X2, DEFAULT_NO_ADD)
        editor.putString(KEY_DELETE_QUICK, "")
        editor.putString(KEY_DELETE_QUICK_KEYS, "")
        editor.putString(KEY_CLICK_APP_INFO, "")
        editor.putInt(KEY_RIGHT_SLIDE_TO_ASSIANT_COUNT, DEFAULT_NO_ADD)
        editor.putString(KEY_CLICK_APP_MENU_NAMES, "")
        editor.putString(KEY_CALL_APP_MENU_PAKAGENAMES, "")
        editor.putString(KEY_CLICK_FOLDER_APP_INFO, "")
        // Restore counts live only inside this string, so clearing it resets them with no per-key
        // removal.
        editor.putString(KEY_CLICK_APP_RESTORE_NAMES, "")
        editor.putInt(KEY_TWO_FINGER_CLEAR, DEFAULT_NO_ADD)
        editor.apply()
    }

    /**
     * Sends "1" or "0" depending on LauncherSettingsUtils.isFingerClearDot; this reports a
     * setting, not a counter, so reset does not touch it.
     */
    fun statLauncherSettingStatus() {
        val twoFingerClearStatus = if (LauncherSettingsUtils.isFingerClearDot(mContext)) "1" else "0"
        val map = HashMap<String, String>()
        map[KEY_TWO_FINGER_CLEAR_STATUS] = twoFingerClearStatus
        LogUtils.d(TAG, "statLauncherSettingStatus: $map")
        mStatistics.onEvent(EVENT_LAUNCHER_SETTING_STATUS, map, false)
    }
}
