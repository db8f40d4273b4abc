/*
 * Restarts the card process in the background once a new plugin is reported with status 2. The
 * service callback calls doAutoRestart, which raises mIsNeedAutoRestart and then calls
 * setCardRestartWork. That schedules one reusable Runnable through RestartPolicyUtil, and the
 * Runnable later runs restartProcess, which kills the process only while the screen is off. Screen
 * callbacks keep mScreenIsOn and mLastScreenOffTime current for that check, and date-change
 * callbacks call setCardRestartWork again. registerCardRestartCallback must run first to hook the
 * service callback and both listeners; unregisterCardRestartCallBack detaches them.
 */
package com.oplus.card.manager.restart

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLogger2
import com.android.common.silenttask.SilentTaskRegister
import com.android.launcher.Launcher
import com.android.launcher3.util.ScreenOnTracker
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.di.GlobalDI
import com.oplus.card.garsatia.application.IGarsatiaCardService
import com.oplus.card.util.RestartPolicyUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * <p> 潘塔纳尔卡片重启管理
 *
 */
class GarsatiaCardRestartManager : IGarsatiaCardRestartManager, ScreenOnTracker.ScreenOnListener,
    SilentTaskRegister.DateChangeListener {
    companion object {
        private const val TAG = "GarsatiaCardRestartManager"
    }

    private val mGarsatiaCardService: IGarsatiaCardService by GlobalDI.injectSingle<IGarsatiaCardService>()
    /**
     * Set once a restart is pending and cleared just before the kill; the plugin callback and the
     * scheduled Runnable both flip it with compareAndSet, so only one transition wins each time.
     */
    private var mIsNeedAutoRestart = AtomicBoolean(false)
    private var mScreenIsOn = true
    /**
     * Uptime of the last screen-off event; 0 means no screen-off has been seen yet, which makes
     * restartProcess skip the interval check.
     */
    private var mLastScreenOffTime: Long = 0


    /**
     * 当前已创建的桌面Launcher
     */
    private val launcher: Launcher?
        get() = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?

    override fun onDateChanged() {
        LogUtils.d(TAG, "onDateChanged")
        // Gives a pending restart another chance to be scheduled, since setCardRestartWork refuses
        // whenever the hour value is above 5.
        setCardRestartWork()
    }

    override fun onScreenOnChanged(isOn: Boolean) {
        mScreenIsOn = isOn
        DebugLog2.logBoolean("setCardRestartWork isOn:", TAG, isOn)
        if (!isOn) {
            mLastScreenOffTime = SystemClock.uptimeMillis()
        }
    }

    private var mRestartProcessRunnable: Runnable? = null

    override fun registerCardRestartCallback(context: Context) {
        LogUtils.d(TAG, "registerCardRestartCallback")
        mGarsatiaCardService.setCardRestartCallBack(mCardRestartCallBack)
        ScreenOnTracker.INSTANCE.get(context).addListener(this)
        SilentTaskRegister.getInstance().addListener(this)
    }

    override fun unregisterCardRestartCallBack(context: Context) {
        LogUtils.d(TAG, "unregisterCardRestartCallBack")
        mGarsatiaCardService.setCardRestartCallBack(null)
        ScreenOnTracker.INSTANCE.get(context).removeListener(this)
        SilentTaskRegister.getInstance().removeListener(this)
    }

    override fun setCardRestartWork() {
        if (!mIsNeedAutoRestart.get()) {
            LogUtils.i(TAG, "setCardRestartWork return, cause no set auto restart")
            return
        }
        // Only the early hours pass: an hour value of 3 goes on to schedule, while 6 returns and
        // waits for the next date change.
        if (RestartPolicyUtil.getCurrentTimeInHour() > 5) {
            LogUtils.i(
                TAG,
                "setCardRestartWork return , next day schedule cause current time > CARD_RESTART_BACKGROUND_END_TIME"
            )
            return
        }

        // Removing before adding keeps the single shared Runnable from being pending twice when
        // this runs again on a later date change.
        unScheduleCardRestartWork()
        scheduleCardRestartWork()
    }

    private val mCardRestartCallBack =
        object : CardRestartCallBack {
            override fun onNewPluginFound(
                status: Int,
                pluginType: Int,
                extraMap: Map<String, Any>?
            ) {
                // 状态2表示需要重启卡片进程
                if (status == 2) {
                    doAutoRestart(status, pluginType, extraMap)
                }
            }
        }

    /**
     * 开始自动重启
     */
    private fun doAutoRestart(status: Int, pluginType: Int, extraMap: Map<String, Any>?) {
        val isAutoExitAlarmSet = mIsNeedAutoRestart.get()
        LogUtils.d(
            TAG,
            "doAutoRestart, status $status pluginType $pluginType " +
                    "extraMap $extraMap, isAutoExitAlarmSet $isAutoExitAlarmSet"
        )
        // The flag must be true before setCardRestartWork is called, or that call returns at once;
        // a second plugin report while a restart is already pending returns here without
        // rescheduling.
        if (!mIsNeedAutoRestart.compareAndSet(false, true)) {
            LogUtils.i(TAG, "already set auto restart .")
            return
        }
        LogUtils.d(TAG, "need set card restart work.")
        setCardRestartWork()
    }

    /**
     * 重启process
     */
    private fun restartProcess() {
        val app = launcher ?: return
        val powerManager = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Both the live PowerManager state and the tracked flag must show the screen off; if
        // either still reads on, this run is skipped and the flag stays set.
        if (powerManager.isInteractive || mScreenIsOn) {
            LogUtils.i(TAG, "restartProcess return, isInteractive or screen is on")
            return
        }
        if (mLastScreenOffTime != 0L && !RestartPolicyUtil.overScreenOffInterval(
                mLastScreenOffTime
            )
        ) {
            LogUtils.i(TAG, "restartProcess return, screen off has not exceeded the time limit")
            return
        }
        // Cleared before the kill; if killProcess throws, the catch sets it back so a later date
        // change can schedule the restart again.
        mIsNeedAutoRestart.compareAndSet(true, false)
        uploadExitProcessTrack()
        try {
            LogUtils.i(TAG, "auto exit process.")
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Throwable) {
            mIsNeedAutoRestart.compareAndSet(false, true)
            ErrorLogger2.logError("exitProcess error: ", e.message, TAG)
        }
    }

    /**
     * 进行卡片重启work
     */
    private fun scheduleCardRestartWork() {
        // Created once and reused, so unScheduleCardRestartWork can remove the exact instance that
        // was scheduled.
        if (mRestartProcessRunnable == null) {
            mRestartProcessRunnable = Runnable {
                restartProcess()
            }
        }
        mRestartProcessRunnable?.let {
            RestartPolicyUtil.scheduleRestartWork(it)
            LogUtils.d(TAG, "scheduleCardRestartWork ")
        }
    }

    /**
     * 移除卡片重启work
     */
    private fun unScheduleCardRestartWork() {
        mRestartProcessRunnable?.let {
            RestartPolicyUtil.unScheduleRestartWork(it)
            LogUtils.d(TAG, "unScheduleCardRestartWork ")
        }
    }

    /**
     * 上报卡片重启退出状态
     */
    private fun uploadExitProcessTrack() {
        WidgetCardStatisticsManager.getInstance()
            .statsCardRestartExitProcessStatus("ums plugin need restart ")
        LogUtils.d(TAG, "need upload exit process track.")
    }

    /**
     * 卡片重启回调
     */
    interface CardRestartCallBack {
        fun onNewPluginFound(status: Int, pluginType: Int, extraMap: Map<String, Any>? = null)
    }
}
