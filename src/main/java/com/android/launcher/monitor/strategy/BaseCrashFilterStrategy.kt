/*
 * Supplies the shared throttle and filters that each crash-handling strategy extends. Every
 * instance keeps its own crash count and window start, so subclasses never share a count. A
 * subclass calls ignoreThisException() first to bail out. It bumps the count with
 * updateCrashCount() when it intercepts, and may test stack frames with ignoreWhenInput(). Once
 * five intercepts land inside one 10 s window, later checks report the crash as frequent until the
 * window runs out.
 */
package com.android.launcher.monitor.strategy

import android.os.SystemClock
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.atomic.AtomicInteger

/**
 *@Description: 拦截策略基类，封装异常拦截处理的基础配置
 */
abstract class BaseCrashFilterStrategy : IExceptionCaughtStrategy {
    /** 是否屏蔽掉某些版本的异常*/
    open fun versionFilter() = false

    /**
     * 是否屏蔽掉此次异常，当版本中指定的那类异常或crash频繁
     *
     * @return true，忽略该异常；false，不忽略异常
     */
    fun ignoreThisException(logTag: String = TAG, exception: Throwable): Boolean {
        // 不拦截的类型有以下两种情况：1.无用的Exception 2.crash频繁
        when {
            // versionFilter() is checked first, so when it returns true the crash window is
            // neither read nor reset.
            versionFilter() -> {
                LogUtils.d(logTag, "this exception filtered by this version")
            }
            isCrashFrequently() -> {
                LogUtils.e(logTag, "target crash too much, need to throw this exception!")
            }
            else -> return false
        }
        return true
    }

    /** 点击事件中的异常，不拦截 */
    fun ignoreWhenInput(methodName: String) =
        methodName.contains(KEY_INPUT_IGNORE) or
                /**
                 * Both tests are substring matches on the method name, and both always run because
                 * or does not short-circuit.
                 */
                methodName.contains(KEY_INPUT_DISPATCH_IGNORE)

    /** crash是否频繁，即短时间内crash次数是否超过某个阈值[COUNT_CRASH_LIMIT] */
    fun isCrashFrequently(): Boolean {
        val currentTime = SystemClock.uptimeMillis()
        // 如果崩溃刚开始计数 或者 崩溃时间间隔超过了设置的时间阈值，则先清除一轮数据，重新计数
        if ((currentTime - sliceTimeBegin) > SLICE_TIME_OUT) {
            // A run-out 10000 ms window restarts with the count at 0. Inside a window, the 5
            // crashes already counted make every later check true.
            sliceTimeBegin = currentTime
            // 重置计数为0，开始一轮新的计数
            crashCount.set(0)
        }
        // 如果当前计数超过了阈值，则返回true
        return crashCount.get() >= COUNT_CRASH_LIMIT
    }

    /** 对crash或其他异常次数 计数 */
    fun updateCrashCount() = crashCount.incrementAndGet()

    /**
     * Starts at 0, so the first check made after uptime passes 10 s opens a fresh window.
     */
    private var sliceTimeBegin: Long = 0

    private val crashCount = AtomicInteger(0)

    companion object {
        private const val TAG = "LauncherMonitor::CrashFilterStrategy"

        /** 设置10秒作为时间阈值，在时间阈值中，如果崩溃次数超过了[COUNT_CRASH_LIMIT]，就返回true 意为不拦截这个crash*/
        private const val SLICE_TIME_OUT = 10 * 1000

        /** 最大crash限制次数*/
        private const val COUNT_CRASH_LIMIT = 5

        /** 点击事件中的异常，不拦截 */
        private const val KEY_INPUT_IGNORE = "onTouchEvent"
        private const val KEY_INPUT_DISPATCH_IGNORE = "dispatchTouchEvent"
    }
}
