/*
 * Keeps two pieces of state for the taskbar: the name of an activity reported by
 * LauncherOccludesActivityWatchEvent as leaving the launcher visible, and the class of the current
 * top running task. The first arrives only through
 * notifyNotOccludesOrHideTaskbarWindowStateChanged, which finds this instance in the monitor. The
 * second comes from TopTaskTracker, where the instance registers on construction and again on
 * launcher create, and unregisters on launcher destroy. App enter and exit callbacks only log, and
 * both updates are skipped when the taskbar feature is off.
 */
package com.oplus.launcher.lifecycle

import android.app.TaskInfo
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.quickstep.ITopTaskTrackerExt
import com.android.quickstep.TopTaskTracker
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchManager
import com.oplus.basecommon.log.LogUtils

/**
 * 窗口遮挡变化通知任务栏触发状态切换
 *
 */
class OccludesOrHideTaskbarActivityWatchEvent(
    launcherAppSwitchMonitor: LauncherAppSwitchMonitor
) : AbsLauncherWatchEvent(launcherAppSwitchMonitor), OplusAppSwitchManager.OnAppSwitchObserver, ITopTaskTrackerExt.OnRunningTaskChangedListener {

    /**
     * Private and typed as a read-only List, so it stays empty and this event hands no names to
     * the base class.
     */
    private val configListValue: List<String> = ArrayList()
    private var currentHideTaskbarActivityName: String? = null
    private var frontTaskActivityName: String? = null

    init {
        TopTaskTracker.INSTANCE.get(LauncherApplication.getAppContext()).getExt().addOnRunningTaskChangedListener(this)
    }

    private fun onNotOccludesOrHideTaskbarWindowStateChanged(activityName: String, enter: Boolean) {
        if (!featureEnabled()) return
        // An enter stores the name, while a leave clears it whatever name is passed.
        currentHideTaskbarActivityName = if (enter) activityName else null
        LogUtils.d(TAG, "onNotOccludesOrHideTaskbarWindowStateChanged activityName:$activityName,enter:$enter")
    }

    override val configList: List<String> get() {
        return configListValue
    }

    override val configType: Int get() {
        return 1
    }

    override fun onActivityEnter(oplusAppEnterInfo: OplusAppEnterInfo) {
        LogUtils.d(TAG, "onActivityEnter:$oplusAppEnterInfo")
    }

    override fun onActivityExit(oplusAppExitInfo: OplusAppExitInfo) {
        LogUtils.d(TAG, "onActivityExit:$oplusAppExitInfo")
    }

    override fun onLauncherCreate(launcher: Launcher?) {
        super.onLauncherCreate(launcher)
        val ext = TopTaskTracker.INSTANCE.get(LauncherApplication.getAppContext()).getExt()
        // Removing before adding leaves a single registration from this path even though init
        // already added this listener.
        ext.removeOnRunningTaskChangedListener(this)
        ext.addOnRunningTaskChangedListener(this)
    }

    override fun onLauncherDestroy(launcher: Launcher?) {
        super.onLauncherDestroy(launcher)
        TopTaskTracker.INSTANCE.get(LauncherApplication.getAppContext()).getExt().removeOnRunningTaskChangedListener(this)
    }

    override fun onRunningTaskChanged(latest: TaskInfo, current: TaskInfo?) {
        if (!featureEnabled()) return
        // Null when the latest task has no top activity.
        frontTaskActivityName = latest.topActivity?.className
    }

    companion object {
        private const val TAG = "OOHTBAWE"

        private fun featureEnabled(): Boolean {
            return FeatureOption.getSIsSupportTaskBar()
        }

        fun notifyNotOccludesOrHideTaskbarWindowStateChanged(
            launcherAppSwitchMonitor: LauncherAppSwitchMonitor,
            activityName: String,
            enter: Boolean
        ) {
            if (!featureEnabled()) return
            // If the monitor holds no instance of this class, the call does nothing.
            val watchEvent = launcherAppSwitchMonitor.findWatchEventByClass(
                OccludesOrHideTaskbarActivityWatchEvent::class.java
            )
            if (watchEvent is OccludesOrHideTaskbarActivityWatchEvent) {
                watchEvent.onNotOccludesOrHideTaskbarWindowStateChanged(activityName, enter)
            }
        }
    }
}
