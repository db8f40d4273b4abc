/*
 * Watches the surfaces of a running recents animation and forces the animation to finish when none
 * of them has been applied for too long. onRecentAnimStart and onTransitionFinish keep a count of
 * open recents animations. modifyMonitoredSC swaps in the leash names to watch and restarts the
 * timer, and the refreshApplyTimeOfMonitoredSC overloads stamp latestApplyTime whenever a watched
 * surface is applied. The timer callback measures that stamp against a 2,500 ms deadline and
 * either waits a shorter interval or force-finishes and resets all state. Bookkeeping is queued on
 * UTILS_EXECUTOR, while the refresh overloads run on the caller's thread and read the
 * copy-on-write sets directly.
 */
package com.oplus.quickstep.utils

import android.os.Debug
import android.util.StatsEvent
import android.util.StatsLog
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import com.android.common.config.VersionInfo
import com.android.common.util.CallerLogger
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.LongLogHelper
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherAppState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.util.SurfaceTransaction
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.noresoponsemonitor.EventType
import java.util.concurrent.CopyOnWriteArraySet
import java.util.function.Consumer
import kotlin.math.abs

/**
 * 监听Recent Anim结束流程的工具类。
 * 监视中的SurfaceControl每次Apply时刷新最近的Apply时间，由UnscheduledTimer计时。
 * 如果超过最大等待时间Recent Anim仍未结束，则强制结束Recent Anim。
 */
object ListenRecentAnimSurfaceControl : TaskStateHelper.TaskStateChangeListener,
    Consumer<UnscheduledTimer> {

    private const val TAG = "ListenRecentAnimSurfaceControl"
    /**
     * The deadline is counted from latestApplyTime. FAULT_TOLERANCE_TIME is the margin below which
     * the callback stops waiting, and REFRESH_RATE caps each wait interval.
     */
    private const val MAXIMUM_WAIT_TIME_FOR_RECENT_FINISH = 2_500L
    private const val FAULT_TOLERANCE_TIME = 100L
    private const val REFRESH_RATE = 1_250L
    private const val TEST_REFRESH_RATE = 500L
    private const val VERSIONCODE_NULL = "-1"
    /**
     * Set only through the setters at the end of the object and read only in the timeout log and
     * stats event.
     */
    var mRecentAnimStartTime = 0L
    var mActiveFinishAnimTime = 0L
    private var needLogRefresh = false
    private const val DEBUG_SKIP = false
    /**
     * Keeps the previous watch list so revertModifiedSC can swap it back. Entries are
     * SurfaceControl.toString() values, so surfaces are matched by their string form rather than
     * by reference.
     */
    private val lastMonitoredSCSet = CopyOnWriteArraySet<String>()// 存放上一次监听项
    private val currentMonitoredSCSet = CopyOnWriteArraySet<String>()// 存放本次监听项
    /**
     * Written by both refresh overloads and by accept, and put back to Long.MAX_VALUE by
     * resetInsurance.
     */
    private var latestApplyTime = Long.MAX_VALUE// 用来中转上次精准的apply时间
    /**
     * Counts recents animations that have started but not finished; modifyMonitoredSCInternal
     * refuses to run while it is zero.
     */
    private var startCount = 0

    // 距离预计结束时间还有余量时继续等待，否则强制结束Recent Anim
    private val unscheduledTimer = UnscheduledTimer(OplusExecutors.UTILS_EXECUTOR.handler) {
        // Worked example with a last apply at time T. At T+1000 the difference is -1500, and 1500
        // exceeds 100, so the next interval is min(1500, 1250) = 1250. At T+2000 the difference is
        // -500, so the interval becomes 500. At T+2450 only 50 ms remain, which is within
        // tolerance, so the else branch force-finishes.
        val timeDifference = (System.currentTimeMillis() - (latestApplyTime + MAXIMUM_WAIT_TIME_FOR_RECENT_FINISH))
        if (timeDifference < 0L && abs(timeDifference) > FAULT_TOLERANCE_TIME) {
            val resultRefreshRate = if (abs(timeDifference) < REFRESH_RATE) abs(timeDifference) else REFRESH_RATE
            it.refreshRate = resultRefreshRate
            if (LogUtils.isLoggableDebug()) { LongLogHelper.a(it.refreshRate, "----versionCode it.refreshRate:", TAG) }
        } else {
            LogUtils.i(TAG, "$latestApplyTime The maximum wait time for finish has been reached; " +
                    "recentAnimStartTime:$mRecentAnimStartTime; " + "activeFinishAnimTime:$mActiveFinishAnimTime," + "timeDifference:$timeDifference")
            // The stats atom is written only when UiConfig.isYalaDomestic() is true; the log line
            // and the force finish happen either way.
            if (UiConfig.isYalaDomestic()) {
                val context = LauncherAppState.getInstanceNoCreate()?.context
                StatsEvent.newBuilder().apply {
                    setAtomId(EventType.UNFINISH_RECENT_ANIM.eventID)
                    writeInt(EventType.UNFINISH_RECENT_ANIM.obusType.appId)
                    writeString(EventType.UNFINISH_RECENT_ANIM.obusType.logTag)
                    writeString(EventType.UNFINISH_RECENT_ANIM.obusType.eventID)
                    writeLong(System.currentTimeMillis())
                    writeLong(mRecentAnimStartTime)
                    writeLong(mActiveFinishAnimTime)
                    // If LauncherAppState has no instance yet, the version field is written as
                    // "-1".
                    val version = context?.let { context -> VersionInfo.getLauncherVersionString(context) } ?: VERSIONCODE_NULL
                    if (LogUtils.isLoggableDebug()) { LogUtils.d(TAG, "----versionCode:$version") }
                    writeString(version)
                    usePooledBuffer()
                    StatsLog.write(this.build())
                }
            }
            OplusBaseTouchInteractionService.getInstance()?.forceFinishRecentAnim()
            // This also zeroes startCount, so later modifyMonitoredSC calls are rejected until the
            // next onRecentAnimStart.
            resetInsurance()
        }
    }.apply { nodeListener = this@ListenRecentAnimSurfaceControl }

    private fun <T> modifyMonitoredSCInternal(caller: String, targets: Array<T>, getMonitoredSCMethod: (T) -> Collection<String>) {
        if (startCount == 0) {
            LogUtils.i(TAG,"modifyMonitoredSCInternal($caller) fail, startCount is 0")
            return
        }
        // The outgoing watch list is copied before it is replaced, so one revertModifiedSC can
        // restore it.
        lastMonitoredSCSet.apply { clear(); addAll(currentMonitoredSCSet) }
        currentMonitoredSCSet.clear()
        targets.forEach { target -> currentMonitoredSCSet.addAll(getMonitoredSCMethod(target)) }
        // A fresh period starts with the interval back at its cap. While prepare is in effect,
        // accept ignores calls.
        unscheduledTimer.apply { stop(); refreshRate = REFRESH_RATE; prepare() }
        needLogRefresh = true
        // 判断是否手指拖拽抬起再启动Timer
        val service = OplusBaseTouchInteractionService.getInstance()
        val isAppBeingDragged = service?.isAppBeingDragged()
        // If the user is still dragging the app, starting the timer is deferred to the drag-end
        // listener, so the deadline does not run during the gesture.
        if (isAppBeingDragged == true) {
            service?.addAppDragEndListener(startTimerRunnable)
        } else {
            unscheduledTimer.start()
        }
        LogUtils.i(TAG, "$latestApplyTime modifyMonitoredSCInternal($caller); lastMonitoredSCSet:$lastMonitoredSCSet; currentMonitoredSCSet:$currentMonitoredSCSet; isAppBeingDragged:$isAppBeingDragged")
    }

    fun forceResetInsurance() {
        resetInsurance()
    }

    private fun resetInsurance() {
        LogUtils.i(TAG, "resetInsurance")
        lastMonitoredSCSet.clear()
        currentMonitoredSCSet.clear()
        latestApplyTime = Long.MAX_VALUE
        unscheduledTimer.stop()
        needLogRefresh = false
        startCount = 0
        val service = OplusBaseTouchInteractionService.getInstance()
        // This drops a pending deferred start, so a drag that ends after a reset cannot restart
        // the timer.
        service?.removeAppDragEndListener(startTimerRunnable)
    }

    private val startTimerRunnable = object : Runnable {
        override fun run() {
            unscheduledTimer.start()
        }
    }

    /**
     * The timer calls this as its nodeListener. Once the timer has started, each call moves the
     * deadline forward just as a watched apply does.
     */
    override fun accept(timer: UnscheduledTimer) {
        // 只有Timer已启动且不在prepare阶段时才记录apply时间
        if (timer.isBeingPrepared || !timer.isStarted) return
        latestApplyTime = System.currentTimeMillis()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "--accept latestApplyTime:$latestApplyTime" + ",callers:${Debug.getCallers(3)}")
        }
    }

    fun onRecentAnimStart() {
        OplusExecutors.UTILS_EXECUTOR.execute {
            DisplayDensityLogger.a(startCount, "onRecentAnimStart; startCount:", TAG)
            // This is paired with the decrement in onTransitionFinish. The listener registration
            // here is what lets recents transitions reach onTransitionFinish.
            startCount++
            TaskStateHelper.addGlobalTaskStateChangeListener(this@ListenRecentAnimSurfaceControl)
        }
    }

    override fun onTransitionFinish(isRecent: Boolean) {
        if (!isRecent) return
        OplusExecutors.UTILS_EXECUTOR.execute {
            DisplayDensityLogger.a(startCount, "onTransitionFinish; startCount:", TAG)
            // The count never goes below zero. Reaching zero, including on extra finishes when it
            // is already zero, unregisters the listener and resets everything.
            if (startCount != 0) startCount--
            if (startCount == 0) {
                TaskStateHelper.removeGlobalTaskStateChangeListener(this@ListenRecentAnimSurfaceControl)
                resetInsurance()
            }
        }
    }

    fun refreshApplyTimeOfMonitoredSC(surfaceTransaction: SurfaceTransaction?) {
        if (surfaceTransaction == null) return
        // One watched surface in the transaction is enough to refresh the deadline.
        val modifiedMonitoredSC = surfaceTransaction.modifiedSurfaceControlSet.firstOrNull {
            currentMonitoredSCSet.contains(it.toString())
        }
        if (modifiedMonitoredSC != null) {
            latestApplyTime = System.currentTimeMillis()
            // The first matching apply after each modifyMonitoredSC is logged at debug level with
            // its callers; later ones are logged only at verbose level.
            if (needLogRefresh) {
                needLogRefresh = false
                if (LogUtils.isLoggableDebug()) {
                    CallerLogger.a(Debug.getCallers(3), TAG, StringBuilder().append("$latestApplyTime ").append(modifiedMonitoredSC).append(" apply; caller:"))
                }
            } else {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "$latestApplyTime $modifiedMonitoredSC apply; caller:${Debug.getCallers(3)}")
                }
            }
        }
    }

    /**
     * Same as the transaction overload, but checks a single surface.
     */
    fun refreshApplyTimeOfMonitoredSC(surfaceControl: SurfaceControl?) {
        if (surfaceControl == null) return
        val contains = currentMonitoredSCSet.contains(surfaceControl.toString())
        if (contains) {
            latestApplyTime = System.currentTimeMillis()
            if (needLogRefresh) {
                needLogRefresh = false
                if (LogUtils.isLoggableDebug()) {
                    CallerLogger.a(Debug.getCallers(3), TAG, StringBuilder().append("$latestApplyTime ").append(surfaceControl).append(" apply; caller:"))
                }
            } else {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "$latestApplyTime $surfaceControl apply; caller:${Debug.getCallers(3)}")
                }
            }
        }
    }

    fun revertModifiedSC() {
        OplusExecutors.UTILS_EXECUTOR.execute {
            // 还原监听的SC，切换回上一次的监听项
            var restoreSCSet: CopyOnWriteArraySet<String>? = lastMonitoredSCSet
            val killSCSet = currentMonitoredSCSet
            LogUtils.i(TAG, "revertModifiedSC; lastMonitoredSCSet:$lastMonitoredSCSet; currentMonitoredSCSet:$currentMonitoredSCSet")
            // An empty previous set means there is nothing to go back to, and the current watch
            // list is left as it is.
            if (restoreSCSet?.isEmpty() == true) restoreSCSet = null
            restoreSCSet?.let {
                killSCSet.clear()
                killSCSet.addAll(it)
                // Clearing the previous set makes a second revert a no-op until modifyMonitoredSC
                // saves a new one.
                it.clear()
            }
        }
    }

    fun modifyMonitoredSC(targets: Array<RemoteAnimationTarget>?) {
        if (targets == null) return
        OplusExecutors.UTILS_EXECUTOR.execute {
            // Each target contributes its leash name, or nothing if the leash is null.
            modifyMonitoredSCInternal("modifyMonitoredSC-1", targets) { target -> target.leash?.toString()?.let { listOf(it) } ?: emptyList<String>() }
        }
    }

    fun modifyMonitoredSC(targets: Array<RemoteAnimationTargetCompat>?) {
        if (targets == null) return
        OplusExecutors.UTILS_EXECUTOR.execute {
            // Each compat target contributes up to three names: leash, viewLeash and taskLeash,
            // skipping any that are null.
            modifyMonitoredSCInternal("modifyMonitoredSC-2", targets) { compat -> ArrayList<String>().apply {
                compat.leash?.toString()?.let { add(it) }
                compat.viewLeash?.toString()?.let { add(it) }
                compat.taskLeash?.toString()?.let { add(it) } }
            }
        }
    }

    fun onLaunchRecentAnim() {
        val onDoing = Runnable {
            DisplayDensityLogger.a(startCount, "onLaunchRecentAnim; startCount:", TAG)
            resetInsurance()
        }
        // The executor is picked by the CPU booster flag; either way the reset runs off the
        // calling thread.
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute(onDoing)
        } else {
            OplusExecutors.UTILS_EXECUTOR.execute(onDoing)
        }
    }

    fun setActiveFinishAnimTime(time: Long) {
        mActiveFinishAnimTime = time
        if (LogUtils.isLoggableDebug()) {
            LongLogHelper.a(time, "setActiveFinishAnimTime time:", TAG)
        }
    }

    fun setRecentAnimStartTime(time: Long) {
        mRecentAnimStartTime = time
        if (LogUtils.isLoggableDebug()) {
            LongLogHelper.a(time, "setRecentAnimStartTime time:", TAG)
        }
    }
}
