/*
 * Keeps the main thread running after exceptions by posting its own loop to the main looper, which
 * calls Looper.loop repeatedly and offers each caught throwable to registered strategies.
 * startWatching posts that loop only when the started flag flips from false to true.
 * interceptException asks strategies in registration order and stops at the first that returns
 * true. If none intercepts, or the stop flag is set, the throwable is rethrown out of the posted
 * message. Strategies sit in a copy-on-write list, so other threads can register while it is
 * iterated.
 */
package com.android.launcher.monitor.exception

import android.os.Handler
import android.os.Looper
import com.android.launcher.monitor.strategy.IExceptionCaughtStrategy
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 异常监听器
 * 针对项目主线程上抛出的异常，分发给已注册的异常处理策略对其进行判断
 */
class MainThreadExceptionMonitor : AbsExceptionMonitor(),
    IExceptionStrategyRegister {

    /**
     * Set by stopWatching and cleared by startWatching; while set, interceptException declines
     * every throwable so it is rethrown.
     */
    private val stopWatching = AtomicBoolean(false)
    private val strategies by lazy {
        CopyOnWriteArrayList<IExceptionCaughtStrategy>()
    }

    /**
     * Returns true only when some strategy consumed the throwable.
     */
    private fun interceptException(throwable: Throwable): Boolean {
        if (stopWatching.get()) {
            LogUtils.w(
                TAG,
                "exception watching had stopped".toString()
            )
            return false
        }
        val t = Thread.currentThread()
        // Iterates a snapshot, so registering or unregistering during handling does not disturb
        // this pass.
        strategies.forEach {
            if (it.onHandle(t, throwable)) {
                LogUtils.e(
                    TAG,
                    "------intercept this exception!------".toString()
                )
                return true
            }
        }
        return false
    }

    override fun register(strategy: IExceptionCaughtStrategy) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                ("register: $strategy").toString()
            )
        }
        strategies.add(strategy)
    }

    override fun unregister(strategy: IExceptionCaughtStrategy) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                ("register: $strategy").toString()
            )
        }
        strategies.remove(strategy)
    }

    override fun startWatching() {
        LogUtils.d(
            TAG,
            ("startWatching...").toString()
        )
        if (hadStartedWatching.compareAndSet(false, true)) {
            stopWatching.set(false)
            // The posted message runs on the main thread, so the nested Looper.loop below services
            // the main queue from inside it.
            Handler(Looper.getMainLooper()).post {
                LogUtils.d(
                    TAG,
                    "main looper start loop again...".toString()
                )
                // Keep the main looper running; rethrow only exceptions no strategy intercepts
                while (true) {
                    // A normal return from Looper.loop yields null, and the while loop simply
                    // enters it again.
                    val error = try {
                        Looper.loop()
                        null
                    } catch (e: Throwable) {
                        e
                    }
                    if (error != null && !interceptException(error)) {
                        // Rethrowing exits this posted message and ends the nested loop.
                        throw error
                    }
                }
            }
        }
    }

    override fun stopWatching() {
        LogUtils.d(
            TAG,
            ("stopWatching...").toString()
        )
        // The posted loop is not ended here; it keeps running and, with this flag set, rethrows
        // the next exception.
        stopWatching.set(true)
        // stopWatching is cleared again by a later startWatching, so a restarted loop intercepts
        // exceptions.
        hadStartedWatching.set(false)
    }

    companion object {

        private const val TAG = "LauncherMonitor::MainThreadExceptionMonitor"
    }
}
