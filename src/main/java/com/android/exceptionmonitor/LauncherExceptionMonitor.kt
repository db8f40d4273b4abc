/*
 * Schedules launcher exception checks on a lazily created message handler and sends each handled
 * message back to the registered detectors. onCreate registers an IconLostDetector, queues its
 * periodic check and subscribes to the event bus. onBusEvent either runs event-triggered checks at
 * once or parks them until the next onResume or onStop. Each queued Message carries the detector's
 * message type in what, the entrance state in arg1 and 1 or 0 in arg2, and handleMessage passes
 * those three values to processAndDispatchNextDetectIfNeed. Periodic checks queue their next run
 * after each one, and onDestroy cancels all queued work and drops every detector and pending
 * event.
 */
package com.android.exceptionmonitor

import android.content.Context
import android.os.Handler
import android.os.Message
import androidx.lifecycle.LifecycleOwner
import com.android.exceptionmonitor.iconlost.IconLostDetector
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.dispatch.OCDHandler
import com.oplus.quickstep.events.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 桌面各种异常监测器
 */
class LauncherExceptionMonitor private constructor(context: Context?) : ILauncherLifecycleObserver,
    BasePeriodDetector.PeriodStateChangedListener {
    /**
     * Holds the application context that getInstance passes in.
     */
    var mContext: Context?
    private var mLauncher: Launcher? = null

    @Volatile
    private var mDetectHandler: Handler? = null
    /**
     * Copy-on-write lists let handler callbacks iterate while lifecycle calls add or clear
     * entries, without a ConcurrentModificationException.
     */
    private val mExceptionHandlers: MutableList<ILauncherExceptionHandler> = CopyOnWriteArrayList()
    /**
     * Entrance states of events flagged pendingOnResume, replayed and cleared by onResume; the
     * list below does the same for onStop. Duplicates are kept, so one state can be dispatched
     * more than once.
     */
    private val mPendingOnResumeEvents: MutableList<Int> = CopyOnWriteArrayList()
    private val mPendingOnStopEvents: MutableList<Int> = CopyOnWriteArrayList()

    private var mLock: Any = Any()

    init {
        this.mContext = context
    }

    /**
     * 添加一个异常监测处理器
     */
    private fun addExceptionHandler(exceptionHandler: ILauncherExceptionHandler) {
        // Skips a detector already in the list, so its messages are not scheduled twice.
        if (mExceptionHandlers.contains(exceptionHandler)) {
            return
        }
        mExceptionHandlers.add(exceptionHandler)
    }

    /**
     * 分发所有的周期性检测消息
     */
    private fun dispatchAllPeriodDetects() {
        // Queues one periodic message per detector with ENTRANCE_PERIOD_DETECTION in arg1,
        // replacing any periodic message already queued for it.
        for (launcherExceptionHandler in mExceptionHandlers) {
            dispatchNextExceptionDetect(
                launcherExceptionHandler,
                ENTRANCE_PERIOD_DETECTION,
                true
            )
        }
    }

    /**
     * 分发处理异常监测
     */
    private fun dispatchInitiativeDetect(entranceState: Int) {
        // Queues a one-off check for each detector with no delay.
        for (launcherExceptionHandler in mExceptionHandlers) {
            dispatchNextExceptionDetect(launcherExceptionHandler, entranceState, false)
        }
    }

    /**
     * 分发下次监测异常检测消息
     *
     * @param exceptionHandler 异常监测处理器
     * @param entranceState    触发分发调用的时机
     * @param isDetectPeriod   是否是周期性检测
     */
    private fun dispatchNextExceptionDetect(
        exceptionHandler: ILauncherExceptionHandler,
        entranceState: Int,
        isDetectPeriod: Boolean
    ) {
        // The queued message of this type is cancelled before the checks, so a detector that is
        // now disabled or has no valid period also loses its earlier scheduled check.
        handler?.removeMessages(exceptionHandler.detectMessageType(isDetectPeriod))
        if (!exceptionHandler.enabled(entranceState)
            || !exceptionHandler.isDetectPeriodValid(isDetectPeriod)
        ) {
            return
        }
        val msg = Message.obtain(
            handler,
            exceptionHandler.detectMessageType(isDetectPeriod)
        )
        // handleMessage reads these back; arg2 is 1 only for periodic checks.
        msg.arg1 = entranceState
        msg.arg2 = if (isDetectPeriod) 1 else 0
        // Periodic checks wait detectPeriodIntervalTime() milliseconds; one-off checks are
        // delivered as soon as the handler is free.
        handler?.sendMessageDelayed(
            msg,
            if (isDetectPeriod) exceptionHandler.detectPeriodIntervalTime().toLong() else 0
        )
    }

    /**
     * 处理与消息类型对应的异常监测，并在周期性检测时分发下一次异常检测
     */
    private fun processAndDispatchNextDetectIfNeed(
        detectMessageType: Int,
        entranceState: Int,
        detectPeriodState: Int
    ) {
        // Only the first detector whose message type matches is handled, because of the return
        // below.
        val isDetectPeriod = detectPeriodState == 1
        for (launcherExceptionHandler in mExceptionHandlers) {
            if (detectMessageType == launcherExceptionHandler.detectMessageType(isDetectPeriod)) {
                processExceptionHandler(
                    launcherExceptionHandler,
                    entranceState,
                    isDetectPeriod
                )
                // The next periodic run is queued whatever this run found, so the cycle continues
                // until the detector turns disabled or its period invalid.
                if (detectPeriodState == 1) {
                    // 周期性检测时分发下一次检测
                    dispatchNextExceptionDetect(
                        launcherExceptionHandler,
                        entranceState,
                        true
                    )
                }
                return
            }
        }
    }

    /**
     * 监测对应异常检测器，并处理/上报异常
     */
    private fun processExceptionHandler(
        exceptionHandler: ILauncherExceptionHandler,
        entranceState: Int,
        isDetectPeriod: Boolean
    ): Boolean {
        // enabled is checked again at delivery time because state may have changed since queuing;
        // the caller ignores the result.
        return exceptionHandler.enabled(entranceState) && exceptionHandler.startDetectIfAvailable(
            mLauncher,
            isDetectPeriod
        )
    }

    /**
     * Each detector clears its own state before the list is emptied.
     */
    private fun removeExceptionHandlers() {
        for (exceptionHandler in mExceptionHandlers) {
            exceptionHandler.clear()
        }
        mExceptionHandlers.clear()
    }

    /**
     * Built on first access with double-checked locking on mLock, so concurrent first callers get
     * the same OCDHandler.
     */
    val handler: Handler?
        get() {
            if (mDetectHandler == null) {
                synchronized(mLock) {
                    if (mDetectHandler == null) {
                        mDetectHandler = object : OCDHandler("exception-monitor") {
                            override fun handleMessage(msg: Message) {
                                processAndDispatchNextDetectIfNeed(
                                    msg.what,
                                    msg.arg1,
                                    msg.arg2
                                )
                            }
                        }
                    }
                }
            }
            return mDetectHandler
        }

    /**
     * An event flagged pendingOnResume is parked for onResume even if pendingOnStop is also set;
     * only events with neither flag are dispatched at once.
     */
    fun onBusEvent(event: LauncherExceptionEvent) {
        LogUtils.toFile(
            TAG,
            "onBusEvent entranceState:" + event.method + ", pendingOnStop:" + event.pendingOnStop
        )
        if (event.pendingOnResume) {
            mPendingOnResumeEvents.add(event.method)
        } else if (event.pendingOnStop) {
            mPendingOnStopEvents.add(event.method)
        } else {
            dispatchInitiativeDetect(event.method)
        }
    }

    override fun onCreate(launcher: LifecycleOwner) {
        LogUtils.toFile(TAG, "onCreate!")
        // A non-null owner that is not a Launcher makes this cast throw ClassCastException.
        mLauncher = launcher as Launcher?
        addExceptionHandler(IconLostDetector(ENTRANCE_PERIOD_DETECTION, this))
        // Periodic checks start before the bus subscription, so the detector is registered before
        // any bus event arrives.
        dispatchAllPeriodDetects()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy(launcher: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        // A null token removes every queued message and posted runnable, including delayed pending
        // replays.
        handler?.removeCallbacksAndMessages(null)
        removeExceptionHandlers()
        mPendingOnResumeEvents.clear()
        mPendingOnStopEvents.clear()
        mLauncher = null
    }

    /**
     * Restarts the periodic schedule for every detector when a detector reports a period change.
     */
    override fun onPeriodStateChanged() {
        LogUtils.toFile(TAG, "onPeriodStateChanged!")
        dispatchAllPeriodDetects()
    }

    override fun onResume(launcher: LifecycleOwner) {
        if (LogUtils.isLoggableInfo() && mPendingOnResumeEvents.isNotEmpty()) {
            LogUtils.toFile(TAG, "onResume pending size:" + mPendingOnResumeEvents.size)
        }
        for (event in mPendingOnResumeEvents) {
            // Each parked event is replayed 300 ms later on the handler; the list is cleared right
            // after posting, so each event fires once.
            handler?.postDelayed({ dispatchInitiativeDetect(event) }, 300L)
        }
        mPendingOnResumeEvents.clear()
    }

    override fun onStop(launcher: LifecycleOwner) {
        if (LogUtils.isLoggableInfo() || mPendingOnStopEvents.isNotEmpty()) {
            LogUtils.toFile(TAG, "onStop pending size:" + mPendingOnStopEvents.size)
        }
        for (event in mPendingOnStopEvents) {
            // Same 300 ms replay as onResume, for events parked until the launcher stops.
            handler?.postDelayed({ dispatchInitiativeDetect(event) }, 300L)
        }
        mPendingOnStopEvents.clear()
    }

    /**
     * 每天重置周期检测次数
     */
    fun resetDetectPeriodCountDaily() {
        for (launcherExceptionHandler in mExceptionHandlers) {
            launcherExceptionHandler.resetPeriodCount()
        }
    }

    companion object {
        const val TAG = "LauncherExceptionMonitor"
        /**
         * Entrance states are single bits, so a detector can test several at once with a mask, as
         * IconLostDetector.enabled does.
         */
        const val ENTRANCE_PERIOD_DETECTION = 0x00000001

        /**
         * 桌面数据加载完成时机
         */
        const val ENTRANCE_LOADER_TASK_ENDED = 0x00000002

        /**
         * 数据绑定完成时机
         */
        const val ENTRANCE_FINISH_BINDING_ITEMS = 0x00000004

        /**
         * 桌面搜索结果返回时机
         */
        const val ENTRANCE_QUICK_SEARCH_QUERY_RESULT = 0x00000008

        @Volatile
        private var sInstance: LauncherExceptionMonitor? = null

        /**
         * One monitor per process, built from the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): LauncherExceptionMonitor {
            if (sInstance == null) {
                synchronized(LauncherExceptionMonitor::class.java) {
                    if (sInstance == null) {
                        sInstance = LauncherExceptionMonitor(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }
    }
}
