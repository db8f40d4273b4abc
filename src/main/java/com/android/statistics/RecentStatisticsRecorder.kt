/*
 * Counts user actions in the recents screen and keeps the counts in one SharedPreferences file,
 * one JSON map per event kind, and turns them into comma-separated statistics strings. The public
 * update methods hand each event to the statistics executor; there a private record method loads
 * its map from preferences if the in-memory map is empty, adds one to the key for the event, and
 * writes the whole map back. Entering recents also remembers the current task, so a later task
 * click can be counted as going back rather than switching. Reset clears the file and all three
 * maps at once.
 */
package com.android.statistics

import android.content.Context

import com.android.common.LauncherApplication
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusPanoramaTaskView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

object RecentStatisticsRecorder {

    private const val TAG = "RecentStatisticsRecorder"

    private const val RECENT_STATISTICS_SHARED_PREFS = "recent_statistics_shared_prefs"

    /**
     * Splits fields within one key and between the key and its count; package names joined with
     * the split separator stay inside one field.
     */
    private const val FIELD_SEPARATOR = "-"
    private const val GROUP_SEPARATOR = ","
    private const val SPLIT_SEPARATOR = "|"

    /**
     * Stored as the last field of operate-task keys; the one-argument-shorter update overload uses
     * the common type.
     */
    const val TASK_VIEW_TYPE_PANORAMA = "1"
    const val TASK_VIEW_TYPE_COMMON = "2"

    // 操作任务类型
    const val TYPE_SWITCH_APP = "1" // 切换任务
    const val TYPE_LOCK_APP = "2" // 锁定任务
    const val TYPE_CLEAR_ALL_APPS = "3" // 关闭所有任务
    const val TYPE_CLEAR_APP = "4" // 关闭任务
    /**
     * Counted instead of a switch when the clicked task's id equals the task id saved on entering
     * recents.
     */
    const val TYPE_BACK = "5"
    const val TYPE_HIDE_APP = "6" // 隐藏任务
    const val TYPE_APP_INFO = "7" // 应用信息
    const val TYPE_MANAGE_APP = "8" // 应用管理

    /**
     * Passed in as startFromApp and stored as the second field of enter-recents keys.
     */
    const val TYPE_START_FROM_DESK = "0"
    const val TYPE_START_FROM_APP = "1"
    const val TYPE_START_FROM_PANORAMA = "2"

    /**
     * Used unchanged as keys of the slide map.
     */
    const val TYPE_SWIPE_HORIZONTAL = "1"
    const val TYPE_SWIPE_UP = "2"
    const val TYPE_SWIPE_DOWN = "3"

    /**
     * Operate keys with this many fields or fewer have no task type, and the count is simply
     * appended to them.
     */
    private const val OPERATE_TASK_FIELDS_COUNT_OLD = 2

    private val context: Context = LauncherApplication.getAppContext()
    /**
     * Starts empty and is replaced by the loaded map on first use; emptiness is the only sign that
     * loading has not happened yet.
     */
    private var enterRecentRecordMap: MutableMap<String, Int> = mutableMapOf()
    private var operateTaskRecordMap: MutableMap<String, Int> = mutableMapOf()
    private var slideTaskRecordMap: MutableMap<String, Int> = mutableMapOf()

    var preTaskPackageName: String = ""
        private set

    /**
     * -1 means no task is known, and isBackToPreTask never matches it.
     */
    private var preTaskId: Int = -1

    private fun loadRecentRecordMap(recentStatisticsField: RecentStatisticsField): MutableMap<String, Int> {
        val sharedPrefs = context.getSharedPreferences(RECENT_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)
        // The enum constant's name is the preference key, so each field has its own JSON entry in
        // the same file.
        val recordMapJson = sharedPrefs.getString(recentStatisticsField.toString(), null)
        val recordMap = if (recordMapJson != null) {
            val type = object : TypeToken<Map<String, Int>>() {}.type
            // The TypeToken lets Gson build the map with String keys and Int values; a stored JSON
            // null would make the !! throw.
            Gson().fromJson<MutableMap<String, Int>>(recordMapJson, type)!!
        } else {
            mutableMapOf<String, Int>()
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "recentField: $recentStatisticsField, loadRecentRecordMap: $recordMap")
        }
        return recordMap
    }

    private fun saveRecentRecordMap(recordMap: Map<String, Int>, recentStatisticsField: RecentStatisticsField) {
        val sharedPrefs = context.getSharedPreferences(RECENT_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)
        val recordMapJson = Gson().toJson(recordMap)
        // apply() writes asynchronously, so the in-memory map stays ahead of the file until the
        // write finishes.
        sharedPrefs.edit().putString(recentStatisticsField.toString(), recordMapJson).apply()
    }

    /**
     * 进入任务页
     */
    private fun recordEnterRecentRecord(packageName: String, taskId: Int, startFromApp: String) {
        preTaskPackageName = packageName
        preTaskId = taskId

        // A visible navigation bar counts as button navigation (1), otherwise gestures (2).
        val navigationMode = if (DisplayController.hasNavigationBar()) {
            NavigationMode.BUTTONS.mode
        } else {
            NavigationMode.GESTURES.mode
        }

        // Gesture navigation entered from an app gives the key "2-1".
        val taskKey = "$navigationMode$FIELD_SEPARATOR$startFromApp"

        // 从sharedPreferences里获取enterRecentRecordMap
        if (enterRecentRecordMap.isEmpty()) {
            enterRecentRecordMap = loadRecentRecordMap(RecentStatisticsField.ENTER_RECENTS_INFO)
        }

        // A key seen for the first time starts at 0, so the first event stores 1.
        enterRecentRecordMap[taskKey] = enterRecentRecordMap.getOrDefault(taskKey, 0) + 1
        saveRecentRecordMap(enterRecentRecordMap, RecentStatisticsField.ENTER_RECENTS_INFO)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "enterRecentRecord: $enterRecentRecordMap, preTaskPackageName: $preTaskPackageName, preTaskId: $preTaskId"
            )
        }
    }

    /**
     * 任务操作统计
     */
    private fun recordOperateTaskRecord(operateType: String, packageName: String, taskType: String) {
        // Closing com.a from a common view gives the key "4-com.a-2".
        val taskKey = "$operateType$FIELD_SEPARATOR$packageName$FIELD_SEPARATOR$taskType"
        // 从sharedPreferences里获取operateTaskRecordMap
        if (operateTaskRecordMap.isEmpty()) {
            operateTaskRecordMap = loadRecentRecordMap(RecentStatisticsField.OPERATE_TASK_INFO)
        }

        operateTaskRecordMap[taskKey] = operateTaskRecordMap.getOrDefault(taskKey, 0) + 1
        saveRecentRecordMap(operateTaskRecordMap, RecentStatisticsField.OPERATE_TASK_INFO)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "operateTaskRecord: $operateTaskRecordMap")
        }
    }


    /**
     * 任务滑动统计
     */
    private fun recordSlideTaskRecord(slideType: String) {
        // 从sharedPreferences里获取slideTaskRecordMap
        if (slideTaskRecordMap.isEmpty()) {
            slideTaskRecordMap = loadRecentRecordMap(RecentStatisticsField.SLIDE_TASK_INFO)
        }

        slideTaskRecordMap[slideType] = slideTaskRecordMap.getOrDefault(slideType, 0) + 1
        saveRecentRecordMap(slideTaskRecordMap, RecentStatisticsField.SLIDE_TASK_INFO)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "slideTaskRecord: $slideTaskRecordMap")
        }
    }

    /**
     * 创建操作任务页的统计字段值
     * (operateType-package-number-taskType,operateType-package-number-taskType)
     */
    fun createOperateTaskStatisticsValue(): String {
        val recentField = RecentStatisticsField.OPERATE_TASK_INFO
        // The field's map is used only when it holds entries; an empty one makes the value come
        // straight from preferences.
        val recordMap = if (recentField.recordMap.isEmpty()) {
            loadRecentRecordMap(recentField)
        } else {
            recentField.recordMap
        }
        val statisticsStrList = recordMap.map { (key, value) ->
            val splitKey = key.split(FIELD_SEPARATOR)

            // Old key "4-com.a" with count 3 becomes "4-com.a-3".
            return@map if (splitKey.size <= OPERATE_TASK_FIELDS_COUNT_OLD) { // 老版本格式，只有两个字段
                "$key$FIELD_SEPARATOR$value"
            } else {
                // New key "4-com.a-2" with count 3 splits into "4-com.a" and "2", giving
                // "4-com.a-3-2", which puts the count in the third position.
                val beginStr = splitKey.subList(0, OPERATE_TASK_FIELDS_COUNT_OLD).joinToString(FIELD_SEPARATOR)
                val endStr = splitKey.subList(OPERATE_TASK_FIELDS_COUNT_OLD, splitKey.size).joinToString(FIELD_SEPARATOR)
                "$beginStr$FIELD_SEPARATOR$value$FIELD_SEPARATOR$endStr"
            }
        }
        // An empty map gives an empty string.
        val statisticsStr = statisticsStrList.joinToString(GROUP_SEPARATOR)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createOperateTaskStatisticsValue: $statisticsStr")
        }
        return statisticsStr
    }

    /**
     * 创建统计字段值(key-number,key-number,key-number)
     */
    fun createRecentStatisticsValue(field: RecentStatisticsField): String {
        // As with operate records, an empty field map falls back to the copy stored in
        // preferences.
        val recordMap = if (field.recordMap.isEmpty()) {
            loadRecentRecordMap(field)
        } else {
            field.recordMap
        }
        // A slide map of {"1": 5, "2": 2} gives "1-5,2-2".
        val statisticsStrList = recordMap.map { (key, value) ->
            "$key$FIELD_SEPARATOR$value"
        }
        val statisticsStr = statisticsStrList.joinToString(GROUP_SEPARATOR)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createRecentStatisticsValue: $statisticsStr")
        }
        return statisticsStr
    }

    /**
     * 重置统计
     */
    fun resetRecentStatisticsRecord() {
        val sharedPrefs = context.getSharedPreferences(RECENT_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)
        // Runs on the caller's thread, not the statistics executor, and leaves preTaskId and
        // preTaskPackageName unchanged.
        sharedPrefs.edit().clear().apply()

        // New empty maps make the next record call reload from the now cleared preferences, so
        // counting starts again from 1.
        enterRecentRecordMap = mutableMapOf()
        operateTaskRecordMap = mutableMapOf()
        slideTaskRecordMap = mutableMapOf()
    }

    fun isBackToPreTask(taskId: Int): Boolean {
        if (taskId == -1) {
            return false
        }
        return taskId == preTaskId
    }

    fun updateEnterRecentRecord(startFromApp: String, packageName: String, taskId: Int) {
        // The saved task and the count change only when the executor runs this task, not when the
        // method returns.
        OplusExecutors.STATISTICS_EXECUTOR.execute {
            recordEnterRecentRecord(packageName, taskId, startFromApp)
        }
    }

    fun updateOperateTaskRecord(operateType: String, packageName: String) {
        // Without a task type the event is stored as a common task view.
        updateOperateTaskRecord(operateType, packageName, TASK_VIEW_TYPE_COMMON)
    }

    fun updateSlideTaskRecord(slideType: String) {
        OplusExecutors.STATISTICS_EXECUTOR.execute {
            recordSlideTaskRecord(slideType)
        }
    }

    fun updateOperateTaskRecord(operateType: String, packageName: String, taskType: String) {
        OplusExecutors.STATISTICS_EXECUTOR.execute {
            recordOperateTaskRecord(operateType, packageName, taskType)
        }
    }

    fun getPackageNameByTask(task: Task?) : String {
        // A task with embedded tasks is named by their package names joined with "|", for example
        // "com.a|com.b".
        if (task?.hasEmbedded == true) {
            return task.embeddedTasks.joinToString(SPLIT_SEPARATOR) { it.packageName }
        }
        // A null task gives an empty package name.
        return task?.packageName ?: ""
    }

    /**
     * 记录任务点击操作
     */
    fun updateTaskClickRecord(touchedTaskView: TaskView?) {
        // Nothing is counted when no task view was touched.
        if (touchedTaskView == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateTaskClickRecord: touchedTaskView is null")
            }
            return
        }
        if (touchedTaskView is OplusPanoramaTaskView) {
            // A view without a task gets id -1, which always counts as a switch rather than going
            // back.
            val taskId = touchedTaskView.task?.id ?: -1
            val packageName = getPackageNameByTask(touchedTaskView.task)
            if (isBackToPreTask(taskId)) {
                updateOperateTaskRecord(
                    TYPE_BACK,
                    packageName,
                    TASK_VIEW_TYPE_PANORAMA
                )
            } else {
                updateOperateTaskRecord(
                    TYPE_SWITCH_APP,
                    packageName,
                    TASK_VIEW_TYPE_PANORAMA
                )
            }
        } else {
            val taskId = touchedTaskView.task?.id ?: -1
            val packageName = getPackageNameByTask(touchedTaskView.task)
            // Same choice as for panorama views, but stored with the common task type.
            if (isBackToPreTask(taskId)) {
                updateOperateTaskRecord(TYPE_BACK, packageName)
            } else {
                updateOperateTaskRecord(TYPE_SWITCH_APP, packageName)
            }
        }
    }

    enum class NavigationMode(val mode: Int) {
        BUTTONS(1),
        GESTURES(2)
    }

    /**
     * Each constant stores a reference to the map the object held when the enum was initialized,
     * and its name is used as the preference key.
     */
    enum class RecentStatisticsField(val recordMap: MutableMap<String, Int>) {
        ENTER_RECENTS_INFO(enterRecentRecordMap),

        OPERATE_TASK_INFO(operateTaskRecordMap),

        SLIDE_TASK_INFO(slideTaskRecordMap);
    }
}
