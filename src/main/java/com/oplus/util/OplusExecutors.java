/*
 * Creates a shared five-thread background pool and several named HandlerThread loopers, each with
 * its own priority, and wraps them in looper executors when the class first loads. Every looper is
 * made through createAndStartNewLooper, so each thread is reported to LauncherBooster before use.
 * The UX helpers either wrap one task in a temporary CPU request and UX flag, or post a task that
 * marks an executor's thread as UX for good.
 */
package com.oplus.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.oplus.basecommon.thread.OplusLooperExecutor;

import com.android.common.util.LauncherBooster;
import com.android.launcher3.util.LooperExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All executors used in common projects to ensure thread priority
 */
public class OplusExecutors {

    /**
     * Five fixed worker threads, created as tasks arrive; extra tasks wait in the pool's unbounded
     * queue instead of adding threads.
     */
    @SuppressWarnings("NoUsageOfDeprecatedExecutors-java")
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(5);

    /**
     * Each looper field is built during class initialization, so first touching this class starts
     * all of these threads at once.
     */
    public static final LooperExecutor URGENT_TRANSACTION_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("UrgentTransactionHelper",
                    Process.THREAD_PRIORITY_URGENT_DISPLAY));

    // Executor used to apply wallpaper updates and state
    public static final LooperExecutor WALLPAPER_TRANSACTION_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("WallpaperTransactionHelper",
                    Process.THREAD_PRIORITY_DISPLAY));

    // Executor used for wallpaper manager operations
    public static final LooperExecutor WALLPAPER_MANAGER_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("WallpaperManager"));

    public static final OplusLooperExecutor TASK_VIEW_TRANSACTION_EXECUTOR =
            new OplusLooperExecutor(createAndStartNewLooper("TaskViewTransactionHelper",
                    Process.THREAD_PRIORITY_URGENT_DISPLAY));

    public static final OplusLooperExecutor DYNAMIC_TASK_EXECUTOR =
            new OplusLooperExecutor(createAndStartNewLooper("DynamicTaskThread",
                    Process.THREAD_PRIORITY_URGENT_DISPLAY));

    // Executor that runs launcher animations
    public static final OplusLauncherAnimExecutor ANIM_EXECUTOR =
            new OplusLauncherAnimExecutor(createAndStartNewLooper("launcher.anim",
                    Process.THREAD_PRIORITY_URGENT_AUDIO));

    public static final LooperExecutor UX_TASK_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("onlineUXThread",
                    Process.THREAD_PRIORITY_URGENT_AUDIO));

    public static final LooperExecutor DOCKER_TASK_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper(
                    "dockerTaskThread", Process.THREAD_PRIORITY_DEFAULT));

    public static Looper createAndStartNewLooper(final String threadName) {
        return createAndStartNewLooper(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    public static Looper createAndStartNewLooper(final String threadName, final int priority) {
        final HandlerThread handlerThread = new HandlerThread(threadName, priority);
        // start must come before getLooper, because HandlerThread returns a null looper for a
        // thread that is not alive; once started, getLooper waits until the looper is ready.
        handlerThread.start();
        LauncherBooster.CpuBoost.reportKeyThreadToUAF(handlerThread);
        return handlerThread.getLooper();
    }

    /**
     * 在Handler线程中以ux属性执行一次任务
     * @param looperExecutor 执行线程
     * @param runnable 待运行任务
     */
    public static void executeWithUx(LooperExecutor looperExecutor, Runnable runnable) {
        // The task is queued, not run here; the boost and UX flag are applied on the executor's
        // thread when the task runs.
        looperExecutor.execute(() -> runWithUxBoost(runnable));
    }

    /**
     * 在线程中执行一次ux属性
     * @param runnable 待运行任务
     */
    private static void runWithUxBoost(Runnable runnable) {
        // Requests CPU resources and sets the UX flag for the running thread's id before the task,
        // then releases and clears both after it returns, so the flag lasts for that one task.
        LauncherBooster.INSTANCE.getCpu().requestCpuResources(2005);
        LauncherBooster.INSTANCE.getCpu().setUx(true, Process.myTid());
        runnable.run();
        LauncherBooster.INSTANCE.getCpu().releaseCpuResources(2005);
        LauncherBooster.INSTANCE.getCpu().setUx(false, Process.myTid());
    }

    /**
     * 让当前线程设置成ux属性
     */
    private static void setUxThread() {
        LauncherBooster.INSTANCE.getCpu().setUxThreadValue(Process.myTid());
    }

    /**
     * 设置Handler线程的ux属性
     * 长期设置ux属性
     * @param looperExecutor 待设置线程
     */
    public static void setPermanentUx(LooperExecutor looperExecutor) {
        // Posting the call makes Process.myTid inside setUxThread resolve to the executor's thread
        // instead of the caller's; nothing here undoes the setting later.
        looperExecutor.execute(OplusExecutors::applyPermanentUx);
    }

    /**
     * 长期设置ux属性
     */
    public static void applyPermanentUx() {
        setUxThread();
    }

    /**
     * 在线程中执行一次ux属性
     * @param runnable 待运行任务
     */
    public static void runWithUx(Runnable runnable) {
        // Runs synchronously on the calling thread, unlike executeWithUx.
        runWithUxBoost(runnable);
    }
}
