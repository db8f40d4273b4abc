/*
 * Watches foreground app and activity switches reported by OplusAppSwitchManager and shows a
 * one-off Toast when a listed compatible package or activity comes to the front while the device
 * is unfolded. Each shown Toast reduces the display quotas kept in TaskbarCompatibleToastManager
 * and the per-app count in the database. onCreate loads the config on IO and then calls
 * registerAppSwitchObserver, and every config change repeats that registration. Enter callbacks
 * call showToast, which checks every condition and posts mShowToastRunnable after a delay. Exit
 * callbacks cancel that post, and the runnable starts a cooldown that mIntervalRunnable or a
 * return to the launcher activity ends.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter

import android.app.ActivityManager
import android.content.Context
import android.hardware.devicestate.DeviceState
import android.hardware.devicestate.DeviceStateManager
import android.os.Process
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.common.config.FeatureOption
import com.android.internal.util.ConcurrentUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.popup.taskbarcompatiblefilter.entity.CompatibleAppInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.rusconfig.RusBaseConfigManager
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * [TaskbarCompatibleAppSwitchMonitor]
 *用于监听应用切换状态,在前台为目标应用时，显示Toast，并更新数据库
 **/

class TaskbarCompatibleAppSwitchMonitor(var mLauncher: Launcher?) : ILauncherLifecycleObserver,
    RusBaseConfigManager.RusConfigChangedListener, DeviceStateManager.DeviceStateCallback {
    /**
     * Entries with a non-empty activity name, plus the launcher entry appended by
     * updateCompatibleList; showToast searches this list for activity enters.
     */
    private val mActivityList = ArrayList<CompatibleAppInfo>()
    /**
     * Entries with a package name but an empty activity name; showToast searches this list for app
     * enters.
     */
    private val mPackNameList = ArrayList<CompatibleAppInfo>()
    /**
     * Captured once at construction, so it stays null when mLauncher is null here, and the
     * observer then never registers.
     */
    private val mLauncherScope = mLauncher?.lifecycleScope
    /**
     * The same config object is reused on every re-registration, with type 2 for package names and
     * 1 for activity names.
     */
    private val mAppSwitchConfig = OplusAppSwitchConfig()

    //存储前台的应用/Activity
    private var mCurrentShowInfo: OplusAppEnterInfo? = null

    //是否是应用，ture：应用，false：activity
    private var mIsApp = false

    //当前day,用于记录某天
    private var mCurrentDay: Int = 0

    //每次进入应用/activity，是否可以显示toast
    private var mShouldDisplayToast: Boolean = true

    //当前用户,主用户为0，副用户为10
    private var mUserId: Int = Process.myUserHandle().identifier

    //当前设备折叠状态
    private var mCurrentState: Int = STATE_FOLD

    //上个设备折叠状态
    private var mLastState: Int = STATE_FOLD

    //设备状态监听
    var mDeviceStateManager: DeviceStateManager? = null

    /**
     * Nullable so onDestroy can drop it; every callback acts only when the process user is the
     * foreground user and the taskbar feature is on, and otherwise just logs.
     */
    private var mAppSwitchObserver: OplusAppSwitchManager.OnAppSwitchObserver? =
        object : OplusAppSwitchManager.OnAppSwitchObserver {
            override fun onActivityEnter(appEnterInfo:
                                         OplusAppEnterInfo) {
                if (equalsCurrentUser() && FeatureOption.sIsSupportTaskBar) {
                    // The launcher activity is itself in mActivityList, so returning home is
                    // reported here; it ends the cooldown at once instead of waiting for
                    // mIntervalRunnable.
                    if (ACTIVITY_LAUNCHER == appEnterInfo.targetName) {
                        LogUtils.d(
                            TAG,
                            "onActivityEnter: Launcher enter reset time interval " + "| mAppSwitchObserver = ${this.hashCode()}"
                        )
                        OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(
                            mIntervalRunnable
                        )
                        mShouldDisplayToast = true
                    } else {
                        // Records which list the target came from, so a later unfold in
                        // onDeviceStateChanged replays showToast against the same list.
                        mIsApp = false
                        showToast(appEnterInfo, false)
                    }
                } else if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "onActivityEnter:" + "Process.identifier = " + Process.myUserHandle().identifier + ", 前台Id = " + ActivityManager.getCurrentUser()
                    )
                }
            }

            override fun onAppEnter(appEnterInfo: OplusAppEnterInfo) {
                if (equalsCurrentUser() && FeatureOption.sIsSupportTaskBar) {
                    // Marks an app-level target so an unfold replay searches mPackNameList.
                    mIsApp = true
                    showToast(appEnterInfo, true)
                } else {
                    LogUtils.d(
                        TAG,
                        "onAppEnter:" + "Process.identifier = " + Process.myUserHandle().identifier + ", 前台Id = " + ActivityManager.getCurrentUser()
                    )
                }
            }

            override fun onActivityExit(appExitInfo: OplusAppExitInfo) {
                val isLoggableDebug = LogUtils.isLoggableDebug()
                if (equalsCurrentUser() && FeatureOption.sIsSupportTaskBar) {
                    if (isLoggableDebug) {
                        LogUtils.d(
                            TAG, "onActivityExit(), info=" + appExitInfo.targetName
                        )
                    }
                    // Clearing the target stops a later unfold from replaying the toast, and
                    // removing the pending runnable stops a toast after the user left within the
                    // delay.
                    mCurrentShowInfo = null
                    //去除在退出时，显示Toast事件
                    OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(
                        mShowToastRunnable
                    )
                } else {
                    if (isLoggableDebug) {
                        LogUtils.d(
                            TAG, "onActivityExit:" + "Process.identifier = " + Process.myUserHandle().identifier + ", 前台Id = " + ActivityManager.getCurrentUser()
                        )
                    }
                }
            }

            override fun onAppExit(appExitInfo: OplusAppExitInfo) {
                if (equalsCurrentUser() && FeatureOption.sIsSupportTaskBar) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "onAppExit(), info=" + appExitInfo.targetName
                        )
                    }
                    // Same cleanup as onActivityExit, for app-level exits.
                    mCurrentShowInfo = null
                    //去除在退出时，显示Toast事件
                    OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(
                        mShowToastRunnable
                    )
                } else {
                    LogUtils.d(
                        TAG,
                        "onAppExit:" + "Process.identifier = " + Process.myUserHandle().identifier + ", 前台Id = " + ActivityManager.getCurrentUser()
                    )
                }
            }
        }

    //间隔时间结束后，允许再次显示toast
    private val mIntervalRunnable = Runnable { mShouldDisplayToast = true }

    /**
     * Runs on the UI helper handler after the delay; it rechecks the fold state because the device
     * may have folded meanwhile, then blocks further toasts until mIntervalRunnable fires.
     */
    private val mShowToastRunnable = Runnable {
        if (mCurrentState == STATE_FOLD) return@Runnable
        LogUtils.d(TAG, "mShowToastRunnable: show Toast")
        mShouldDisplayToast = false

        // Both global counters drop by one in memory and are then persisted through
        // setToastMessage.
        TaskbarCompatibleToastManager.mToastMessage.totalDisplayTimes -= 1
        TaskbarCompatibleToastManager.mToastMessage.remainderDTOneDay -= 1

        mLauncher?.applicationContext?.let {
            TaskbarCompatibleToastManager.setToastMessage(
                it,
                TaskbarCompatibleToastManager.mToastMessage
            )
        }
        //更新单个应用的显示次数
        val activityIndex = traverseListAccordingName(
            mActivityList, mCurrentShowInfo?.targetName
        )
        // The target is resolved in the activity list first, then the package list; when neither
        // matches, for example after an exit cleared mCurrentShowInfo, the package name is empty.
        val packIndex = traverseListAccordingName(
            mPackNameList, mCurrentShowInfo?.targetName
        )
        val targetPackageName = if (activityIndex != -1) {
            mActivityList[activityIndex].packageName
        } else if (packIndex != -1) {
            mPackNameList[packIndex].packageName
        } else {
            ""
        }
        // Lowers the stored per-app count for every entry that shares this package.
        updateSingeDisplayTimes(targetPackageName)

        Toast.makeText(
            mLauncher, mLauncher?.resources?.getString(R.string.taskbar_compatible_toast_message), Toast.LENGTH_SHORT
        ).show()

        // Cooldown length in milliseconds, for example displayTimeInterval 30 gives 30000 ms
        // before toasts are allowed again.
        OplusExecutors.UI_HELPER_EXECUTOR.handler.postDelayed(
            mIntervalRunnable, TaskbarCompatibleToastManager.mToastMessage.displayTimeInterval * MILL_TO_SECOND.toLong()
        )
    }

    //根据type取出列表中每项的包名或Activity名
    private fun getMonitorList(list: List<CompatibleAppInfo>, type: String): List<String> {
        // Only the exact string "packageName" selects package names; any other type string yields
        // activity names.
        val newList = ArrayList<String>()
        for (item: CompatibleAppInfo in list) {
            if (type == "packageName") {
                newList.add(item.packageName)
            } else {
                newList.add(item.activityName)
            }
        }
        return newList
    }

    //重置参数,重新注册监听
    private fun registerAppSwitchObserver() {
        // Lists are cleared before updateCompatibleList refills them, so a config change does not
        // duplicate entries, and the old observer is unregistered so it is not registered twice.
        resetAllParameter()
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(
            mLauncher?.applicationContext, mAppSwitchObserver
        )
        updateCompatibleList()
        //将包名的添加到监听名单
        mAppSwitchConfig.addAppConfig(
            2,
            getMonitorList(mPackNameList, "packageName")
        )
        mAppSwitchConfig.addAppConfig(
            1,
            getMonitorList(mActivityList, "activityName")
        )
        //向OA注册监听
        mLauncherScope?.launch(Dispatchers.Default) {
            // Registration runs on the Default dispatcher inside the launcher lifecycle scope,
            // after the lists and config are filled.
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(
                mLauncher?.applicationContext,
                mAppSwitchObserver,
                mAppSwitchConfig
            )
        }
    }

    //重置所有参数
    private fun resetAllParameter() {
        // Also ends any cooldown and cancels pending toast and interval posts; mCurrentState is
        // kept, since the fold state is still valid.
        mActivityList.clear()
        mPackNameList.clear()
        mCurrentShowInfo = null
        mIsApp = false
        mCurrentDay = 0
        mShouldDisplayToast = true
        OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(mShowToastRunnable)
        OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(mIntervalRunnable)
    }

    //将应用加入对应的列表
    private fun updateCompatibleList() {
        // Entries with an empty package name are dropped, and an empty activity name sends an
        // entry to the package list.
        for (item: CompatibleAppInfo in TaskbarCompatibleToastManager.mCompatibleList) {
            if (item.packageName != "") {
                if (item.activityName == "") {
                    mPackNameList.add(item)
                } else {
                    mActivityList.add(item)
                }
            }
        }
        val launcherDataBaseName = UUID.randomUUID().toString()
        // The launcher activity is added with -1 as the third argument and a random UUID as the
        // fourth, so launcher enters reach onActivityEnter and can end the cooldown.
        mActivityList.add(
            CompatibleAppInfo(
                PACKAGE_LAUNCHER, ACTIVITY_LAUNCHER, -1, launcherDataBaseName
            )
        )
        LogUtils.d(
            TAG, "updateCompatibleList: packNameList = $mPackNameList \n activityList = $mActivityList"
        )
    }

    //更新单个应用的显示次数
    private fun updateSingeDisplayTimes(packageName: String) {
        // Every entry with a matching package is decremented, and the last one visited sets the
        // value written; for example, counts 3 in the package list and 5 in the activity list
        // become 2 and 4, and 4 is stored.
        var singleDisplayTime = 0
        mPackNameList.forEach { item: CompatibleAppInfo ->
            if (item.packageName == packageName) {
                item.selfDisplayTimes -= 1
                singleDisplayTime = item.selfDisplayTimes
            }
        }
        mActivityList.forEach { item: CompatibleAppInfo ->
            if (item.packageName == packageName) {
                item.selfDisplayTimes -= 1
                singleDisplayTime = item.selfDisplayTimes
            }
        }
        // The database write runs on IO in a new scope that is not tied to the launcher lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            mLauncher?.let {
                CompatibleAppsDB.getInstance(it.applicationContext)?.compatibleAppsDao
                    ?.updateApp(packageName, singleDisplayTime)
            }
        }
    }

    /**
     * For example, a launcher running as user 10 while user 0 is in front returns false, so the
     * callbacks only log.
     */
    fun equalsCurrentUser(): Boolean {
        return Process.myUserHandle().identifier == ActivityManager.getCurrentUser()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Requires mLauncher to be non-null when the lifecycle is created.
        mDeviceStateManager = this.mLauncher!!.getSystemService(Context.DEVICE_STATE_SERVICE) as DeviceStateManager

        // The direct executor runs onDeviceStateChanged on whatever thread delivers the callback,
        // not on the UI helper handler.
        mDeviceStateManager!!.registerCallback(ConcurrentUtils.DIRECT_EXECUTOR, this)

        TaskbarCompatibleToastManager.registerRusConfigChangedListener(this)
        // The config load is awaited on IO before registerAppSwitchObserver, so the lists are
        // built from the loaded config.
        owner.lifecycleScope.launch {
            async(Dispatchers.IO) {
                TaskbarCompatibleToastManager.loadAndParserRusConfigData(
                    mLauncher
                )
            }.await()

            registerAppSwitchObserver()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        LogUtils.d(TAG, "onDestroy 销毁对象")
        // Undoes the three registrations made in onCreate and by registerAppSwitchObserver;
        // afterwards the null-safe uses of mLauncher and mAppSwitchObserver become no-ops.
        mDeviceStateManager!!.unregisterCallback(this)
        TaskbarCompatibleToastManager.unregisterRusConfigChangedListener(this)
        OplusAppSwitchManager.getInstance()
            .unregisterAppSwitchObserver(mLauncher?.applicationContext, mAppSwitchObserver)
        OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(mShowToastRunnable)
        mLauncher = null
        mAppSwitchObserver = null
    }

    override fun onDeviceStateChanged(deviceState: DeviceState) {
        LogUtils.d(TAG, "onStateChanged: state = ${deviceState.identifier}}")

        // Only a change from folded (0) to half open (2) or open (3) replays showToast for the
        // current foreground target; staying unfolded does not.
        mLastState = mCurrentState
        mCurrentState = deviceState.identifier
        if (equalsCurrentUser() && FeatureOption.sIsSupportTaskBar) {
            //从折叠状态变为全面屏状态时显示toast
            if ((mCurrentState == STATE_OPEN || mCurrentState == STATE_HALF_OPEN) && mLastState == STATE_FOLD) {
                mCurrentShowInfo?.let {
                    showToast(it, mIsApp)
                }
            }
        } else {
            LogUtils.d(
                TAG,
                "onActivityExit:" + "Process.identifier = " + Process.myUserHandle().identifier + ", 前台Id = " + ActivityManager.getCurrentUser()
            )
        }
    }

    /**
     * Any config change rebuilds the lists and re-registers, which also resets the cooldown and
     * pending posts.
     */
    override fun onRusConfigChanged() {
        registerAppSwitchObserver()
    }

    //传入列表和需要查找的包名/Activity类名，如果能在列表中命中，会返回所在的位置
    fun traverseListAccordingName(list: List<CompatibleAppInfo>, name: String?): Int {
        if (name == null) {
            return -1
        }
        list.forEach { item: CompatibleAppInfo ->
            if (item.packageName == name || item.activityName == name) {
                val index = list.indexOf(item)
                return index
            }
        }
        return -1
    }

    /**
     * The target name must be found in the chosen list, because the -1 "not found" result is used
     * directly as an index both in the debug block and in the final check.
     */
    private fun showToast(appEnterInfo: OplusAppEnterInfo?, isApp: Boolean) {
        if (appEnterInfo == null) return
        val newList = ArrayList<CompatibleAppInfo>()
        if (isApp) {
            newList.addAll(mPackNameList)
        } else {
            newList.addAll(mActivityList)
        }

        // Stored before any check, so an unfold can replay the toast even when it is refused now.
        mCurrentShowInfo = appEnterInfo

        //判断任务栏设置是否开启，只有开启时才会显示Toast
        val isTaskbarSettingEnable =
            mLauncher?.applicationContext?.let { TaskbarSettingsConfig.get(it).isTaskbarSettingEnable() } ?: false

        // The stash flag is read from launcher preferences, and a stashed taskbar suppresses the
        // toast.
        val taskbarIsStash = Utilities.getPrefs(mLauncher)
            .getBoolean(TASKBAR_IS_STASHED, false)

        if (LogUtils.isLoggableDebug()) {
            val multiApp = appEnterInfo.multiApp
            // Debug-only lookup that gathers every gate value for the log line.
            val info =
                newList[traverseListAccordingName(newList, appEnterInfo.targetName)]
            val singleToastDT = info.selfDisplayTimes
            val totalDisplayTimes = TaskbarCompatibleToastManager.mToastMessage.totalDisplayTimes
            val maxDisplayTimesOneDay = TaskbarCompatibleToastManager.mToastMessage.maxDTOneDay
            val remainderDTOneDay = TaskbarCompatibleToastManager.mToastMessage.remainderDTOneDay
            //是否在全面屏状态
            val isFoldState = mCurrentState == STATE_OPEN || mCurrentState == STATE_HALF_OPEN
            LogUtils.d(
                TAG,
                "showToastEnter, info = ${appEnterInfo.targetName}"
                            + ", info.multiApp = $multiApp" + ", single_app_total_display_times = $singleToastDT" + ", totalDisplayTimes = $totalDisplayTimes"
                            + ", maxDisplayTimesOneDay = $maxDisplayTimesOneDay" + ", remainderDTOneDay = $remainderDTOneDay"
                            + ", mShouldDisplayToast = $mShouldDisplayToast" + ", isTaskbarSettingEnable = $isTaskbarSettingEnable" + ", isFoldState = $isFoldState"
                            + ", isApp = $isApp, taskbarIsStash = $taskbarIsStash" + ", mAppSwitchObserver = ${mAppSwitchObserver?.hashCode() ?: 0}"
            )
        }

        // The day-of-year check refills the daily quota; for example, a stored lastDay of 45 and a
        // current day of 46 reset remainderDTOneDay to maxDTOneDay and persist it.
        mCurrentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]

        if (mCurrentDay != TaskbarCompatibleToastManager.mToastMessage.lastDay) {
            TaskbarCompatibleToastManager.mToastMessage.lastDay = mCurrentDay
            TaskbarCompatibleToastManager.mToastMessage.remainderDTOneDay =
                TaskbarCompatibleToastManager.mToastMessage.maxDTOneDay
            mLauncher?.applicationContext?.let {
                TaskbarCompatibleToastManager.setToastMessage(
                    it, TaskbarCompatibleToastManager.mToastMessage
                )
            }
        }
        //检查各种条件是否允许Toast显示
        if (mShouldDisplayToast && newList[traverseListAccordingName(
                newList, appEnterInfo.targetName
            )].selfDisplayTimes > 0 && TaskbarCompatibleToastManager.mToastMessage.totalDisplayTimes > 0 && TaskbarCompatibleToastManager.mToastMessage.remainderDTOneDay > 0 && isTaskbarSettingEnable && (mCurrentState == STATE_OPEN || mCurrentState == STATE_HALF_OPEN) && !taskbarIsStash
        ) {
            // Posted only when all gates hold; the delay is delayDisplaySecond seconds, for
            // example 2 gives 2000 ms, and an exit before it fires removes the post.
            OplusExecutors.UI_HELPER_EXECUTOR.handler.postDelayed(
                mShowToastRunnable, TaskbarCompatibleToastManager.mToastMessage.delayDisplaySecond * MILL_TO_SECOND.toLong()
            )
        }
    }

    companion object {
        private const val TAG = "TaskbarCompatibleAppSwitchMonitor"
        private const val PACKAGE_LAUNCHER = "com.android.launcher"
        private const val ACTIVITY_LAUNCHER = "com.android.launcher.Launcher"
        /**
         * Multiplier that turns the config's second values into handler delays in milliseconds.
         */
        private const val MILL_TO_SECOND = 1000
        /**
         * These values are compared with DeviceState.identifier; 0 counts as folded, and 2 and 3
         * count as unfolded.
         */
        private const val STATE_FOLD = 0
        private const val STATE_OPEN = 3
        private const val STATE_HALF_OPEN = 2
        /**
         * The preference key read in showToast to tell whether the taskbar is stashed.
         */
        private const val TASKBAR_IS_STASHED = "taskbar_is_stashed"
    }
}
