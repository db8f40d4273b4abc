/*
 * Keeps the app-hidden folder's open or closed state in a secure setting and keeps the side
 * effects in step with it. onOpen writes the open flag and records a start time. It then
 * refreshes, on a worker thread, the set of activity class names whose tasks must be cleared, and
 * registers a screen listener. onClose writes the closed flag and reports the time elapsed since
 * that start. On screen-off, the listener removes visible tasks whose top activity belongs to a
 * protected package or is in that set, then unregisters itself. onResume reconciles the setting
 * with the folder's real state.
 */
package com.android.launcher3.folder.hiddenfolder

import android.app.ActivityManager
import android.app.OplusActivityTaskManager
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings

import com.android.common.LauncherApplication
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.LauncherModel
import com.android.launcher3.util.ScreenOnTracker
import com.android.statistics.FolderStatisticsManager
import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.CopyOnWriteArraySet

object AppHiddenFolderStatusManager {
    private const val FILTER_IN_HIDDEN_META_KEY = "com.oplus.safecenter.filter_in_app_hidden"
    private const val PRIVACY_SPACE_OPEN_STATUS_KEY = "oplus_privacy_space_open_status"
    private const val PRIVACY_SPACE_STATUS_CLOSE = 0
    private const val PRIVACY_SPACE_STATUS_OPEN = 1
    private const val SAFE_CENTER_PKG = "com.oplus.safecenter"

    private const val TAG = "AppHiddenFolderStatusManager"

    /**
     * Starts with fixed class names, and updateHoldFolderList only ever adds to it, so it grows
     * across opens. The copy-on-write set lets worker-thread additions run alongside the lookups
     * in removeHiddenOrHolderTasks.
     */
    private val holdFolderList = CopyOnWriteArraySet(listOf("com.oplus.safecenter.privacy.view.AppProtectListActivity",
                                        "com.oplus.safecenter.privacy.view.space.AppHideNewMainSettingsActivity",
                                        "com.oplus.safecenter.privacy.view.ExchangePasswordActivity",
                                        "com.android.settings.applications.InstalledAppDetailsTop"))

    /**
     * Elapsed-realtime mark set by onOpen, which onClose subtracts from its stop time. It stays 0
     * until the first onOpen, so a close before any open reports the whole elapsed realtime since
     * boot.
     */
    private var startTime : Long = 0

    /**
     * Falls back to the closed value when the setting has never been written.
     */
    private fun getHiddenOpenStatusSettings(): Int {
        val ctx = LauncherApplication.getAppContext()
        return Settings.Secure.getInt(ctx.getContentResolver(), PRIVACY_SPACE_OPEN_STATUS_KEY,
                                      PRIVACY_SPACE_STATUS_CLOSE)
    }

    private fun removeHiddenOrHolderTasks(runningTasks: List<ActivityManager.RunningTaskInfo>) {
        if (runningTasks.isEmpty()) {
            LogUtils.w(TAG, "[removeHiddenOrHolderTasks] tasks is empty")
            return
        }
        // Tasks with no top activity are skipped, and each match is removed by its own task id.
        for (taskInfo in runningTasks) {
            val topCn = taskInfo.topActivity
            topCn ?: continue
            val ctx = LauncherApplication.getAppContext()
            // 如果此应用是隐藏应用也需要清理栈
            if (DeepProtectedAppsManager.getInstance(ctx).isPackageProtected(topCn.packageName, false)
                // 如果栈顶界面在 holdFolderList 中，也要清掉
                || holdFolderList.contains(topCn.className)
            ) {
                LogUtils.i(TAG, "[removeHiddenOrHolderTasks] ${topCn.packageName}")
                ActivityManager.getService().removeTask(taskInfo.taskId)
            }
        }
    }

    private fun setHiddenOpenStatusSettings(value: Int) {
        LogUtils.d(TAG, "[setHiddenOpenStatusSettings] value=$value")
        val ctx = LauncherApplication.getAppContext()
        Settings.Secure.putInt(ctx.getContentResolver(), PRIVACY_SPACE_OPEN_STATUS_KEY, value);
        // The open value passes false to updatePmsHiddenApp, and any other value, closed included,
        // passes true. The call is queued on the worker thread rather than run inline.
        if(value == PRIVACY_SPACE_STATUS_OPEN) {
            LauncherModel.runOnWorkerThread { DeepProtectedAppsManager.updatePmsHiddenApp(false) }
        } else {
            LauncherModel.runOnWorkerThread { DeepProtectedAppsManager.updatePmsHiddenApp(true) }
        }
    }

    /**
     * onOpen registers this listener, and it removes itself after the first screen-off, so it
     * clears tasks once per open. Screen-on events leave it registered.
     */
    private var screenOnListener = object : ScreenOnTracker.ScreenOnListener {
        override fun onScreenOnChanged(screenOn: Boolean) {
            if (!screenOn) { // 熄屏幕
                LogUtils.i(TAG, "[ScreenOnTracker] screen-off: remove task.")
                removeHiddenOrHolderTasks(OplusActivityTaskManager.getInstance().getVisibleTasks(0))
                ScreenOnTracker.INSTANCE.get(LauncherApplication.getAppContext()).removeListener(this)
            }
        }
    }

    // 在工作线程中收集安全中心里标记为需要清理的界面
    private fun updateHoldFolderList() = LauncherModel.runOnWorkerThread {
        val ctx = LauncherApplication.getAppContext()
        val info = ctx.getPackageManager().getPackageInfo(SAFE_CENTER_PKG,
                                                          PackageManager.GET_META_DATA or PackageManager.GET_ACTIVITIES)
        if (info.activities != null) {
            val activities = info.activities ?: return@runOnWorkerThread
            for(activityInfo in activities) {
                val bundle = activityInfo.metaData
                // Only the presence of the meta-data key counts; its value is never read.
                if (bundle != null && bundle.containsKey(FILTER_IN_HIDDEN_META_KEY)) {
                    holdFolderList.add(activityInfo.name)
                }
            }
        }
    }

    // 关闭
    fun onClose() {
        // The listener added in onOpen is not removed here, so it can still clear tasks at the
        // next screen-off after a close.
        LogUtils.d(TAG, "[onClose]")
        setHiddenOpenStatusSettings(PRIVACY_SPACE_STATUS_CLOSE)
        val ctx = LauncherApplication.getAppContext()
        DeepProtectedAppsManager.getInstance(ctx).isHiddenAppsFolderCalledToOpen = false
        val stopTime = SystemClock.elapsedRealtime()
        FolderStatisticsManager.getInstance().statsAppHiddenFolderUsageTime(stopTime - startTime)
    }

    // 开启
    fun onOpen() {
        LogUtils.d(TAG, "[onOpen]")
        setHiddenOpenStatusSettings(PRIVACY_SPACE_STATUS_OPEN)
        startTime = SystemClock.elapsedRealtime()
        // The refresh runs asynchronously, so a screen-off right after opening may check tasks
        // against the set before the new names are added.
        updateHoldFolderList()
        ScreenOnTracker.INSTANCE.get(LauncherApplication.getAppContext()).addListener(screenOnListener)
        val ctx = LauncherApplication.getAppContext()
        DeepProtectedAppsManager.getInstance(ctx).isHiddenAppsFolderCalledToOpen = false
    }

    // 恢复
    fun onResume(hiddenFolder: AppHiddenFolder?) {
        // There are three cases. If the folder is open, it stays open unless the hidden switch is
        // off, in which case it is closed. If the folder is closed or null and the setting is not
        // open, nothing happens. If the folder is closed or null while the setting still reads
        // open, onClose resets the setting and reports usage time.
        if(hiddenFolder?.isOpen() == true || getHiddenOpenStatusSettings() != PRIVACY_SPACE_STATUS_OPEN) {
            if(hiddenFolder?.isOpen() == true ) {
                val ctx = LauncherApplication.getAppContext()
                if(! DeepProtectedAppsManager.getInstance(ctx).isHiddenSwitchOn) {
                    LogUtils.w(TAG, "[onResume] isHiddenSwitchOn is false, close hidden folder")
                    hiddenFolder.close(false)
                }
            }
        } else {
            // 隐藏文件夹被意外关闭
            LogUtils.w(TAG, "[onResume] hidden folder is closed, but settings is open! set settings closed!")
            onClose()
        }
    }
}
