/*
 * Extends LooperExecutor with ways to run work on its looper thread: jumping to the front of the
 * queue, blocking the caller until a task finishes, running under a CPU boost and UX flag, and
 * posting with a delay. executeBlockWait pairs execute with a CompletableFuture that the posted
 * task completes, and turns the outcome of the wait into a Boolean.
 */
package com.oplus.basecommon.thread

import android.os.Debug
import android.os.Looper
import android.os.Process
import com.android.common.config.ErrorLogger2
import com.android.common.util.DebugLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class OplusLooperExecutor(looper: Looper) : LooperExecutor(looper) {

    companion object {

        /**
         * Number of seconds the main thread may block in executeBlockWait, whatever timeout the
         * caller passes.
         */
        private const val LIMIT_TIME = 4

        private const val TAG = "OplusLooperExecutor"
    }

    fun executeAtFrontOfQueueAsynchronously(runnable: Runnable) {
        // On the looper thread the task runs inline at once; from any other thread it is queued
        // ahead of every pending message, so it runs before work posted earlier.
        if (handler.looper == Looper.myLooper()) {
            runnable.run()
        }else{
            val message = handler.obtainMessage().setCallback(runnable)
            handler.sendMessageAtFrontOfQueue(message)
        }
    }

    /**
     * @param timeOutSeconds 大于0时为等待的秒数，否则一直等待；主线程上最多等待LIMIT_TIME秒
     */
    fun executeBlockWait(runnable: Runnable, timeOutSeconds: Long): Boolean {
        if (LogUtils.isLoggableInfo()) {
            val currentThread = Thread.currentThread()
            val caller = Debug.getCallers(7)
            LogUtils.i(TAG, "executeBlockWait currentThread = $currentThread; timeOutSeconds: $timeOutSeconds; caller = $caller")
        }
        val future: CompletableFuture<Any?> = CompletableFuture()
        execute {
            runnable.run()
            future.complete(null)
        }
        var result = false
        try {
            // Example: timeOutSeconds 10 waits 4 seconds on the main thread and 10 elsewhere; 0 or
            // a negative value waits without limit, but only off the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                future.get(LIMIT_TIME.toLong(), TimeUnit.SECONDS)
            } else {
                if (timeOutSeconds > 0) {
                    future.get(timeOutSeconds, TimeUnit.SECONDS)
                } else {
                    future.get()
                }
            }
            // Reached only when get returns, meaning the task finished within the allowed time;
            // each caught exception leaves result false.
            result = true
        } catch (e: InterruptedException) {
            ErrorLogger2.log("executeBlock: task run exception e:", e.message, TAG)
        } catch (e: ExecutionException) {
            ErrorLogger2.log("executeBlock: task run exception e:", e.message, TAG)
        } catch (e: TimeoutException) {
            ErrorLogger2.log("executeBlock: task run timeout e:", e.message, TAG)
        }
        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.logBoolean("executeBlockWait result = ", TAG, result)
        }
        return result
    }

    /**
     * 执行任务期间申请CPU资源并为当前线程设置ux标记
     */
    fun executeWithUx(runnable: Runnable) {
        execute {
            // The boost is requested before the task and released after it; myTid is read inside
            // the lambda, so the UX flag marks the looper thread, not the caller's.
            LauncherBooster.cpu.requestCpuResources(2005)
            LauncherBooster.cpu.setUx(true, Process.myTid())
            runnable.run()
            LauncherBooster.cpu.releaseCpuResources(2005)
            LauncherBooster.cpu.setUx(false, Process.myTid())
        }
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        // Goes straight to the handler's queue after the delay, even when called on the looper
        // thread.
        handler.postDelayed(runnable, delayMillis)
    }
}
