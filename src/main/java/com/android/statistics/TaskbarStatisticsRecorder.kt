/*
 * Counts taskbar interactions and tracks the peak taskbar item counts for statistics reporting.
 * Two in-memory maps hold the data. Each update lazily loads its map from a private
 * SharedPreferences file when the map is empty, changes it, and writes the whole map back as JSON
 * under the TaskbarStatisticsField constant's name. createTaskbarStatisticsValue flattens a
 * field's map into a string for reporting. resetTaskbarStatisticsRecord clears both the stored
 * file and the in-memory maps.
 */
package com.android.statistics

import android.content.Context
import com.android.common.LauncherApplication
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils

object TaskbarStatisticsRecorder {
    private const val TAG = "TaskbarStatisticsRecorder"
    private const val TASKBAR_STATISTICS_SHARED_PREFS = "taskbar_statistics_shared_prefs"
    /**
     * Separates the segments of a record key, and joins each key to its count in the reported
     * string.
     */
    private const val FIELD_SEPARATOR = "-"
    /**
     * Separates the key-count pairs in the string built by createTaskbarStatisticsValue.
     */
    private const val GROUP_SEPARATOR = ","
    private const val SPLIT_SEPARATOR = "|"

    const val TYPE_CUI = "1"
    const val TYPE_ALL_APPS = "2"
    const val TYPE_FILE_MANAGER = "3"
    const val TYPE_DEFAULT = "4"

    const val TYPE_LEFT_AREA = "1"
    const val TYPE_CENTER_AREA = "2"
    const val TYPE_RIGHT_AREA = "3"

    /**
     * These are the keys inside the TASKBAR_ITEMS_COUNT map, and each holds the largest count
     * seen.
     */
    private const val TASKBAR_STATISTICS_SUBSCRIBE_COUNT = "taskbar_subscribe_count"
    private const val TASKBAR_STATISTICS_RESIDENT_COUNT = "taskbar_resident_count"
    private const val TASKBAR_STATISTICS_EXPAND_COUNT = "taskbar_expand_count"

    private val context: android.content.Context = LauncherApplication.getAppContext()

    /**
     * These are loaded lazily from preferences and replaced by new empty maps on reset.
     */
    private var taskbarRecordMap: MutableMap<String, Int> = mutableMapOf()
    private var taskbarItemsCountMap: MutableMap<String, Int> = mutableMapOf()

    /**
     * The type number is the first segment of each click record key.
     */
    enum class TaskbarType(val type: Int) {
        RESIDENT(0),    // 非动态态式
        TRANSIENT(1),   // 动态态式
        NONE(2)         // 不显示任务栏
    }

    /**
     * Each constant's name is the SharedPreferences key under which its map's JSON is stored.
     */
    enum class TaskbarStatisticsField(val recordMap: MutableMap<String, Int>) {
        TASKBAR_INFO(taskbarRecordMap),
        TASKBAR_ITEMS_COUNT(taskbarItemsCountMap)
    }

    private fun loadTaskbarRecordMap(taskbarField: TaskbarStatisticsField): MutableMap<String, Int> {
        val sharedPref = context.getSharedPreferences(TASKBAR_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)

        // A missing key yields null and so an empty map, and the !! throws if Gson parses the
        // stored text to null.
        val mapJson = sharedPref.getString(taskbarField.toString(), null)
        val map = if (mapJson != null) {
            val gson = Gson()
            gson.fromJson<MutableMap<String, Int>>(mapJson, object : TypeToken<MutableMap<String, Int>>() {}.type)!!
        } else {
            mutableMapOf()
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "taskbarField: $taskbarField, loadTaskbarRecordMap: $map")
        }

        return map
    }

    private fun saveTaskbarRecordMap(
        map: MutableMap<String, Int>,
        taskbarField: TaskbarStatisticsField
    ) {
        val sharedPref =
            context.getSharedPreferences(TASKBAR_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)
        val gson = Gson()
        // The whole map replaces the previous JSON, and apply() updates memory at once and writes
        // to disk asynchronously.
        sharedPref.edit()
            .putString(taskbarField.toString(), gson.toJson(map))
            .apply()
    }

    fun createTaskbarStatisticsValue(field: TaskbarStatisticsField): String {
        // For example, a map {"0-2-1": 3, "1-3-": 1} yields "0-2-1-3,1-3--1", and an empty map
        // yields an empty string.
        val map = if (field.recordMap.isEmpty()) loadTaskbarRecordMap(field) else field.recordMap
        return map.map { (key, value) ->
            key.plus(FIELD_SEPARATOR).plus(value.toString())
        }.joinToString(GROUP_SEPARATOR).also {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "createTaskbarStatisticsValue: $it"
            )
        }
    }

    fun resetTaskbarStatisticsRecord() {
        val sharedPref =
            context.getSharedPreferences(TASKBAR_STATISTICS_SHARED_PREFS, Context.MODE_PRIVATE)
        // Clears every key in the preferences file asynchronously before the in-memory maps are
        // replaced.
        sharedPref.edit().clear().apply()

        taskbarRecordMap = mutableMapOf()
        taskbarItemsCountMap = mutableMapOf()
    }

    /**
     * 刷新任务栏图标数量的极值
     */
    fun updateTaskbarItemsCount(subscribeCount: Int, residentCount: Int, expandCount: Int) {
        // The map is loaded only when empty, so a map that is still empty after loading is read
        // again on the next call.
        if (taskbarItemsCountMap.isEmpty()) {
            taskbarItemsCountMap = loadTaskbarRecordMap(TaskbarStatisticsField.TASKBAR_ITEMS_COUNT)
        }
        // Keeps the maximum: with 5 stored, a new 3 leaves 5 and a new 7 stores 7, and since the
        // default is 0, counts of 0 or less are never stored.
        if (taskbarItemsCountMap.getOrDefault(TASKBAR_STATISTICS_SUBSCRIBE_COUNT, 0) < subscribeCount) {
            taskbarItemsCountMap[TASKBAR_STATISTICS_SUBSCRIBE_COUNT] = subscribeCount
        }
        if (taskbarItemsCountMap.getOrDefault(TASKBAR_STATISTICS_RESIDENT_COUNT, 0) < residentCount) {
            taskbarItemsCountMap[TASKBAR_STATISTICS_RESIDENT_COUNT] = residentCount
        }
        if (taskbarItemsCountMap.getOrDefault(TASKBAR_STATISTICS_EXPAND_COUNT, 0) < expandCount) {
            taskbarItemsCountMap[TASKBAR_STATISTICS_EXPAND_COUNT] = expandCount
        }
        saveTaskbarRecordMap(taskbarItemsCountMap, TaskbarStatisticsField.TASKBAR_ITEMS_COUNT)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "taskbar items Record: $taskbarItemsCountMap")
        }
    }

    fun updateTaskbarRecord(area: String, clickType: String) {
        val taskbarSettingsConfig = TaskbarSettingsConfig.get(context)
        val taskbarType = if (taskbarSettingsConfig.isTaskbarSettingEnable()) {
            if (taskbarSettingsConfig.isTaskbarTransientState()) {
                val tbc = TaskbarUtils.getTaskbarActivityContext()
                // 判断是否三大键模式
                if (tbc?.isThreeButtonNav != false) {
                    TaskbarType.RESIDENT.type
                } else {
                    TaskbarType.TRANSIENT.type
                }
            } else {
                TaskbarType.RESIDENT.type
            }
        } else {
            TaskbarType.NONE.type
        }

        var type = clickType
        if (clickType == TYPE_DEFAULT) {
            type = ""
        }
        // For example, a resident taskbar with area TYPE_CENTER_AREA and click TYPE_CUI gives
        // "0-2-1", and with TYPE_DEFAULT gives "0-2-".
        val taskbarRecordKey = taskbarType.toString() + FIELD_SEPARATOR + area + FIELD_SEPARATOR + type
        if (taskbarRecordMap.isEmpty()) {
            taskbarRecordMap = loadTaskbarRecordMap(TaskbarStatisticsField.TASKBAR_INFO)
        }
        // Increments the key's count, starting from 0 for a new key, then persists the entire map.
        taskbarRecordMap[taskbarRecordKey] = taskbarRecordMap.getOrDefault(taskbarRecordKey, 0) + 1
        saveTaskbarRecordMap(taskbarRecordMap, TaskbarStatisticsField.TASKBAR_INFO)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "taskbarRecord: $taskbarRecordMap")
        }
    }
}
