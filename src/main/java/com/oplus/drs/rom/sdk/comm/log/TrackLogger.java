/*
 * Routes tagged log messages at five levels either to an optional hook or to android.util.Log.
 * Verbose and debug calls are dropped unless logging is enabled, while info, warn and error calls
 * always go on. Each call first offers the raw message and arguments to the hook. Only when no
 * hook is set, the hook returns false or the hook throws is the message formatted and written to
 * Log.
 */
package com.oplus.drs.rom.sdk.comm.log;

import android.util.Log;

import java.util.Locale;

public final class TrackLogger {
    private static volatile boolean sEnableLog = false;
    private static volatile ILogHook sHook = null;

    /**
     * Either setter sets this flag, so a later initIfUninitialized call no longer changes the
     * enable flag; calling only setLogHook counts as well.
     */
    private static volatile boolean sHasExplicitConfig = false;

    private TrackLogger() {

    }

    /**
     * 未显式配置时，使用传入的默认值
     */
    public static void initIfUninitialized(boolean enableLogDefault) {
        if (sHasExplicitConfig) {
            return;
        }
        sEnableLog = enableLogDefault;
    }

    public enum Level {
        V, D, I, W, E
    }

    public static void setEnableLog(boolean enable) {
        sHasExplicitConfig = true;
        sEnableLog = enable;
    }

    public static void setLogHook(ILogHook hook) {
        sHasExplicitConfig = true;
        sHook = hook;
    }

    public static void v(String tag, String msg, Object... args) {
        v(tag, msg, null, args);
    }

    public static void d(String tag, String msg, Object... args) {
        d(tag, msg, null, args);
    }

    public static void i(String tag, String msg, Object... args) {
        i(tag, msg, null, args);
    }

    public static void w(String tag, String msg, Object... args) {
        w(tag, msg, null, args);
    }

    public static void e(String tag, String msg, Object... args) {
        e(tag, msg, null, args);
    }

    public static void v(String tag, String msg, Throwable tr,
                         Object... args) {
        // Only the V and D levels check this flag; the I, W and E methods below log whatever its
        // value.
        if (!sEnableLog) {
            return;
        }
        if (consumeByHook(Level.V, tag, msg, tr, args)) {
            return;
        }
        Log.v(tag, fmt(msg, args), tr);
    }

    public static void d(String tag, String msg, Throwable tr,
                         Object... args) {
        if (!sEnableLog) {
            return;
        }
        if (consumeByHook(Level.D, tag, msg, tr, args)) {
            return;
        }
        Log.d(tag, fmt(msg, args), tr);
    }

    public static void i(String tag, String msg, Throwable tr,
                         Object... args) {
        if (consumeByHook(Level.I, tag, msg, tr, args)) {
            return;
        }
        Log.i(tag, fmt(msg, args), tr);
    }

    public static void w(String tag, String msg, Throwable tr,
                         Object... args) {
        if (consumeByHook(Level.W, tag, msg, tr, args)) {
            return;
        }
        Log.w(tag, fmt(msg, args), tr);
    }

    public static void e(String tag, String msg, Throwable tr,
                         Object... args) {
        if (consumeByHook(Level.E, tag, msg, tr, args)) {
            return;
        }
        Log.e(tag, fmt(msg, args), tr);
    }

    /**
     * Returns true only when the hook reports it handled the message; the hook gets the
     * unformatted msg and args, not the fmt result.
     */
    private static boolean consumeByHook(Level lv, String tag, String msg,
                                         Throwable tr, Object[] args) {
        // Read once into a local, so a concurrent setLogHook cannot make the null check and the
        // call below see different hooks.
        ILogHook h = sHook;
        if (h == null) {
            return false;
        }
        try {
            switch (lv) {
                case V:
                    return h.v(tag, msg, tr, args);
                case D:
                    return h.d(tag, msg, tr, args);
                case I:
                    return h.i(tag, msg, tr, args);
                case W:
                    return h.w(tag, msg, tr, args);
                case E:
                    return h.e(tag, msg, tr, args);
                default:
                    return false;
            }
        } catch (Throwable ignore) {
            // 任何异常都不影响系统日志
            return false;
        }
    }

    /**
     * For example, fmt("n=%d", [3]) gives "n=3", while fmt("100%", []) keeps "100%" because empty
     * args skip formatting, and fmt("%d", ["x"]) fails and returns "%d". Locale.US keeps number
     * formatting the same whatever the device locale.
     */
    private static String fmt(String msg, Object[] args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (Throwable ignore) {
            // 格式错误时返回原始消息
            return msg;
        }
    }
}
