/*
 * Groups the launcher's performance requests into lazily created booster singletons held by the
 * LauncherBooster object. CpuBoost talks to an Osense resource client and to the uifirst manager,
 * partly through cached reflective lookups. GpuBoost sends Osense scene actions and UAH events,
 * each returning a handle for a later clear or release. SurfaceFlingerBoost writes one-way binder
 * transactions to the SurfaceFlinger service, and an object-wide flag stops repeated animating
 * notices. Many calls catch throwables and only log them, so a missing platform service or method
 * turns the request into a no-op rather than a crash.
 */
package com.oplus.basecommon.util

import android.os.Bundle
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcel
import android.os.Process
import android.os.ServiceManager
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import com.android.common.debug.DebugLog2
import com.android.common.util.CallerLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.osense.OsenseResClient
import com.oplus.osense.info.OsenseNotifyRequest
import com.oplus.osense.info.OsenseSaRequest
import com.oplus.uah.UAHResClient
import com.oplus.uah.info.UAHEventRequest
import com.oplus.uifirst.IOplusUIFirstManager
import com.oplus.uifirst.OplusUIFirstManager
import java.lang.reflect.Method
import java.util.ArrayList

/**
 * An object class responsible for requesting different waves of high-performance operations.
 * Including CPU, GPU, uifirst and SurfaceFlinger.
 */
object LauncherBooster {
    private const val TAG = "LauncherBooster"

    /**
     * Sent as the first argument of every setTaskAnimation call made by CpuBoost.notify; it keeps
     * this default until initialize replaces it, so initialize should run before the first uifirst
     * notification.
     */
    private var applicationId = "com.android.launcher"
    /**
     * Each booster is built on first access under the default synchronized lazy mode and then
     * reused, so per-instance state such as CpuBoost's cached methods or GpuBoost's
     * startAppPackage is shared by every caller.
     */
    @JvmStatic
    val cpu: CpuBoost by lazy { CpuBoost() }
    @JvmStatic
    val gpu: GpuBoost by lazy { GpuBoost() }
    @JvmStatic
    val sf: SurfaceFlingerBoost by lazy { SurfaceFlingerBoost() }
    @JvmStatic
    val sfEx: SurfaceFlingerBoostEx by lazy { SurfaceFlingerBoostEx() }

    // Kotlin callers that use the getter form of the boosters above.
    @JvmName("cpuBoost") fun getCpu(): CpuBoost = cpu
    @JvmName("gpuBoost") fun getGpu(): GpuBoost = gpu
    @JvmName("sfBoost") fun getSf(): SurfaceFlingerBoost = sf
    @JvmName("sfExBoost") fun getSfEx(): SurfaceFlingerBoostEx = sfEx

    /**
     * Only notify calls made after this see the new id; earlier ones have already sent the
     * previous value.
     */
    fun initialize(applicationId: String) {
        this.applicationId = applicationId
    }

    /**
     * Routes CPU boosts through two channels: Osense resource requests keyed by event id, and
     * uifirst calls, some made directly and some through reflected methods cached in the backing
     * fields below. A request made with an event id has to be released with the same id, as
     * setUxEnableAllPlatform and setUxDisableAllPlatform do.
     */
    class CpuBoost {

        /**
         * Keyed by CpuBoost's class, so it is a different client from GpuBoost's; every CPU
         * request, release, key-thread report, complex-scene event and launch action in this class
         * goes through it.
         */
        private val mOsenseClient = OsenseResClient.get(CpuBoost::class.java)
        /**
         * May be null when the platform has no uifirst manager; the reflective lookups then return
         * null and invoke nothing, and the scene methods skip it through ?.
         */
        private val uiFirstmanager: IOplusUIFirstManager? = OplusUIFirstManager.getInstance()
        /**
         * Gates notify: it is set true when the setTaskAnimation lookup succeeds and false when
         * the lookup throws. Because it starts true, the first notify always attempts the lookup;
         * after a failure notify skips every later call, so the lookup is not retried from there.
         */
        private var needNotifyFirst = true
        /**
         * Scene named by the last refresh-rate start request; an end request is forwarded only
         * when it names this same scene.
         */
        private var mSceneString = ""

        /**
         * Compares the calling thread's priority with the UI_HELPER_EXECUTOR thread's, both read
         * through Process.getThreadPriority, where a larger nice value means a lower priority; it
         * logs and returns true when the caller ranks below that thread.
         */
        val isThreadNeedToSpeedUp: Boolean
            /**
             * 判断当前线程是否需要加速
             */
             get() {
                    // 获取当前线程优先级
                    val curThreadPriority: Int = Process.getThreadPriority(Process.myTid())

                // 获取 UxThread优先级
                val uxExecutor = OplusExecutors.UI_HELPER_EXECUTOR
                // The cast requires the executor to run on a HandlerThread; any other thread type
                // throws ClassCastException from this getter.
                val uxThread = uxExecutor.thread as HandlerThread
                val uxPriority: Int = Process.getThreadPriority(uxThread.threadId)

                // Example: a caller at 0 against a ux thread at -4 gives 0 > -4, so true; a caller
                // at -4 or lower gives false.
                if (curThreadPriority > uxPriority) {
                    LogUtils.d(
                        TAG,
                        Thread.currentThread().name + ": " + Process.myTid() + " need to speed up"
                    )
                    return true
                } else {
                    return false
                }
            }

        /**
         * Resolved once and cached in the backing field. A null field means no lookup yet, a
         * failed lookup, or no uifirst manager, and any read of a null field repeats the lookup.
         */
        private var boostMethod: Method? = null
            /**
             * 获取 uxfirstmanager 的设置动画时间接口
             */
             get() {
                    if (field == null) {
                        try {
                            field = uiFirstmanager?.javaClass?.getMethod(
                                "setTaskAnimation",
                                String::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                String::class.java,
                                String::class.java
                            )
                            needNotifyFirst = true
                        } catch (t: Throwable) {
                            DebugLog2.error("get method setTaskAnimation failure, e=", TAG, t)
                            needNotifyFirst = false
                        }
                    }
                    return field
                }

        /**
         * Same cached reflective lookup for setUxImFlag(Int, Int); a failed lookup is only logged
         * and leaves the field null, so each later read tries again and setUxImFlag invokes
         * nothing meanwhile.
         */
        private var uxImMethod: Method? = null
             get() {
                    if (field == null) {
                        try {
                            field = uiFirstmanager?.javaClass?.getMethod(
                                "setUxImFlag",
                                Int::class.java,
                                Int::class.java
                            )
                        } catch (t: Throwable) {
                            DebugLog2.error("getMethod exception: ", TAG, t)
                        }
                    }
                    return field
                }

        /**
         * Same pattern for setUxThreadValue(Int, Int, String); on failure the field stays null and
         * setUxThreadValue sends nothing.
         */
        private var uxThreadMethod: Method? = null
            /**
             * 获取设置Ux的方法
             */
             get() {
                    if (field == null) {
                        try {
                            field = uiFirstmanager?.javaClass?.getMethod(
                                "setUxThreadValue",
                                Int::class.java,
                                Int::class.java,
                                String::class.java
                            )
                        } catch (t: Throwable) {
                            DebugLog2.error("getMethod exception: ", TAG, t)
                        }
                    }
                    return field
                }

        /**
         * Only NoSuchMethodError is caught, which covers a client lacking this call; any other
         * exception reaches the caller. The empty Bundle carries no extra parameters.
         */
        fun requestCpuResources(eventId: Int) {
            try {
                mOsenseClient.requestSysResource(eventId, Bundle())
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG, "requestCpuResources e $e")
            }
        }

        /**
         * Releases by event id alone, so it must be given the id that the matching
         * requestCpuResources used.
         */
        fun releaseCpuResources(eventId: Int) {
            try {
                mOsenseClient.releaseSysResource(eventId)
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG, "releaseCpuResources e $e")
            }
        }

        /**
         * A HandlerThread reports -1 as its id until it has started running, so this is false for
         * a thread that is not started yet.
         */
        private fun isThreadExist(executor: LooperExecutor): Boolean {
            return (executor.thread as HandlerThread).threadId != -1
        }

        /**
         * 通过 setTaskAnimation 通知 uifirst
         *
         * @param type       动画类型
         * @param pid        要告知的进程号
         * @param renderTid  渲染线程id
         * @param time       传给 uifirst 的 ux 值
         * @param extra      动画状态标识
         */
        private fun notify(
            type: Int, pid: Int, renderTid: Int,
            time: String, extra: String
        ) {
            // Once a setTaskAnimation lookup has failed, this skips every call. Reading
            // boostMethod performs the lookup on first use, and invocation errors are logged and
            // swallowed, so callers never see a uifirst failure.
            if (needNotifyFirst) {
                if (uiFirstmanager != null) {
                    try {
                        val method = boostMethod
                        method?.invoke(
                            uiFirstmanager, applicationId,
                            type,
                            pid,
                            renderTid,
                            time,
                            extra
                        )
                    } catch (t: Throwable) {
                        DebugLog2.error("invoke setTaskAnimation failure, e=", TAG, t)
                    }
                }
            }
        }

        /**
         * Sends the same Osense report as reportKeyThread with a different log label; the thread
         * is named by the given tid, not by the caller's own.
         */
        fun reportKeyThreadByFindName(
            threadName: String, tid: Int,
            eventId: Int
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "reportKeyThreadByFindName: threadName = $threadName, tid = $tid, eventId = $eventId"
                )
            }

            try {
                mOsenseClient.reportKeyThread(threadName, tid, eventId, Bundle())
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG, "reportKeyThread e $e")
            }
        }

        /**
         * Reports the calling thread's tid, so it must run on the thread being named;
         * reportKeyThreadToUAF posts it to that thread's looper for this reason.
         */
        private fun reportKeyThread(threadName: String, eventId: Int) {
            reportKeyThread(
                threadName,
                Process.myTid(),
                eventId
            )
        }

        fun reportKeyThread(threadName: String, tid: Int, eventId: Int) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "reportKeyThread: threadName = $threadName, tid = $tid, eventId = $eventId"
                )
            }

            try {
                mOsenseClient.reportKeyThread(threadName, tid, eventId, Bundle())
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG, "reportKeyThread e $e")
            }
        }

        /**
         * 通知 uifirst 启动器动画开始或结束
         *
         * @param open   是否为开启动画
         * @param sceneName 加速动画类型
         */
        fun notifyWhenAnimate(open: Boolean, sceneName: String) {
            // Sends an animator-task notice for this process with renderTid 0; the open flag picks
            // both the string sent in the time slot and the extra string.
            notify(
                type =  UIFIRST_TYPE_ANIMATOR_TASK,
                pid =  Process.myPid(),
                renderTid = 0,
                time = if (open) EXIT_ANIMATION_START else OPEN_ANIMATION_START,
                extra = if (open) LAUNCHER_SI_START else ANIMATION_END
            )
        }

        /**
         * 窗口动画开始或结束时通知 uifirst，非启动应用场景同时请求或释放 cpu 资源
         *
         * @param open        是否为开启动画
         * @param sceneName   动画场景
         * @param start       动画开始或者结束
         */
        fun notifyWhenWindowAnimate(open: Boolean, sceneName: String?, start: Boolean) {
            // extra encodes both flags: start with open gives OPEN_ANIMATION_START, start without
            // open gives EXIT_ANIMATION_START, and every end gives ANIMATION_END whatever open is.
            val extra = if (start) {
                if (open) OPEN_ANIMATION_START else EXIT_ANIMATION_START
            } else ANIMATION_END

            // For any scene other than LAUNCH_APP, including null, the request or release for the
            // gesture-window event is posted to the ux task executor instead of running here. The
            // start and end calls of one animation need the same scene, so that a request posted
            // at start is matched by a release at end.
            if (!TextUtils.equals(sceneName, "LAUNCH_APP")) {
                OplusExecutors.UX_TASK_EXECUTOR
                    .execute {
                        if (start) {
                            requestCpuResources(LAUNCHER_GESTURE_WINDOW_ANIMATION)
                        } else {
                            releaseCpuResources(LAUNCHER_GESTURE_WINDOW_ANIMATION)
                        }
                    }

            }

            // uifirst is told for every scene, including LAUNCH_APP, with -1 as the render tid and
            // "-1" as the time.
            notify(
                type = START_EXIT_SCENE_SI,
                pid = Process.myPid(),
                renderTid = -1,
                time = "-1",
                extra = extra
            )
        }

        /**
         * 底部滑动切换到新任务时上报复合场景
         *
         * @param curLaunchAppName      当前应用
         * @param newLaunchAppName      切换到的应用
         * @param isCameraInRecentTask  最近任务中是否有相机
         */
        fun notifyWhenSwipeToNewTask(
            curLaunchAppName: String?,
            newLaunchAppName: String?, isCameraInRecentTask: Boolean
        ) {
            // Null app names go into the Bundle as null strings. Unlike the uifirst calls, an
            // exception from reportEvent is not caught and reaches the caller.
            val extraBundle = Bundle()
            extraBundle.putInt("type", COMPLEX_SCENE_TYPE_BOTTOM_SLIDE)
            extraBundle.putString(BUNDLE_KEY_BOTTOM_SLIDE_CURRENT, curLaunchAppName)
            extraBundle.putString(BUNDLE_KEY_BOTTOM_SLIDE_NEXT, newLaunchAppName)
            extraBundle.putBoolean(BUNDLE_KEY_BOTTOM_SLIDE_CAMERA, isCameraInRecentTask)

            LogUtils.d(TAG, "notifyWhenSwipeToNewTask, curLaunchAppName=" +
                    "$curLaunchAppName, newLaunchAppName=$newLaunchAppName")

            mOsenseClient.reportEvent(SCENE_ID_COMPLEX, extraBundle)
        }

        /**
         * 上滑回桌面时上报复合场景
         *
         * @param isStart   动画开始或者结束
         */
        fun notifyWhenSwipeToHome(curLaunchAppName: String?, isStart: Boolean) {
            val extraBundle = Bundle()
            extraBundle.putInt("type", COMPLEX_SCENE_TYPE_GESTURE_ANIMATION)
            // The camera entry is always the string "true" here, and curLaunchAppName reaches only
            // the log, not the Bundle.
            extraBundle.putString(BUNDLE_KEY_GESTURE_ANIMATION_CAMERA, "true")
            extraBundle.putBoolean(BUNDLE_KEY_BEGIN, isStart)

            LogUtils.d(TAG, "notifyWhenSwipeToHome from $curLaunchAppName isStart=$isStart")

            mOsenseClient.reportEvent(SCENE_ID_COMPLEX, extraBundle)
        }

        /**
         * 线程存在时提前开启 ux
         *
         * @param  eventId 调度的事件id
         * @param executor  加速的线程
         */
        fun setUxInAdvance(executor: LooperExecutor, eventId: Int): Boolean {
            // Only acts on a started thread, since an unstarted HandlerThread has no tid;
            // otherwise it requests nothing and returns false.
            if (isThreadExist(executor)) {
                setUxEnableAllPlatform((executor.thread as HandlerThread).threadId, eventId)
                return true
            }
            return false
        }

        /**
         * 请求 cpu 资源并开启 ux
         */
        fun setUxEnableAllPlatform(tid: Int, eventId: Int) {
            // Requests CPU resources before marking the thread as ux; setUxDisableAllPlatform
            // undoes both in the same order and needs the same tid and eventId.
            requestCpuResources(eventId)
            setUx(true, tid)
        }

        /**
         * Passes this process id, the given tid and a fixed flag string through the reflected
         * setUxThreadValue; if that lookup failed, method is null and nothing is sent.
         */
        fun setUxThreadValue(tid: Int) {
            val pid = Process.myPid()
            try {
                val method = uxThreadMethod
                method?.invoke(uiFirstmanager, pid, tid, "167772804")
            } catch (t: Throwable) {
                DebugLog2.error("invoke setUxThreadValue failure, e=", TAG, t)
            }
        }

        /**
         * The process id and IM_FLAG_LAUNCHER (8) go through the reflected setUxImFlag; failures
         * are logged through CallerLogUtils rather than DebugLog2.
         */
        fun setUxImFlag() {
            val pid: Int = Process.myPid()
            try {
                val method = uxImMethod
                method?.invoke(uiFirstmanager, pid, IM_FLAG_LAUNCHER)
            } catch (t: Throwable) {
                CallerLogUtils.log("invoke setUxImFlag failure, e=", TAG, t)
            }
        }

        /**
         * Calls the manager directly rather than by reflection, with -1 as the first argument and
         * a value such as DISABLE_ASYNC_BINDER_THREAD_UX or ENABLE_ASYNC_BINDER_THREAD_UX_ENQUEUE;
         * getInstance is fetched again instead of using the cached field.
         */
        fun setAsyncUx(value: Int) {
            if (OplusUIFirstManager.getInstance() != null) {
                try {
                    OplusUIFirstManager.getInstance().setBinderThreadUxFlag(-1, value)
                } catch (t: Throwable) {
                    LogUtils.e(TAG, "setBinderThreadUxFlag error!", t)
                }
            }
        }

        /**
         * setUxEnableAllPlatform and setUxDisableAllPlatform pass a thread id as the second
         * argument, and it is forwarded in the pid slot of setTaskAnimation; called without it,
         * the process id is used.
         */
        fun setUx(open: Boolean, pid: Int = Process.myPid()) {
            val taskName = "LauncherBooster#setUx($open, $pid)"
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, taskName)

            // Open and close each send a fixed flag string in the time slot, with
            // LAUNCHER_SI_START as the extra either way, so uifirst tells them apart only by that
            // string.
            val boostFlag = if (open) "132" else "4"
            notify(SET_UX_SCENE, pid, 0, boostFlag, LAUNCHER_SI_START)

            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }

        /**
         * 释放 cpu 资源并关闭 ux
         */
        fun setUxDisableAllPlatform(tid: Int, eventId: Int) {
            releaseCpuResources(eventId)
            setUx(false, tid)
        }

        /**
         * 启动场景 cpu 加速
         */
        fun launchBoost(duration: Int = LAUNCH_DURATION): Long {
            // Sends the launch action with no package name and returns the handle from
            // osenseSetSceneAction; with no argument the duration is LAUNCH_DURATION, 720.
            // Exceptions are not caught here.
            return mOsenseClient.osenseSetSceneAction(
                OsenseSaRequest(
                    "",
                    CPU_TYPE_LAUNCH,
                    duration
                )
            )
        }

        fun requestRefreshRateByInvoke(isStart: Boolean, scene: String): Boolean {
            // A start records its scene; an end naming a different scene returns false before any
            // platform call. Example: start("A"), start("B"), end("A") is dropped, and end("B") is
            // forwarded.
            if (isStart) {
                mSceneString = scene
            } else {
                if (mSceneString != scene) {
                    LogUtils.d(
                        TAG,
                        "The current scene is different with the scene where the request ends, return"
                    )
                    return false
                }
            }

            var SettingsList: Bundle? = null
            // Only a start carries limit settings, an integer list holding 2 under the key
            // limitSettings; an end sends null.
            if (isStart) {
                var listArray = arrayListOf<Int>()
                listArray.add(2)
                SettingsList = Bundle()
                SettingsList.putIntegerArrayList("limitSettings", ArrayList(listArray))
            }
            val SettingsListFinal: Bundle? = if (isStart) SettingsList else null

            // The flag goes in requestRefreshRate's second argument: 1 for a start, 0 for an end.
            val callFlag = if (isStart) 1 else 0
            try {
                val threshold = 85
                val rate = 120.0f
                // OplusDisplayModeManager is reached only by reflection, so on a device without
                // that class or method the lookup throws, the catch logs it and the result is
                // false. The threshold 85 and rate 120f go with every call.
                val oplusDisplayManagerClazz =
                    Class.forName("com.oplus.screenmode.OplusDisplayModeManager")
                val getInstance = oplusDisplayManagerClazz.getDeclaredMethod("getInstance")
                // Any failure, including reflection errors like ClassNotFoundException or
                // NoSuchMethodException, is caught below and reported as false.
                getInstance.isAccessible=true
                val manager = getInstance.invoke(null)
                val requestRefreshRate = oplusDisplayManagerClazz.getDeclaredMethod(
                    "requestRefreshRate", *arrayOf(
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Float::class.javaPrimitiveType, Bundle::class.java
                    )
                )
                val result = requestRefreshRate.invoke(
                    manager,
                    threshold,
                    callFlag,
                    rate,
                    SettingsListFinal
                )

                // True only when the platform returned true for a start. Example: a start
                // returning true gives true, an end returning true gives false, and a non-Boolean
                // result gives false.
                if (result is Boolean) {
                    return result && isStart
                }
                return false
            } catch (e: Throwable) {
                LogUtils.e(TAG, "requestRefreshRate error", e)
            }
            return false;
        }

        /**
         * Scene codes are sent as fixed strings; any failure is reported only through LogUtils.d,
         * and a null manager makes the call do nothing.
         */
        fun enterSchedAssistScene() {
            LogUtils.d(TAG, "enterSchedAssistScene")
            try {
                uiFirstmanager?.setSchedAssistScene("129")
            } catch (t: Throwable) {
                LogUtils.d(TAG, "invoke enterSchedAssistScene failure")
            }
        }

        /**
         * Enter and exit send different codes through the same setSchedAssistScene call rather
         * than clearing a scene, so the two must be paired by the caller.
         */
        fun enterScrollScene() {
            LogUtils.d(TAG, "enterScrollScene")
            try {
                uiFirstmanager?.setSchedAssistScene("144")
            } catch (t: Throwable) {
                LogUtils.d(TAG, "invoke enterScrollScene failure")
            }
        }

        fun exitScrollScene() {
            LogUtils.d(TAG, "exitScrollScene")
            try {
                uiFirstmanager?.setSchedAssistScene("16")
            } catch (t: Throwable) {
                LogUtils.d(TAG, "invoke exitScrollScene failure")
            }
        }

        fun exitSetSchedAssistScene() {
            LogUtils.d(TAG, "exitSetSchedAssistScene")
            try {
                uiFirstmanager?.setSchedAssistScene("1")
            } catch (t: Throwable) {
                LogUtils.d(TAG, "invoke exitSetSchedAssistScene failure")
            }
        }

        /**
         * keyUxThread is the names in staticUxThread plus the listed helper threads; only the
         * static ones also get a standing CPU request when reported.
         */
        companion object {
            // 静态 ux 线程名与其事件 id
            private val staticUxThread = hashMapOf(
                "launcher.anim" to LAUNCHER_STATIC_LAUNCHER_ANIM,
                "onlineUXThread" to LAUNCHER_STATIC_ONLINE_UX
            )

            // 允许上报给 UAF 的关键线程
            private val keyUxThread = staticUxThread.keys + arrayOf(
                "launcher-loader",
                "UiThreadHelper",
                "TaskViewTransactionHelper",
                "UrgentTransactionHelper",
                "WallpaperTransactionHelper",
                "RecentTasksList",
                "TaskIconCache",
                "TaskThumbnailCache",
                "PreCloseThread"
            )

            /**
             * A thread whose name is not in keyUxThread is logged and skipped. The report is
             * posted to the thread's own looper because reportKeyThread(name, eventId) reads
             * Process.myTid(), so the thread must already be started. Example: "launcher.anim" is
             * reported with eventId and also requests LAUNCHER_STATIC_LAUNCHER_ANIM, 2016,
             * regardless of eventId.
             */
            @JvmStatic
            fun reportKeyThreadToUAF(thread: HandlerThread, eventId: Int) {
                if (!keyUxThread.contains(thread.name)) {
                    Log.w(TAG, thread.name + " is not key thread, skip reportKeyThread2UAF")
                    return
                }
                LooperExecutor(thread.looper).execute {
                    cpu.reportKeyThread(thread.name, eventId)
                    val staticEventId = staticUxThread[thread.name]
                    if (staticEventId != null) {
                        cpu.requestCpuResources(staticEventId)
                    }
                }
            }
        }

    }

    /**
     * Sends GPU-related Osense scene actions, whose Long handle is cleared with closeAction, and
     * UAH events, whose Int handle is released with releaseEvent. startAppPackage is one shared
     * slot that openWithType consumes.
     */
    class GpuBoost {

        val mOsenseClient = OsenseResClient.get(GpuBoost::class.java)
        private val mUAHResClient = UAHResClient.get(GpuBoost::class.java)

        /**
         * Same effect as assigning the property; the property setter is renamed for the JVM
         * because both would otherwise compile to setStartAppPackage(String).
         */
        fun setStartAppPackage(value: String?) {
            startAppPackage = value
        }

        @set:JvmName("setStartAppPackageProp")
        var startAppPackage: String? = null

        /**
         * Uses GPU_BOOST_DEFAULT_DURATION, 1000, as the time.
         */
        fun requestEvent(eventId: Int): Int {
            return requestEvent(eventId, GPU_BOOST_DEFAULT_DURATION)
        }

        /**
         * Acquires a UAH event with an empty string and no extra data, and returns the client's
         * handle for releaseEvent.
         */
        fun requestEvent(eventId: Int, time: Int): Int {
            return mUAHResClient.acquireEvent(
                UAHEventRequest(
                    eventId,
                    "",
                    time,
                    null
                )
            )
        }

        fun openAction(action: String, timeOut: Int): Long {
            return mOsenseClient.osenseSetSceneAction(
                OsenseSaRequest(
                    "",
                    action,
                    timeOut
                )
            )
        }

        /**
         * Example: after setStartAppPackage("x"), openWithType(GPU_TYPE_OPEN_APP, 300) sends ("x",
         * type, 300) and leaves the slot null, while openWithType(GPU_TYPE_GESTURE, 400) sends
         * ("", type, 20000). The slot is also cleared by calls of any other type, so a package set
         * before one of them is lost.
         */
        fun openWithType(type: String, time: Int = GPU_BOOST_DEFAULT_DURATION): Long {
            // 针对侧滑进程移除的特殊处理
            val `val`: Int =
                if (type == GPU_TYPE_GESTURE) GPU_TYPE_GESTURE_DURATION else time
            // 打开应用动画需要包名，其他情况不需要
            val packageName: String =
                if (type == GPU_TYPE_OPEN_APP) (if (startAppPackage == null) "" else startAppPackage!!) else ""
            // 只要消耗事件，就需要手动置为null
            startAppPackage = null
            return mOsenseClient.osenseSetSceneAction(
                OsenseSaRequest(
                    packageName,
                    type,
                    `val`
                )
            )
        }

        /**
         * Clears a scene action by the handle that openAction or openWithType on this client
         * returned.
         */
        fun closeAction(resourceFd: Long) {
            mOsenseClient.osenseClrSceneAction(resourceFd)
        }

        fun openNotification(param: OsenseNotifyRequest) {
            mOsenseClient.osenseSetNotification(param)
        }

        fun releaseEvent(resourceFd: Int) {
            mUAHResClient.release(resourceFd)
        }

        /**
         * 界面打开或者退出编辑模式时需要分别进行调用该方法，表示正在进行动画
         */
        fun notifyORMSAnimationEditModeOpenOrClose(time: Int) {
            // Uses the caller's time as the action timeout and discards the returned handle, so
            // closeAction cannot be called for it and the timeout ends the action.
            openAction("OSENSE_ACTION_LAUNCHER_ICON_EDIT", time)
        }

    } // end [GpuBoost]

    /**
     * 与 SurfaceFlinger 通信 的具体逻辑实现
     */
    class SurfaceFlingerBoost {
        /**
         * 从"SurfaceFlinger"进程中获取远程服务的Binder实例，通过这个Binder实例就可以进行跨进程通信了
         */
        private val sfManager = ServiceManager.getService("SurfaceFlinger")

        /**
         * Forwards to the two-argument open with NOTIFY_ANIMATING, OPLUS_CODE_BIND_CORE + 4 or
         * 21020, as the transaction code.
         */
        fun open(duration: Int = SF_SHORT_DURATION) {
            open(duration, NOTIFY_ANIMATING)
        }

        /**
         * 这里就是请求 SF 服务了，所以当在 应用中调用这个函数时，实际上是从 应用的进程 通过binder通信 跨进程 请求到 SF进程
         */
        fun open(duration: Int = SF_SHORT_DURATION, notify: Int = NOTIFY_ANIMATING) {
            // Writes the interface token and then one int; a zero or negative duration becomes
            // SF_SHORT_DURATION, 500. FLAG_ONEWAY with a null reply returns without waiting, and a
            // missing service throws here and is only logged. notify is the binder transaction
            // code.
            try {
                val data = Parcel.obtain()
                val interfaceToken = SURFACEFLINGER
                data.writeInterfaceToken(interfaceToken)
                data.writeInt(
                    if (duration <= 0) SF_SHORT_DURATION else duration
                )
                sfManager.transact(notify, data, null, IBinder.FLAG_ONEWAY)
            } catch (t: Throwable) {
                DebugLog2.error("notifySFAnimating failure, e=", TAG, t)
            }
        }

        /**
         * Deduplicates through the object-wide mSfAnimatingFlag, so repeated calls with the same
         * value send one transaction; the flag starts false, so a first call with false sends
         * nothing. The flag changes before the send, so a failed send still counts as sent.
         */
        fun notifySFAnimating(open: Boolean = false) {
            if (mSfAnimatingFlag == open) {
                return
            }
            mSfAnimatingFlag = open
            notifySFAnimating(open, OPLUS_CODE_BIND_CORE)
        }

        /**
         * Writes the interface token and one boolean and sends them one-way under the given code,
         * OPLUS_CODE_BIND_CORE (21016) unless another is passed.
         */
        private fun notifySFAnimating(enabled: Boolean = false, code: Int = OPLUS_CODE_BIND_CORE) {
            try {
                val data = Parcel.obtain()
                val interfaceToken = SURFACEFLINGER
                data.writeInterfaceToken(interfaceToken)
                data.writeBoolean(enabled)
                sfManager.transact(code, data, null, IBinder.FLAG_ONEWAY)
            } catch (t: Throwable) {
                DebugLog2.error("notifySFAnimating failure, e=", TAG, t)
            }
        }
    }

    class SurfaceFlingerBoostEx {
        private val sfManager = ServiceManager.getService("SurfaceFlinger")

        fun callSetAnimStatus() {
        }

        fun callGetLaunchAnimInfo(logStr: String, vsyncId: Long, startTime: Long) {
        }

        fun printLaunchAnimaTraceInfo(clickStartTime: Long, curLaunchAppName: String) {
        }

        companion object {
            const val CODE_GET_LAUNCHER_ANIM_START = 21026
            const val CODE_GET_LAUNCHER_ANIM_INFO = 21024
            private const val DISABLE = true
            const val NANO_SECOND_UNIT = 1e6
        }
    }

    //SurfaceFlinger binder code
    private const val OPLUS_CODE_BIND_CORE = 21016

    //notify surfaceflinger
    private const val NOTIFY_ANIMATING = OPLUS_CODE_BIND_CORE + 4
    /**
     * Interface token written at the start of every parcel that SurfaceFlingerBoost sends.
     */
    private const val SURFACEFLINGER: String = "android.ui.ISurfaceComposer"

    const val SYSTEMUI_SHADE_EXPAND_PENDING: Int = 3000
    /**
     * Default duration for open and the value that replaces a zero or negative duration.
     */
    const val SF_SHORT_DURATION = 500
    private const val SF_LONG_DURATION = 1500

    const val EVENT_LAUNCHER_KEYGUARD_DISMISS: Int = 408
    const val EVENT_LAUNCHER_WORKSPACE_SCROLL: Int = 411
    const val EVENT_GESTURE_DRAG_WINDOW: Int = 426
    /**
     * Default duration for launchBoost.
     */
    private const val LAUNCH_DURATION = 720

    //uifirst opcode
    private const val UIFIRST_TYPE_ANIMATOR_TASK = 4
    /**
     * These values, with UIFIRST_TYPE_ANIMATOR_TASK, are the type argument of setTaskAnimation:
     * SET_UX_SCENE from setUx and START_EXIT_SCENE_SI from notifyWhenWindowAnimate.
     */
    private const val SET_UX_SCENE = 6
    private const val START_EXIT_SCENE_SI = 5

    const val DISABLE_ASYNC_BINDER_THREAD_UX: Int = 0 //关闭/不请求异步BINDER线程UX变为UX
    const val ENABLE_ASYNC_BINDER_THREAD_UX_ENQUEUE: Int = 1 //请求异步BINDER线程UX变为UX并入队列

    private const val IM_FLAG_LAUNCHER = 8 // 启动器im flag

    /**
     * 记录是否已通知 SurfaceFlinger 动画进行中
     */
    private var mSfAnimatingFlag = false

    /**
     * Strings sent in the time or extra slot of setTaskAnimation; LAUNCHER_SI_START goes out as
     * the extra from both setUx and notifyWhenAnimate.
     */
    private const val LAUNCHER_SI_START = "4"
    private const val ANIMATION_END = "0"
    private const val OPEN_ANIMATION_START = "1"
    private const val EXIT_ANIMATION_START = "2"
    private const val UIFIRST_ASYNC_ANIM = 167772160 // 0xA000000
    private const val UIFIRST_OPT_SET = 1.shl(7) // 0x0080
    private const val UIFIRST_OPT_SET_PRIORITY = 1.shl(9) // 0x0200
    private const val UIFIRST_SCENE_LAUNCH = 1.shl(0) // 0x0001
    /**
     * Scene id for both complex-scene reportEvent calls; the "type" entry in the Bundle, 9 or 11,
     * tells the two apart.
     */
    private const val SCENE_ID_COMPLEX = 19
    private const val COMPLEX_SCENE_TYPE_BOTTOM_SLIDE = 9
    private const val BUNDLE_KEY_BOTTOM_SLIDE_CURRENT = "bottom_slide_current"
    private const val BUNDLE_KEY_BOTTOM_SLIDE_NEXT = "bottom_slide_next"
    private const val BUNDLE_KEY_BOTTOM_SLIDE_CAMERA = "cameraPresent"
    private const val COMPLEX_SCENE_TYPE_GESTURE_ANIMATION = 11
    /**
     * Same key string as BUNDLE_KEY_BOTTOM_SLIDE_CAMERA; the bottom-slide scene stores a Boolean
     * under it and the gesture scene a String.
     */
    private const val BUNDLE_KEY_GESTURE_ANIMATION_CAMERA = "cameraPresent"
    private const val BUNDLE_KEY_BEGIN = "begin"

    private const val LAUNCHER_SCENE_SI = 4
    private const val LAUNCHER_BACK_PRIORITY = 85
    private const val LAUNCHER_BACK_RATE = 120f

    const val GPU_OSENSE_TIME_OUT_TIME = 400
    const val GPU_OSENSE_TIME_OUT_CLEAN_TASK = 5000

    //gpu Boost触发场景
    const val GPU_TYPE_GESTURE = "OSENSE_ACTION_GESTURE_ANIMATION"
    const val GPU_TYPE_GESTURE_DURATION = 20 * 1000 //自定义时间为20s
    const val GPU_TYPE_OPEN_APP = "OSENSE_ACTION_LAUNCHER_OPEN_APP_ANIMATION"
    const val GPU_TYPE_CLOSE_APP = "OSENSE_ACTION_LAUNCHER_CLOSE_APP_ANIMATION"
    const val GPU_TYPE_CLEAN_RECENT = "OSENSE_ACTION_CLEAN_RECENT"

    private const val CPU_TYPE_LAUNCH = "OSENSE_ACTION_LAUNCH"

    const val DEFAULT_THREAD_EVENT_ID: Int = -1
    const val INVALID_FD_INT_VALUE: Int = -1
    const val INVALID_FD_LONG_VALUE: Long = -1

    // Ux线程事件
    const val LAUNCHER_START_APP: Int = 2002

    const val LAUNCHER_BRACKET_SPACE_UX: Int = 2005

    const val LAUNCHER_HIDE_KEYBOARD: Int = 2003

    const val LAUNCHER_CONNECT_ASSIST_SCREEN: Int = 2004

    const val LAUNCHER_ASSIST_SCREEN_SCROLL: Int = 2001

    const val LAUNCHER_FOLDER_ANIMATION: Int = 2006

    const val LAUNCHER_RECENTS: Int = 2007

    const val LAUNCHER_UPDATE_TOUCH_REGION: Int = 2018

    const val LAUNCHER_TASKBAR_SUBSCRIBE_PRESS: Int = 2008

    const val LAUNCHER_DRAG: Int = 2009

    const val LAUNCHER_FOLDER_ICON_FALLEN: Int = 2010

    /**
     * Requested and released by notifyWhenWindowAnimate for every scene other than LAUNCH_APP.
     */
    const val LAUNCHER_GESTURE_WINDOW_ANIMATION: Int = 2011

    const val LAUNCHER_SUPER_POWER_MODE_EXIT: Int = 2012

    const val LAUNCHER_ICON_PRESS: Int = 2013

    const val LAUNCHER_FINISH_CONTROLLER: Int = 2014

    const val LAUNCHER_WORKSPACE_SCROLL: Int = 2015

    /**
     * Mapped to "launcher.anim" in staticUxThread, so reportKeyThreadToUAF requests it when that
     * thread is reported.
     */
    const val LAUNCHER_STATIC_LAUNCHER_ANIM: Int = 2016

    /**
     * Mapped to "onlineUXThread" in staticUxThread and requested the same way.
     */
    const val LAUNCHER_STATIC_ONLINE_UX: Int = 2017

    const val LAUNCHER_START_WALLPAPER_ANIMATION: Int = 2019

    const val LAUNCHER_GET_TASKS: Int = 2020

    const val LAUNCHER_LOAD_LAYOUT: Int = 2021

    const val LAUNCHER_REGISTER_EVENT: Int = 2022

    const val LAUNCHER_TASK_ICON_POST: Int = 2023

    const val LAUNCHER_BROWSER_SCROLL: Int = 2024

    const val LAUNCHER_RECENTS_APP: Int = 2025

    const val LAUNCHER_GESTURE_DRAG_WINDOW: Int = 2026

    const val LAUNCHER_HISTORY_ARRANGE: Int = 2027

    const val LAUNCHER_ICON_ARRANGE: Int = 2028

    const val LAUNCHER_APP_BACK_TO_HOME: Int = 2029

    /**
     * Same numbers that enterScrollScene and exitScrollScene pass as strings to
     * setSchedAssistScene.
     */
    private const val ENTER_SCROLL_SCENE_ANIMATE: Int = 144
    private const val EXIT_SCROLL_SCENE_ANIMATE: Int = 16
    const val NOTIFY_ANIMATING_AMBER: Int = 30000

    /**
     * 获取加速方案可以启动的时间常量
     */
    const val GPU_BOOST_DEFAULT_DURATION = 1000
}
