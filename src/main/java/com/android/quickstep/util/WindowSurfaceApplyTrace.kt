/*
 * Writes a short call-stack trace each time code submits window surface changes, at info level.
 * Logging is on when the system property is set or LogUtils allows verbose logs. Each log method
 * checks isEnabled first, so no stack is captured while tracing is off. The property is read again
 * on every check, so setprop takes effect at once.
 */
package com.android.quickstep.util

import android.os.SystemProperties
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

/**
 * 调试类：为窗口 surface 指令的下发（包括提交 Transaction）补充调用栈日志。
 *
 * 使用方式：
 * ```
 * adb shell setprop debug.launcher.window_apply_trace 1
 * adb logcat -s WindowApplyTrace
 * ```
 *
 * 手动关闭：`adb shell setprop debug.launcher.window_apply_trace 0`
 *
 * LogUtils 开启 verbose 日志时同样生效。
 */
object WindowSurfaceApplyTrace {

    private const val TAG = "WindowApplyTrace"
    private const val PROP_ENABLE = "debug.launcher.window_apply_trace"

    /**
     * Delegates to the property below. The property's getter is renamed so that its JVM name does
     * not clash with this function.
     */
    @JvmStatic
    fun isEnabled(): Boolean = isEnabled

    @JvmStatic
    @get:JvmName("isEnabledProp")
    val isEnabled: Boolean
        get() = SystemProperties.getBoolean(PROP_ENABLE, false) ||
            LogUtils.isLoggableVerbose()

    /**
     * 记录通过 RectTransformHelper 下发 surface 指令时的调用栈。
     */
    @JvmStatic
    fun logRectTransformApply(
        submitPath: String,
        x: Float,
        y: Float,
        scale: Float,
        alpha: Float,
        animType: String?,
        taskId: Int = -1,
    ) {
        if (!isEnabled) return
        // Skips formatCallerStack's own frame and this method's frame, then takes up to three
        // caller frames.
        val where = formatCallerStack(skipFrames = 2, depth = 3)
        LogUtils.i(
            TAG,
            "APPLY_WINDOW path=$submitPath source=RectTransformHelper" +
                " x=$x y=$y scale=$scale alpha=$alpha animType=$animType" +
                " taskId=$taskId stack=$where",
        )
    }

    @JvmStatic
    fun logTransactionSubmit(submitPath: String) {
        if (!isEnabled) return
        // Uses the same frame window as the apply log above.
        val where = formatCallerStack(skipFrames = 2, depth = 3)
        LogUtils.i(TAG, "APPLY_TX path=$submitPath stack=$where")
    }

    private fun formatCallerStack(skipFrames: Int, depth: Int): String {
        val frames = Throwable().stackTrace
        val start = skipFrames
        // Clamps to the stack length so a short stack is not read past its end.
        val end = minOf(frames.size, start + depth)
        // Returns "n/a" when the stack has no frames beyond the skipped ones.
        if (start >= end) return "n/a"
        return buildString {
            for (i in start until end) {
                val frame = frames[i]
                // Drops the package, e.g. "a.b.Foo" becomes "Foo", giving output such as
                // "Foo.run:42 <- Bar.go:10".
                val shortClass = frame.className.substringAfterLast('.')
                append(shortClass)
                append('.')
                append(frame.methodName)
                append(':')
                append(frame.lineNumber)
                // The separator goes only between frames, never after the last one.
                if (i + 1 < end) {
                    append(" <- ")
                }
            }
        }
    }
}
