/*
 * Sends scheduling hints from the launcher to system services. CpuBoost talks to the uifirst
 * manager, JankManager and an osense client, GpuBoost opens and clears osense scene actions, and
 * the two SurfaceFlinger classes hold binder access to the SurfaceFlinger service. The object
 * keeps one lazily built instance of each, reached as cpu, gpu, sf and sfEx. It also keeps a flag,
 * read once from a system property, that gates every osense resource request, release and
 * key-thread report. Reflected methods are looked up on first use and cached in fields, and many
 * calls catch and log failures rather than throw them, so a missing service or method usually
 * turns a hint into a no-op.
 */
package com.android.common.util

import android.content.Context
import android.os.Bundle
import android.os.Debug
import android.os.HandlerThread
import android.os.Parcel
import android.os.Process
import android.os.ServiceManager
import android.os.SystemProperties
import android.os.Trace

import com.android.common.debug.LogUtils
import com.android.launcher3.util.LooperExecutor
import com.oplus.osense.OsenseResClient
import com.oplus.osense.info.OsenseNotifyRequest
import com.oplus.osense.info.OsenseSaRequest
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.uifirst.IOplusUIFirstManager
import com.oplus.uifirst.OplusUIFirstManager
import com.oplus.util.OplusExecutors
import com.oplus.view.IJankManager
import com.oplus.view.JankManager

import java.lang.reflect.Method

/**
 * 桌面性能加速：向 CPU(uifirst/osense)、GPU 及 SurfaceFlinger 发送调度通知。
 */
object LauncherBooster {
    /**
     * Each booster is built on first access and then shared by every caller of this object.
     */
    val cpu: CpuBoost by lazy { CpuBoost() }
    val gpu: GpuBoost by lazy { GpuBoost() }
    val sf: SurfaceFlingerBoost by lazy { SurfaceFlingerBoost() }
    val sfEx: SurfaceFlingerBoostEx by lazy { SurfaceFlingerBoostEx() }

    /**
     * Read once when the object initialises, defaulting to false; while false,
     * requestCpuResources, releaseCpuResources and reportKeyThread do nothing.
     */
    private val isSupportUaf = SystemProperties.getBoolean(IS_UAF_ENABLE, false)

    /**
     * Caches reflected methods on the uifirst manager and JankManager after their first successful
     * lookup. It routes animation, scroll, ux and launch hints to those two managers and to its
     * own osense client.
     */
    class CpuBoost {
        private var boostMethod: Method? = null
        private var updateAppSceneAndActionMethod: Method? = null
        private var uxImMethod: Method? = null
        private var uxThreadMethod: Method? = null
        private val mOsenseClient = OsenseResClient.get(CpuBoost::class.java)
        // May be null; calls made through this field are null-safe, so without a manager the scene
        // and ux methods only log.
        private val uiFirstmanager: IOplusUIFirstManager? = OplusUIFirstManager.getInstance()

        /**
         * 是否通知
         */
        private var needNotifyFirst = true
        private var jankManager: IJankManager? = null

        // JankManager.getInstance may throw; the error is logged and jankManager stays null, which
        // makes updateAppSceneAndAction return right after its log line.
        init {
            try {
                jankManager = JankManager.getInstance()
            } catch (e: Throwable) {
                LogUtils.e(TAG, "get jankmanager failure, e=$e")
            }
        }

        /** 获取方法 */
        private fun getBoostMethod(): Method? {
            // A lookup runs only while nothing is cached. Success sets needNotifyFirst to true and
            // failure sets it to false, and because notify checks that flag before calling here, a
            // failed lookup is not retried.
            if (boostMethod == null) {
                try {
                    boostMethod = uiFirstmanager?.javaClass?.getMethod(
                        "setTaskAnimation",
                        String::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        String::class.java,
                        String::class.java,
                    )
                    needNotifyFirst = true
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "get method setTaskAnimation failure, e=$e")
                    needNotifyFirst = false
                }
            }
            return boostMethod
        }

        /** 获取方法 */
        private fun getUpdateAppSceneAndActionMethod(): Method? {
            // A failed lookup leaves the field null, so the next call tries the reflection again;
            // getUxImMethod and getUxThreadMethod behave the same way.
            if (updateAppSceneAndActionMethod == null) {
                try {
                    updateAppSceneAndActionMethod = jankManager?.javaClass?.getMethod(
                        "updateAppSceneAndAction",
                        String::class.java,
                        Int::class.java,
                        Int::class.java,
                    )
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "get method updateAppSceneAndAction failure, e=$e")
                }
            }
            return updateAppSceneAndActionMethod
        }

        /**
         * 获取uxIm对象
         */
        private fun getUxImMethod(): Method? {
            if (uxImMethod == null) {
                try {
                    uxImMethod = uiFirstmanager?.javaClass?.getMethod(
                        "setUxImFlag",
                        Integer.TYPE,
                        Integer.TYPE,
                    )
                } catch (ex: Throwable) {
                    LogUtils.e(TAG, "getMethod exception: $ex")
                }
            }
            return uxImMethod
        }

        /**
         * 获取线程对象
         */
        private fun getUxThreadMethod(): Method? {
            if (uxThreadMethod == null) {
                try {
                    uxThreadMethod = uiFirstmanager?.javaClass?.getMethod(
                        "setUxThreadValue",
                        Integer.TYPE,
                        Integer.TYPE,
                        String::class.java,
                    )
                } catch (ex: Throwable) {
                    LogUtils.e(TAG, "getMethod exception: $ex")
                }
            }
            return uxThreadMethod
        }

        /** 通知 */
        private fun notify(
            scene: String?,
            pkg: String,
            type: Int,
            pid: Int,
            renderTid: Int,
            uxValue: String,
            flag: String,
        ) {
            // scene is only written to this log line; the uifirst call receives the other six
            // values in their given order.
            if (LogUtils.isAnyLogOpen()) {
                LogUtils.d(
                    TAG,
                    "notify uifirst, scene=$scene, pkg=$pkg, type=$type, pid=$pid, renderTid=$renderTid,"
                            + " uxValue=$uxValue, flag=$flag, needNotify=$needNotifyFirst, uiFirstmanager null ? ${uiFirstmanager == null}",
                )
            }
            // The five nearest callers go into the trace section name, so a trace shows who asked
            // for the hint; traceEnd runs whether or not the invoke succeeds.
            val stack = Debug.getCallers(5)
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#notify(flag=$flag, type=$type, uxValue=$uxValue, Stack=$stack)")
            // Skipped when no uifirst manager exists or once the setTaskAnimation lookup has
            // failed.
            if (needNotifyFirst && uiFirstmanager != null) {
                try {
                    getBoostMethod()?.invoke(
                        uiFirstmanager,
                        pkg,
                        type,
                        pid,
                        renderTid,
                        uxValue,
                        flag,
                    )
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "invoke setTaskAnimation failure, e=$e")
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }

        //=========================================================开始启动=========================================================//
        /** 通知 uifirst 进入调度辅助场景 */
        fun enterSchedAssistScene() {
            LogUtils.d(TAG, "enterSchedAssistScene")
            try {
                // enterScrollScene, exitScrollScene and exitSetSchedAssistScene below have the
                // same shape with a different scene string; any failure is only logged at debug
                // level.
                uiFirstmanager?.setSchedAssistScene("129")
            } catch (e: Throwable) {
                LogUtils.d(TAG, "invoke enterSchedAssistScene failure")
            }
        }

        fun enterScrollScene() {
            LogUtils.d(TAG, "enterScrollScene")
            try {
                uiFirstmanager?.setSchedAssistScene("144")
            } catch (e: Throwable) {
                LogUtils.d(TAG, "invoke enterScrollScene failure")
            }
        }

        fun exitScrollScene() {
            LogUtils.d(TAG, "exitScrollScene")
            try {
                uiFirstmanager?.setSchedAssistScene("16")
            } catch (e: Throwable) {
                LogUtils.d(TAG, "invoke exitScrollScene failure")
            }
        }

        fun exitSetSchedAssistScene() {
            LogUtils.d(TAG, "exitSetSchedAssistScene")
            try {
                uiFirstmanager?.setSchedAssistScene("1")
            } catch (e: Throwable) {
                LogUtils.d(TAG, "invoke exitSetSchedAssistScene failure")
            }
        }

        /**
         * 设置 binder 线程的 ux 标记
         */
        fun setAsyncUx(prio: Int) {
            // Reads the uifirst instance afresh instead of the cached field, and skips the call
            // when it is null.
            if (OplusUIFirstManager.getInstance() != null) {
                try {
                    OplusUIFirstManager.getInstance().setBinderThreadUxFlag(-1, prio)
                } catch (ex: Throwable) {
                    LogUtils.e(TAG, "setBinderThreadUxFlag error!", ex)
                }
            }
        }

        fun setUxImFlag() {
            val pid = Process.myPid()
            LogUtils.d(TAG, "setUxImFlag: pid = $pid, flag = $IM_FLAG_LAUNCHER")
            try {
                // Sends this process id with IM_FLAG_LAUNCHER (8); if the reflected method cannot
                // be found, the invoke is skipped.
                getUxImMethod()?.invoke(uiFirstmanager, pid, IM_FLAG_LAUNCHER)
            } catch (ex: Throwable) {
                LogUtils.e(TAG, "invoke setUxImFlag failure, e=$ex")
            }
        }

        fun setUxThreadValue(tid: Int) {
            val pid = Process.myPid()
            LogUtils.d(TAG, "setUxThreadValue: pid = $pid, tid = $tid")
            try {
                // Sends this process id, the given tid and a fixed value string; a missing method
                // skips the call and an invoke failure is only logged.
                getUxThreadMethod()?.invoke(uiFirstmanager, pid, tid, "167772804")
            } catch (ex: Throwable) {
                LogUtils.e(TAG, "invoke setUxThreadValue failure, e=$ex")
            }
        }

        /**
         * set Ux
         */
        fun setUx(enable: Boolean, renderTid: Int = Process.myPid()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#setUx($enable, $renderTid)")
            if (LogUtils.isAnyLogOpen()) {
                LogUtils.d(TAG, "setUx: pid = $renderTid, open = $enable")
            }
            // renderTid fills notify's pid slot and 0 fills its render thread slot, so by default
            // the hint names this process. enable picks uxValue "132", otherwise "4", with flag
            // "4" in both cases.
            notify("setUx", "com.android.launcher", 6, renderTid, 0, if (enable) "132" else "4", "4")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }

        fun notifyWhenAnimate(animating: Boolean, sceneName: String) {
            // Example: animating true sends uxValue EXIT_ANIMATION_START ("2") with flag
            // LAUNCHER_SI_START ("4"). False sends OPEN_ANIMATION_START ("1") with ANIMATION_END
            // ("0"), always as type 4 for this process.
            notify(
                sceneName,
                "com.android.launcher",
                4,
                Process.myPid(),
                0,
                if (animating) EXIT_ANIMATION_START else OPEN_ANIMATION_START,
                if (animating) LAUNCHER_SI_START else ANIMATION_END,
            )
        }

        /** window 动画状态通知 */
        fun notifyWhenWindowAnimate(animating: Boolean, session: String?, isRtl: Boolean) {
            // isRtl true and animating gives "1", isRtl true and not animating gives "2", and
            // isRtl false gives "0" whatever animating is.
            val flag = if (isRtl) {
                if (animating) OPEN_ANIMATION_START else EXIT_ANIMATION_START
            } else {
                ANIMATION_END
            }
            // For any session other than LAUNCH_APP, null included, the gesture window resource is
            // requested when isRtl is true and released otherwise. This is posted to
            // UX_TASK_EXECUTOR instead of running inline.
            if ("LAUNCH_APP" != session) {
                OplusExecutors.UX_TASK_EXECUTOR.execute {
                    if (isRtl) {
                        requestCpuResources(LAUNCHER_GESTURE_WINDOW_ANIMATION)
                    } else {
                        releaseCpuResources(LAUNCHER_GESTURE_WINDOW_ANIMATION)
                    }
                }
            }
            // Sent as type 5 with render thread -1 and uxValue "-1" for every session.
            notify(
                session,
                "com.android.launcher",
                5,
                Process.myPid(),
                -1,
                "-1",
                flag,
            )
        }

        fun gfxSceneBegin(context: Context, sceneId: Int, describe: String) {
            try {
                // The scene info carries the caller's scene id and description plus
                // JANK_SCENE_THRESHOLD and JANK_SCENE_VSYNC. Any failure, including one from
                // getInstance, is logged and the scene is not begun.
                val info = IJankManager.SceneInfo().apply {
                    initBasicInfo(
                        context,
                        2,
                        sceneId,
                        describe,
                    )
                    updateThreshold(
                        JANK_SCENE_THRESHOLD,
                        0,
                        0,
                        0,
                        JANK_SCENE_VSYNC,
                        2L,
                    )
                }
                // Begin and end both pass the application context; gfxSceneEnd must be given the
                // same sceneId to close this scene.
                JankManager.getInstance().gfxSceneBegin(context.applicationContext, info)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "gfxSceneBegin Error: $e")
            }
        }

        fun gfxSceneEnd(context: Context, sceneId: Int) {
            try {
                JankManager.getInstance().gfxSceneEnd(context.applicationContext, sceneId)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "gfxSceneEnd Error: $e")
            }
        }

        //==========================================================启动加速=========================================================//
        fun launchBoost(): Long {
            LogUtils.d(
                TAG,
                "launchBoost from launcher: type=$CPU_TYPE_LAUNCH, timeout=$LAUNCH_DURATION",
            )
            // Requests OSENSE_ACTION_LAUNCH with an empty scene and LAUNCH_DURATION (720). It
            // returns whatever Long the osense client gives back, and exceptions are not caught
            // here.
            return mOsenseClient.osenseSetSceneAction(
                OsenseSaRequest("", CPU_TYPE_LAUNCH, LAUNCH_DURATION),
            )
        }

        //==========================================================开始notify=========================================================//
        /** 通知 JankManager 桌面场景及其开始/结束动作 */
        fun updateAppSceneAndAction(scene: Int, action: Boolean) {
            // The JankManager call is made only when logging is open or the scene is JANK_GO_HOME
            // (2) or JANK_LAUNCH_APP (1); scene 8 with logs closed does nothing at all. action
            // true is sent as 1 and false as 0.
            if (LogUtils.isLogOpen() || isForceUpdateAppSceneAndAction(scene)) {
                LogUtils.d(TAG, "updateAppSceneAndAction: scene=$scene, action=$action")
                // Returns before the trace section begins, so no traceEnd is left without its
                // traceBegin.
                if (jankManager == null) return
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#updateAppSceneAndAction($scene, $action)")
                try {
                    getUpdateAppSceneAndActionMethod()?.invoke(
                        jankManager,
                        "com.android.launcher",
                        scene,
                        if (action) 1 else 0,
                    )
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "invoke updateAppSceneAndAction failure, e=$e")
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }

        private fun isForceUpdateAppSceneAndAction(scene: Int): Boolean {
            return scene == JANK_GO_HOME || scene == JANK_LAUNCH_APP
        }

        /** 申请 cpu 资源 */
        fun requestCpuResources(id: Int) {
            // An async trace track is opened here under the id, and releaseCpuResources closes it,
            // so requests and releases should be paired by id. Only NoSuchMethodError is caught;
            // other exceptions from the client reach the caller.
            if (isSupportUaf) {
                LogUtils.d(TAG, "requestCpuResources eventId $id")
                TracePrintUtil.asyncTraceForTrackBegin(id)
                try {
                    mOsenseClient.requestSysResource(id, Bundle())
                } catch (e: NoSuchMethodError) {
                    LogUtils.e(TAG, "requestCpuResources e $e")
                }
            }
        }

        /** 释放 cpu 资源 */
        fun releaseCpuResources(id: Int) {
            if (isSupportUaf) {
                LogUtils.d(TAG, "releaseSysResource eventId $id")
                // Ends the trace track begun for this id before releasing; as with the request,
                // only NoSuchMethodError is caught.
                TracePrintUtil.asyncTraceForTrackEnd(id)
                try {
                    mOsenseClient.releaseSysResource(id)
                } catch (e: NoSuchMethodError) {
                    LogUtils.e(TAG, "releaseCpuResources e $e")
                }
            }
        }

        /**
         * 上报cpu启动加速线程
         */
        private fun reportKeyThread(thread: String) {
            // Process.myTid is the calling thread, so this must run on the thread being reported,
            // which is why reportKeyThreadToUAF posts it to that thread's looper.
            if (isSupportUaf) {
                LogUtils.d(
                    TAG,
                    "reportKeyThread: threadName = $thread, tid = ${Process.myTid()}, eventId = $DEFAULT_THREAD_EVENT_ID",
                )
                try {
                    mOsenseClient.reportKeyThread(
                        thread,
                        Process.myTid(),
                        DEFAULT_THREAD_EVENT_ID,
                        Bundle(),
                    )
                } catch (e: NoSuchMethodError) {
                    LogUtils.e(TAG, "reportKeyThread e $e")
                }
            }
        }

        companion object {
            private const val DEFAULT_THREAD_EVENT_ID = -1
            /**
             * Threads that, besides being reported, also get a standing resource request under the
             * mapped event id.
             */
            private val staticUxThread = hashMapOf(
                "launcher.anim" to LAUNCHER_STATIC_LAUNCHER_ANIM,
                "onlineUXThread" to LAUNCHER_STATIC_ONLINE_UX,
            )
            /**
             * Set of names let through reportKeyThreadToUAF: the two static thread names plus six
             * others. A name listed twice would count once.
             */
            private val keyUxThread = (staticUxThread.keys + arrayOf(
                "launcher-loader",
                "UiThreadHelper",
                "TaskViewTransactionHelper",
                "UrgentTransactionHelper",
                "WallpaperTransactionHelper",
                "RecentTasksList",
            ))

            /**
             * 特定线程通知启动加速
             */
            @JvmStatic
            fun reportKeyThreadToUAF(thread: HandlerThread) {
                // A thread whose name is not in keyUxThread is logged and ignored.
                if (!keyUxThread.contains(thread.name)) {
                    LogUtils.d(
                        TAG,
                        "${thread.name} is not key thread, skip reportKeyThread2UAF",
                    )
                    return
                }
                // Runs on the thread's own looper so the reported tid is that thread's. Afterwards
                // "launcher.anim" also requests LAUNCHER_STATIC_LAUNCHER_ANIM (2016) and
                // "onlineUXThread" requests LAUNCHER_STATIC_ONLINE_UX (2017), while the other key
                // threads are only reported.
                LooperExecutor(thread.looper).execute {
                    LauncherBooster.cpu.reportKeyThread(thread.name)
                    staticUxThread[thread.name]?.also { uxEventId ->
                        LauncherBooster.cpu.requestCpuResources(uxEventId)
                    }
                }
            }
        }
    }

    /**
     * Thin wrapper over its own osense client; none of its methods catch exceptions.
     */
    class GpuBoost {
        /**
         * Set by callers before an open-app animation and read by the next openWithType call,
         * which clears it whatever the type.
         */
        var startAppPackage: String? = null
        private val mOsenseClient = OsenseResClient.get(GpuBoost::class.java)

        /** 关闭场景动作 */
        fun closeAction(scene: Long) {
            LogUtils.d(TAG, "ORMS closed.")
            mOsenseClient.osenseClrSceneAction(scene)
        }

        /** 打开图标动画编辑模式 */
        fun notifyORMSAnimationEditModeOpenOrClose(timeout: Int) {
            LogUtils.d(TAG, "notifyORMSAnimationEditModeOpenOrClose")
            // Passes the caller's timeout unchanged, with the fixed icon-edit action and an empty
            // scene.
            openAction("OSENSE_ACTION_LAUNCHER_ICON_EDIT", timeout)
        }

        /** 打开action */
        fun openAction(action: String, timeout: Int): Long {
            return mOsenseClient.osenseSetSceneAction(OsenseSaRequest("", action, timeout))
        }

        /** 发送通知请求 */
        fun openNotification(param: OsenseNotifyRequest) {
            mOsenseClient.osenseSetNotification(param)
        }

        /**
         * open
         * 轻量动画分类处理
         * @param defTime 超时时间，默认 1000
         */
        fun openWithType(type: String, defTime: Int = 1000): Long {
            // Example: GPU_TYPE_GESTURE always gets 20000 whatever defTime is. GPU_TYPE_OPEN_APP
            // uses startAppPackage as the scene, or an empty one when it is null, with defTime
            // (1000 by default) as the timeout. Any other type uses an empty scene and defTime.
            val time = when (type) {
                GPU_TYPE_GESTURE -> 20000
                else -> defTime
            }
            val scene = when (type) {
                GPU_TYPE_OPEN_APP -> {
                    this.startAppPackage ?: ""
                }

                else -> {
                    ""
                }
            }
            // Cleared after every call, so a package set for one open-app animation is not reused
            // by a later one.
            this.startAppPackage = null
            LogUtils.d(
                TAG,
                "Gpu, openWithType(), scene=$scene, type=$type, timeout=$time",
            )
            return mOsenseClient.osenseSetSceneAction(
                OsenseSaRequest(scene, type, time),
            )
        }
    }

    //=========================================================end启动=========================================================//
    /**
     * 通知SurfaceFlinger响应时间
     */
    class SurfaceFlingerBoost {
        /**
         * Fetched once when the instance is created and reused for every open call.
         */
        private val sfManager = ServiceManager.getService("SurfaceFlinger")

        fun open(timeoutMs: Int = SF_SHORT_DURATION) {
            try {
                // A timeout of zero or below falls back to SF_SHORT_DURATION, so open(0) and
                // open(-5) both send 500.
                val tmp = if (timeoutMs <= 0) SF_SHORT_DURATION else timeoutMs
                val data = Parcel.obtain()
                val token = "android.ui.ISurfaceComposer"
                data.writeInterfaceToken(token)
                data.writeInt(tmp)
                // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and no reply parcel is
                // passed; any exception is caught and logged.
                sfManager.transact(21020, data, null, 1)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "notifySFAnimating failure, e=$e")
            }
        }
    }

    /**
     * SF ex
     */
    class SurfaceFlingerBoostEx {
        private val sfManager = ServiceManager.getService("SurfaceFlinger")

        companion object {
            const val CODE_GET_LAUNCHER_ANIM_INFO = 21024
            const val CODE_GET_LAUNCHER_ANIM_START = 21026
            // Equals 1,000,000, so dividing a nanosecond count by it gives milliseconds.
            const val NANO_SECOND_UNIT = 1000.0 * 1000.0
            // Checked first by each of the three methods below, which return at once while it is
            // true.
            private const val DISABLE = true
        }

        /**
         * 开始
         */
        fun callSetAnimStatus() {
            if (DISABLE) return
        }

        fun printLaunchAnimaTraceInfo() {
            if (DISABLE) return
        }

        fun callGetLaunchAnimInfo(logStr: String, acqFence: Long, dur: Long) {
            if (DISABLE) return
        }
    }

    /**
     * ANIMATION_END, EXIT_ANIMATION_START, OPEN_ANIMATION_START and LAUNCHER_SI_START are the
     * strings notify passes as uxValue and flag.
     */
    private const val ANIMATION_END = "0"
    private const val CPU_TYPE_LAUNCH = "OSENSE_ACTION_LAUNCH"
    const val DESKTOP_SLIDE_DES = "DESKTOP_SLIDE"
    private const val ENTER_SCROLL_SCENE_ANIMATE = 144
    private const val EXIT_ANIMATION_START = "2"
    private const val EXIT_SCROLL_SCENE_ANIMATE = 16
    const val GPU_OSENSE_TIME_OUT_CLEAN_TASK = 5000
    const val GPU_OSENSE_TIME_OUT_TIME = 400
    const val GPU_TYPE_CLEAN_RECENT = "OSENSE_ACTION_CLEAN_RECENT"
    const val GPU_TYPE_CLOSE_APP = "OSENSE_ACTION_LAUNCHER_CLOSE_APP_ANIMATION"
    const val GPU_TYPE_GESTURE = "OSENSE_ACTION_GESTURE_ANIMATION"
    const val GPU_TYPE_OPEN_APP = "OSENSE_ACTION_LAUNCHER_OPEN_APP_ANIMATION"
    private const val IM_FLAG_LAUNCHER = 8
    const val INVALID_VALUE = -1L
    /**
     * System property key behind isSupportUaf.
     */
    private const val IS_UAF_ENABLE = "ro.oplus.osense.uaf_enable"
    const val JANK_DESCRIBE_DRAG_ALL_APPS_PANEL = "DRAG_ALL_APPS_PANEL"

    /** 启动器打开文件夹动画开始到完成 */
    const val JANK_DESCRIBE_FOLDER_OPEN = "FOLDER_OPEN"
    const val JANK_DESKTOP_SLIDE = 8
    const val JANK_DRAG_ALL_APPS_PANEL = 10
    const val JANK_ENTER_RECENTS_FROM_APP = 4
    const val JANK_ENTER_RECENTS_FROM_WORKSPACE = 3
    const val JANK_EXIT_RECENTS = 5
    const val JANK_FOLDER_OPEN = 9
    /**
     * JANK_GO_HOME and JANK_LAUNCH_APP reach JankManager through updateAppSceneAndAction even when
     * logging is closed.
     */
    const val JANK_GO_HOME = 2
    const val JANK_LAUNCH_APP = 1
    const val JANK_LAUNCH_APP_FROM_RECENTS = 6
    const val JANK_RECENTS_SLIDE = 7
    /**
     * Threshold and vsync values placed into every scene begun by gfxSceneBegin.
     */
    const val JANK_SCENE_THRESHOLD = 100L
    const val JANK_SCENE_VSYNC = 4
    const val LAUNCHER_ASSIST_SCREEN_SCROLL = 2001
    const val LAUNCHER_BRACKET_SPACE_UX = 2005
    const val LAUNCHER_CONNECT_ASSIST_SCREEN = 2004
    const val LAUNCHER_DRAG = 2009
    const val LAUNCHER_FINISH_CONTROLLER = 2014
    const val LAUNCHER_FOLDER_ANIMATION = 2006
    const val LAUNCHER_FOLDER_ICON_FALLEN = 2010
    /**
     * Requested or released by notifyWhenWindowAnimate for sessions other than LAUNCH_APP.
     */
    const val LAUNCHER_GESTURE_WINDOW_ANIMATION = 2011
    const val LAUNCHER_GET_TASKS = 2020
    const val LAUNCHER_HIDE_KEYBOARD = 2003
    const val LAUNCHER_ICON_PRESS = 2013
    const val LAUNCHER_RECENTS = 2007
    private const val LAUNCHER_SCENE_SI = 4
    private const val LAUNCHER_SI_START = "4"
    const val LAUNCHER_START_APP = 2002
    const val LAUNCHER_START_WALLPAPER_ANIMATION = 2019
    /**
     * LAUNCHER_STATIC_LAUNCHER_ANIM and LAUNCHER_STATIC_ONLINE_UX are the ids requested for the
     * two static threads in staticUxThread.
     */
    const val LAUNCHER_STATIC_LAUNCHER_ANIM = 2016
    const val LAUNCHER_STATIC_ONLINE_UX = 2017
    const val LAUNCHER_SUPER_POWER_MODE_EXIT = 2012
    const val LAUNCHER_TASKBAR_SUBSCRIBE_PRESS = 2008
    const val LAUNCHER_UPDATE_TOUCH_REGION = 2018
    const val LAUNCHER_WORKSPACE_SCROLL = 2015
    /**
     * Timeout passed to the osense client by launchBoost.
     */
    private const val LAUNCH_DURATION = 720
    private const val NOTIFY_ANIMATING = 21020
    private const val OPEN_ANIMATION_START = "1"
    const val RECENTS_SLIDE_DES = "RECENTS_SLIDE"
    private const val SET_UX_SCENE = 6
    private const val SF_LONG_DURATION = 1500
    /**
     * Default timeout for SurfaceFlingerBoost.open and the fallback for non-positive values.
     */
    const val SF_SHORT_DURATION = 500
    private const val START_EXIT_SCENE_SI = 5
    const val SYSTEMUI_SHADE_EXPAND_PENDING = 3000
    private const val TAG = "LauncherBooster"
    private const val UIFIRST_ASYNC_ANIM = 167772160
    private const val UIFIRST_OPT_SET = 128
    private const val UIFIRST_OPT_SET_PRIORITY = 512
    private const val UIFIRST_SCENE_LAUNCH = 1
    private const val UIFIRST_TYPE_ANIMATOR_TASK = 4
}
