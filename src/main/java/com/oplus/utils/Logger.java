package com.oplus.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Log wrapper that only prints when debug logging is enabled
 */
public class Logger {
    /**
     * Read once from the system property at class load, then changed by setDebug or by the
     * settings observer. It is not volatile, so a change from another thread may be seen late.
     */
    private static boolean sDEBUG = getDebugMode();
    /**
     * Guards init so the observer is registered at most once per process.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);
    private static volatile Logger sInstance;

    private Logger() {

    }

    /**
     *  D copy
     * @param tag heading of summary
     * @param format format of message
     * @param args args of message
     */
    public static void d(String tag, @NonNull String format, @NonNull Object... args) {
        if (sDEBUG) {
            Log.d(tag, formatMessage(format, args));
        }
    }

    /**
     *  E copy
     * @param tag heading of summary
     * @param format format of message
     * @param args args of message
     */
    public static void e(String tag, @NonNull String format, @NonNull Object... args) {
        if (sDEBUG) {
            Log.e(tag, formatMessage(format, args));
        }
    }

    /**
     * A null format gives an empty string. Formatting is skipped when there are no args, so a
     * literal '%' in the message cannot throw then.
     */
    private static String formatMessage(String format, @NonNull Object[] args) {
        if (format == null) {
            return "";
        }
        return args.length > 0 ? String.format(format,  args) : format;
    }

    private static boolean getDebugMode() {
        return SystemProperties.getBoolean("persist.sys.assert.panic", false);
    }

    /**
     * @return Logger
     */
    public static Logger getInstance() {
        if (sInstance == null) {
            synchronized (Logger.class) {
                if (sInstance == null) {
                    sInstance = new Logger();
                }
            }
        }
        return sInstance;
    }

    /**
     *  I copy
     * @param tag heading of summary
     * @param format format of message
     * @param args args of message
     */
    public static void i(String tag, @NonNull String format, @NonNull Object... args) {
        if (sDEBUG) {
            Log.i(tag, formatMessage(format, args));
        }
    }

    public static boolean isDebug() {
        return sDEBUG;
    }

    /**
     * setDebug
     * @param debug true when in debug
     */
    public static void setDebug(boolean debug) {
        sDEBUG = debug;
    }

    /**
     * V copy
     * @param tag heading of summary
     * @param format format of message
     * @param args args of message
     */
    public static void v(String tag, @NonNull String format, @NonNull Object... args) {
        if (sDEBUG) {
            Log.v(tag, formatMessage(format, args));
        }
    }

    /**
     *  W copy
     * @param tag heading of summary
     * @param format format of message
     * @param args args of message
     */
    public static void w(String tag, @NonNull String format, @NonNull Object... args) {
        if (sDEBUG) {
            Log.w(tag, formatMessage(format, args));
        }
    }

    /**
     * init
     * @param context context
     */
    public void init(Context context) {
        // The flag is set before the context checks, so a first call with a null context still
        // blocks every later call from registering.
        if (sInitialized.getAndSet(true)) {
            return;
        }
        if (context == null || context.getContentResolver() == null) {
            return;
        }
        Uri uri = Settings.System.getUriFor("log_switch_type");
        // Any change to this setting re-reads the system property; the setting's own value is
        // never read.
        context.getContentResolver().registerContentObserver(uri, false, new LoggerObserver());
    }

    /**
     * LoggerObserver
     */
    public static class LoggerObserver extends ContentObserver {
        /**
         * onChange
         * @param selfChange whether the change was made by this observer
         * @param uri the uri of observer
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Written from the observer's callback thread; sDEBUG is a plain field with no
            // locking.
            sDEBUG = Logger.getDebugMode();
        }

        private LoggerObserver() {
            // A null handler means onChange is not posted to any particular looper.
            super(null);
        }
    }
}
