/*
 * Supplies process-wide executors for launcher work. Each one runs on a dedicated HandlerThread
 * looper, a concurrent dispatch queue or a single-thread pool. Looper-backed executors are built
 * through createAndStartNewLooper, which starts the thread and reports it to LauncherBooster with
 * an event id. Most are held in rebuildable delegates, so a later read can return a replacement
 * instance; BIND_SERVER_EXECUTOR spells out its own rebuild test. When the object is initialized,
 * its init block sets up the global dispatch queues for each QoS level.
 */
package com.oplus.basecommon.thread

import android.animation.AnimationHandler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import com.android.internal.graphics.SfVsyncFrameCallbackProvider
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.rebuildableLazy
import com.oplus.dispatch.OCDExecutorService
import com.oplus.dispatch.QosType
import com.oplus.dispatch.QueueAttr
import com.oplus.dispatch.QueueManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory

object OplusExecutors {

    private const val COUNT_QOS_POOL: Int = 16
    private const val COUNT_THREAD_POOL: Int = 5
    private const val TAG = "OplusExecutors"

    @JvmStatic
    fun createAndStartNewLooper(name: String, priority: Int, eventId: Int): Looper {
        return HandlerThread(name, priority).apply {
            start()
            LauncherBooster.CpuBoost.reportKeyThreadToUAF(this, eventId)
        }.looper
    }

    // Getter forms for Kotlin callers; the JVM names keep clear of the property getters.
    @JvmStatic @JvmName("uiHelperExecutor") fun getUI_HELPER_EXECUTOR() = UI_HELPER_EXECUTOR
    @JvmStatic @JvmName("modelExecutor") fun getMODEL_EXECUTOR() = MODEL_EXECUTOR
    @JvmStatic @JvmName("backgroundExecutor") fun getBACKGROUND_EXECUTOR() = BACKGROUND_EXECUTOR
    @JvmStatic @JvmName("bindServerExecutor") fun getBIND_SERVER_EXECUTOR() = BIND_SERVER_EXECUTOR

    /**
     * Runs on its own looper thread at display priority and can be rebuilt through the rebuildable
     * delegate.
     */
    @JvmStatic
    val UI_HELPER_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("UiThreadHelper", Process.THREAD_PRIORITY_DISPLAY, 2003)
        )
    }

    @JvmStatic
    val MODEL_EXECUTOR by executorRebuildableLazy {
        val threadName = "launcher-loader"
        OplusLooperExecutor(
                createAndStartNewLooper(threadName, Process.THREAD_PRIORITY_DISPLAY, 2001).apply {
                    // Rethrow loader thread crashes on the main thread
                    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
                        Executors.MAIN_EXECUTOR.execute {
                            // The throw runs inside a task posted to the main executor, so it
                            // fires on the main looper after the loader thread has already
                            // stopped, wrapping that thread and its throwable.
                            throw SubThreadException(thread!!, e!!)
                        }
                    }
                }
        )
    }

    @JvmStatic
    val BACKGROUND_EXECUTOR: OCDExecutorService by lazy {
        // Up to five tasks can run at once on this queue; it uses plain lazy, so the instance is
        // never rebuilt.
        val queueAttr = QueueAttr.Builder()
                .setConcurrent(true, 5)
                .build()

        OCDExecutorService("BACKGROUND_EXECUTOR", queueAttr, null)
    }

    @JvmStatic
    val LONG_CLICK_CAMERA_SINGLE_THREAD_EXECUTOR: ExecutorService by lazy {
        // Naming the thread makes it identifiable, and the single worker runs tasks one at a time
        // in submission order.
        val longClickCameraThreadFactory = ThreadFactory { runnable ->
            Thread(runnable, "LONG_CLICK_CAMERA")
        }
        java.util.concurrent.Executors.newSingleThreadExecutor(longClickCameraThreadFactory)
    }

    val URGENT_TRANSACTION_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("UrgentTransactionHelper", Process.THREAD_PRIORITY_URGENT_DISPLAY, 2007)
        )
    }

    val WALLPAPER_TRANSACTION_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("WallpaperTransactionHelper", Process.THREAD_PRIORITY_DISPLAY, 2019)
        )
    }

    val WALLPAPER_MANAGER_EXECUTOR by lazy {
        OCDHandlerExecutor("WallpaperManager")
    }

    val TASK_VIEW_TRANSACTION_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("TaskViewTransactionHelper", Process.THREAD_PRIORITY_URGENT_DISPLAY, 2005)
        )
    }

    val FETCH_ICON_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
            createAndStartNewLooper("FetchIcon", Process.THREAD_PRIORITY_DISPLAY, -1)
        )
    }

    val RECENT_TASKS_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("RecentTasksList", Process.THREAD_PRIORITY_DISPLAY, 2020)
        )
    }

    val ANIM_EXECUTOR by executorRebuildableEager {
        val threadName = "launcher.anim"
        val threadPriority = Process.THREAD_PRIORITY_URGENT_AUDIO
        val eventId = 2016

        OplusLooperExecutor(
                createAndStartNewLooper(threadName, threadPriority, eventId)
        ).apply {
            // AnimationHandler.getInstance is per thread, so the vsync provider is installed from
            // a task on this looper itself; because the looper runs tasks in order, animation work
            // posted afterwards sees the provider.
            this.execute {
                AnimationHandler.getInstance().setProvider(SfVsyncFrameCallbackProvider())
            }
        }
    }

    val UX_TASK_EXECUTOR by executorRebuildableLazy {
        OplusLooperExecutor(
                createAndStartNewLooper("onlineUXThread", Process.THREAD_PRIORITY_URGENT_AUDIO, 2017)
        )
    }

    val MODEL_EXECUTOR_HELPER by executorRebuildableLazy {
        OplusLooperExecutor(
            createAndStartNewLooper("launcher-loader-helper", Process.THREAD_PRIORITY_DISPLAY, -1)
        )
    }

    @JvmStatic
    fun clearAllMessages() {
        LogUtils.d(TAG, "clearAllMessages")

        // removeCallbacksAndMessages(null) drops every pending runnable and message on the
        // handler; a task that is already running is not interrupted.
        FETCH_ICON_EXECUTOR.handler.run {
            removeCallbacksAndMessages(null)
        }

        // Only these two executors are cleared; queues on the other executors keep their pending
        // work.
        UX_TASK_EXECUTOR.handler.run {
            removeCallbacksAndMessages(null)
        }
    }

    val DOCKER_TASK_EXECUTOR by lazy {
        OCDHandlerExecutor("dockerTaskThread")
    }

    val UTILS_EXECUTOR by lazy {
        OCDHandlerExecutor("LauncherUtilsThread")
    }

    val RECENTS_ICON_EXECUTOR by executorRebuildableLazy {
        // The icon and thumbnail caches report the same event id but run on two separate threads.
        val thread = createAndStartNewLooper("TaskIconCache", Process.THREAD_PRIORITY_DISPLAY, 2023)
        OplusLooperExecutor(thread)
    }

    val RECENTS_THUMBNAIL_EXECUTOR by executorRebuildableLazy {
        val thread = createAndStartNewLooper("TaskThumbnailCache", Process.THREAD_PRIORITY_DISPLAY, 2023)
        OplusLooperExecutor(thread)
    }

    val PRECLOSE_EXECUTOR by lazy {
        // Created with plain lazy, so unlike the rebuildable executors this one is kept for the
        // life of the process.
        OplusLooperExecutor(createAndStartNewLooper("PreCloseThread", Process.THREAD_PRIORITY_URGENT_DISPLAY, 2029))
    }

    val STATISTICS_EXECUTOR by lazy {
        // Uses the other Executors helper, so no priority or event id is passed here.
        OplusLooperExecutor(Executors.createAndStartNewLooper("LauncherStatistics"))
    }

    @JvmStatic
    val BIND_SERVER_EXECUTOR by rebuildableLazy({
        LooperExecutor(Executors.createAndStartNewLooper("BindServerThread"))
    }, { executor ->
        // Rebuild once the looper thread is gone or no longer alive
        val dead = executor.thread?.isAlive != true
        if (dead) {
            LogUtils.e(TAG, "BIND_SERVER_EXECUTOR is dead, need rebuild")
        }
        return@rebuildableLazy dead
    })

    init {
        // Set up the global dispatch queues for every QoS level
        for (i in QosType.QOS_MAINTENANCE.toInt()..QosType.QOS_USER_INTERACTIVE.toInt()) {
            QueueManager.updateGlobalQueues(i, 0, COUNT_QOS_POOL, false)
            QueueManager.updateGlobalQueues(i, 0, COUNT_QOS_POOL, true)
        }
    }
}
