/*
 * Sends taskbar statistics through StatisticsHelper. On each daily callback it reports, on the
 * caller's thread, whether the subscribe entry in the taskbar is present (with a hide reason) and
 * which taskbar type is active. It then, on the statistics executor, sends the manually recorded
 * taskbar values from TaskbarStatisticsRecorder and resets that recorder. Two public methods send
 * one event each, as the switch changes or the transient taskbar is unstashed by hand.
 */
package com.android.statistics

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.MapLogHelper
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.launchercommon.statistics.StatsDailyListener

object TaskbarStatisticsManager : StatsDailyListener {

    private const val HIDE_REASON_BREENO_SWITCH_OFF = "3"
    private const val HIDE_REASON_NOT_GESTURE = "0"
    private const val HIDE_REASON_TASKBAR_NOT_PRESENT = "1"
    private const val HIDE_REASON_TASKBAR_TRANSIENT = "2"
    private const val KEY_SUBSCRIBE_BREENO_HIDE_REASON = "hide_reason"
    private const val KEY_SUBSCRIBE_BREENO_PRESENT = "is_breeno_present"
    private const val KEY_SUBSCRIBE_BREENO_SWITCH_STATE = "switch_state"
    private const val KEY_TASKBAR_INFO = "taskbar_info"
    private const val KEY_TASKBAR_ITEMS_COUNT = "taskbar_items_count"
    private const val KEY_TASKBAR_TYPE_PRESENT = "taskbar_type"
    private const val STATE_OFF = "0"
    private const val STATE_ON = "1"
    private const val TAG = "TaskbarStatisticsManager"
    private const val TASKBAR_DISABLE = "-1"
    private const val TYPE_RESIDENT = "0"
    private const val TYPE_TRANSIENT = "1"
    private val mContext: Context = LauncherApplication.getAppContext()
    private val mStatistics = StatisticsHelper.getInstance(mContext)
    /**
     * Fetched on first use rather than when the object is initialised.
     */
    private val mSettingsConfig: TaskbarSettingsConfig by lazy {
        TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
    }

    private fun resetAfterDailyUpdate() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Reset after daily update")
        }
        TaskbarStatisticsRecorder.resetTaskbarStatisticsRecord()
    }

    private fun statSubscribeBreenoPresent() {
        // Without taskbar support no presence event is sent at all.
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return
        }
        HashMap<String, String>().apply {
            // Reported as on only when the CUI feature is enabled and the taskbar setting for it
            // is also on; either one being off gives "0".
            this[KEY_SUBSCRIBE_BREENO_PRESENT] =
                if (SubscribeItemStateHelper.getInstance().isCUIEnable) {
                    if (mSettingsConfig.isTaskbarBreenoSettingEnable()) {
                        STATE_ON
                    } else {
                        STATE_OFF
                    }
                } else {
                    STATE_OFF
                }
            // The first matching reason wins: navigation bar "0", no taskbar "1", transient
            // taskbar "2", switch off "3". A present resident taskbar with the switch on sends no
            // hide_reason key.
            if (DisplayController.hasNavigationBar()) {
                this[KEY_SUBSCRIBE_BREENO_HIDE_REASON] = HIDE_REASON_NOT_GESTURE
            } else if (!TaskbarStateUtils.isTaskbarPresent()) {
                this[KEY_SUBSCRIBE_BREENO_HIDE_REASON] = HIDE_REASON_TASKBAR_NOT_PRESENT
            } else if (TaskbarStateUtils.isTransientTaskbarPresent()) {
                this[KEY_SUBSCRIBE_BREENO_HIDE_REASON] = HIDE_REASON_TASKBAR_TRANSIENT
            } else if (!mSettingsConfig.isTaskbarBreenoSettingEnable()) {
                this[KEY_SUBSCRIBE_BREENO_HIDE_REASON] = HIDE_REASON_BREENO_SWITCH_OFF
            }
            MapLogHelper.logMap("statIsSubscribeBreenoPresent : ", this, TAG)
            mStatistics.onEvent("is_subscribe_breeno_present_static", this, false)
        }
    }

    /**
     * Reads both recorded fields as prepared strings; it must run before the reset so that the
     * day's values are sent before being cleared.
     */
    private fun statTaskbarManually() {
        HashMap<String, String>().also {
            it[KEY_TASKBAR_INFO] =
                TaskbarStatisticsRecorder.createTaskbarStatisticsValue(TaskbarStatisticsRecorder.TaskbarStatisticsField.TASKBAR_INFO)
            it[KEY_TASKBAR_ITEMS_COUNT] =
                TaskbarStatisticsRecorder.createTaskbarStatisticsValue(TaskbarStatisticsRecorder.TaskbarStatisticsField.TASKBAR_ITEMS_COUNT)
            if (LogUtils.isLoggableDebug()) {
                MapLogHelper.logMap("statTaskbarManually: ", it, TAG)
            }
            mStatistics.onEvent("taskbar_manually", it, true)
        }
    }

    private fun statTaskbarTypePresent() {
        val taskbarSettingsConfig = TaskbarSettingsConfig.get(mContext)
        HashMap<String, String>().also {
            // Disabled taskbar reports "-1"; enabled defaults to resident "0". It becomes "1" only
            // when the transient state is set and a taskbar activity context exists that is not in
            // three-button navigation.
            if (taskbarSettingsConfig.isTaskbarSettingEnable()) {
                var taskbarType = TYPE_RESIDENT
                if (taskbarSettingsConfig.isTaskbarTransientState()) {
                    TaskbarUtils.getTaskbarActivityContext()?.takeIf {
                        !it.isThreeButtonNav()
                    }?.run {
                        taskbarType = TYPE_TRANSIENT
                    }
                }
                it[KEY_TASKBAR_TYPE_PRESENT] = taskbarType
            } else {
                it[KEY_TASKBAR_TYPE_PRESENT] = TASKBAR_DISABLE
            }
            MapLogHelper.logMap("statTaskbarTypePresent : ", it, TAG)
            mStatistics.onEvent("taskbar_today_transient_state", it, false)
        }
    }

    override fun onDailyStatsUpdated() {
        statSubscribeBreenoPresent()
        statTaskbarTypePresent()
        // Sending and resetting share one runnable, so the reset always follows the send on the
        // same thread.
        OplusExecutors.STATISTICS_EXECUTOR.execute {
            statTaskbarManually()
            resetAfterDailyUpdate()
        }
    }

    fun statSubscribeBreenoSwitch(enable: Boolean) {
        HashMap<String, String>().apply {
            // Maps the boolean to "1" or "0" and sends it at once.
            this[KEY_SUBSCRIBE_BREENO_SWITCH_STATE] = (if (enable) STATE_ON else STATE_OFF)
            LogUtils.d(TAG, "statSubscribeBreenoSwitch : $this")
            mStatistics.onEvent("subscribe_breeno_switch_state", this, true)
        }
    }

    fun statTaskbarTransientUnstashManually() {
        LogUtils.d(TAG, "statTaskbarTransientUnstashManually")
        // No payload map is attached; the event name alone is recorded.
        mStatistics.onEvent("taskbar_transient_unstash_manually", null, true)
    }
}
