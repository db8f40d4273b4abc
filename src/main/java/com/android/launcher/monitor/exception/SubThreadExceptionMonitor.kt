/*
 * Replaces the process-wide default uncaught-exception handler, so that exceptions ending on
 * threads other than the main thread are offered to registered strategies before the previous
 * handler sees them. startWatching saves the current default in defHandler and installs the
 * replacement once per started state, and stopWatching puts the saved handler back. For every
 * uncaught exception, the replacement first calls stopCoeAnim("all") on
 * ArrangeLayoutSpringAnimationHelper. It then asks strategies in order, stopping at the first that
 * returns true. Exceptions that are not intercepted go to defHandler or, if there is none, are
 * only printed.
 */
package com.android.launcher.monitor.exception

import android.os.Looper
import android.util.Log
import com.android.launcher.monitor.strategy.IExceptionCaughtStrategy
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.info
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 子线程异常监听器
 * 复写系统默认子线程异常处理器
 * 若默认异常处理器抛出的异常不是在主线程抛出的，就对其进行处理，若是在主线程抛出的则不作处理。
 * 对应异常处理，复写其主线程异常监听逻辑，对其拦截进行自定义处理。
 */
class SubThreadExceptionMonitor : AbsExceptionMonitor(),
    IExceptionStrategyRegister {

    private val strategies by lazy {
        CopyOnWriteArrayList<IExceptionCaughtStrategy>()
    }
    /**
     * Default handler captured at start; null when none was set, in which case unintercepted
     * exceptions are only printed.
     */
    private var defHandler: Thread.UncaughtExceptionHandler? = null

    private fun interceptDefExceptionHandler() {
        // The lambda runs on the thread whose exception went uncaught, so the ignore check below
        // tests that thread.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            ArrangeLayoutSpringAnimationHelper.getInstance().stopCoeAnim("all")
            LogUtils.d(
                TAG,
                ("handling uncaught exception").toString()
            )
            // On the main thread the exception is left to the main-thread monitor, and is then
            // forwarded straight to the previous handler.
            if (ignore()) {
                LogUtils.w(
                    TAG,
                    ("@${MainThreadExceptionMonitor::class.java.simpleName} had handle, so no need to handled again")
                )
                defHandler?.uncaughtException(t, e)
            } else {
                LogUtils.e(
                    TAG,
                    ("intercept uncaught exception: sub thread = ${t.info()}").toString(),
                    e
                )
                // Iterates a snapshot of the copy-on-write list, so changes made during handling
                // do not affect this pass.
                for (it in strategies) {
                    if (it.onHandle(t, e)) {
                        LogUtils.e(
                            TAG,
                            ("------intercept this exception!------").toString()
                        )
                        // Returning here means defHandler is not invoked for this exception.
                        return@setDefaultUncaughtExceptionHandler
                    }
                }
                LogUtils.dForever(
                    TAG, "throw this exception, " + "t:${t.info()}\ne:${Log.getStackTraceString(e)}"
                )
                if (defHandler != null) {
                    defHandler!!.uncaughtException(t, e)
                } else {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Compares the main looper with this thread's looper, which is null on threads that never
     * prepared one, so only the main thread yields true.
     */
    fun ignore(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    override fun register(strategy: IExceptionCaughtStrategy) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                ("register: $strategy").toString()
            )
        }
        // Duplicates are not checked, so a strategy added twice is consulted twice.
        strategies.add(strategy)
    }

    override fun startWatching() {
        LogUtils.d(
            TAG,
            ("startWatching...").toString()
        )
        // Only the first start after construction or after stopWatching captures and replaces the
        // handler; repeated starts only log.
        if (hadStartedWatching.compareAndSet(false, true)) {
            //首先获取 DefaultUncaughtExceptionHandler
            defHandler = Thread.getDefaultUncaughtExceptionHandler()
            // Installed after the capture, so defHandler holds the earlier handler rather than
            // this replacement.
            interceptDefExceptionHandler()
        } else {
            LogUtils.w(
                TAG,
                ("it had watched!").toString()
            )
        }
    }

    override fun stopWatching() {
        LogUtils.d(
            TAG,
            ("stopWatching...").toString()
        )
        hadStartedWatching.set(false)
        // Restores the captured handler, overwriting any default set since start; before any
        // start, defHandler is null and the default is cleared.
        Thread.setDefaultUncaughtExceptionHandler(defHandler)
    }


    override fun unregister(strategy: IExceptionCaughtStrategy) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                ("register: $strategy").toString()
            )
        }
        // Removes only one matching entry, so a strategy registered twice stays once.
        strategies.remove(strategy)
    }

    companion object {
        private const val TAG = "LauncherMonitor::SubThreadExceptionMonitor"
    }
}
