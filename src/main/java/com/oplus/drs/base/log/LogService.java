/*
 * Routes SDK log calls to Android's Log and, in the DRS channel, to a heytap-log Logger that can
 * store and upload them. The shared instance from getInstance needs init with a Context before the
 * heytap path works, and nothing is logged at all until setEnableLog(true). Every level method
 * funnels into logInternal, which picks the sinks per call using the shared flags checked by
 * isHLogEnabled. Upload and flush do nothing while that check fails. checkUploadLog adds a 24-hour
 * debounce on top of what uploadLog does.
 */
package com.oplus.drs.base.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.heytap.log.Logger;
import com.heytap.log.Settings;
import com.heytap.log.log.c_2;
import com.heytap.log.log.f_2;
import com.heytap.log.uploader.d_2;
import com.heytap.log.uploader.h_2;
import com.heytap.log.util.b_2;
import com.oplus.drs.base.ChannelMode;
import com.oplus.drs.base.DrsRuntime;
import com.oplus.drs.base.util.PrefUtil;

public class LogService implements ILogService {
    private static final String DRS_MDP_BUSINESS = "DRS";
    private static final String DRS_MDP_APP_KEY = "YOUR_APP_KEY";
    private static final String DRS_MDP_APP_SECRET = "YOUR_APP_SECRET";
    private static final String LOG_REASON = "log_record";
    private static final String TAG = "DRS-LOG";

    /**
     * Minimum gap between uploads started by checkUploadLog; uploadLog ignores it.
     */
    private static final long UPLOAD_DEBOUNCE_MS = 24 * 60 * 60 * 1000L;

    /**
     * Set once by the static initializer, shared by all instances and read on every log call
     * through isHLogEnabled.
     */
    private static boolean isSupportHLog = false;
    private volatile long lastUploadElapsedMs = -UPLOAD_DEBOUNCE_MS;

    static {
        // Any Throwable here, including a class-loading error when the library is absent, leaves
        // HLog support off instead of failing class initialization.
        try {
            Class.forName(Logger.class.getName());
            isSupportHLog = true;
        } catch (Throwable t) {
            isSupportHLog = false;
        }
    }


    /**
     * Lazily created singleton; the private constructor makes getInstance the only way to obtain
     * it.
     */
    private static ILogService logService;
    private Context mContext;
    /**
     * Stays null until init completes on the DRS channel with the library present; every path that
     * uses it checks isHLogEnabled first.
     */
    private Logger innerLog = null;
    private boolean logHasInit = false;

    /**
     * SDK日志开关
     */
    private boolean enableLog = false;

    /**
     * 是否允许上传日志（关闭时也不写入HLog）
     */
    private boolean enableUpload = true;

    private LogService() {
    }

    /**
     * Levels 1 to 5 map to verbose, debug, info, warning and error; a null message is logged as an
     * empty string and any other level falls back to debug.
     */
    private static void androidLog(int level, String key, String value) {
        value = value == null ? "" : value;
        switch (level) {
            case 1:
                Log.v(key, value);
                break;
            case 2:
                Log.d(key, value);
                break;
            case 3:
                Log.i(key, value);
                break;
            case 4:
                Log.w(key, value);
                break;
            case 5:
                Log.e(key, value);
                break;
            default:
                Log.d(key, value);
                break;
        }
    }

    public static ILogService getInstance() {
        if (logService == null) {
            synchronized (LogService.class) {
                if (logService == null) {
                    logService = new LogService();
                }
            }
        }
        return logService;
    }

    private boolean isDrsChannel() {
        return DrsRuntime.channelMode() == ChannelMode.DRS;
    }

    /**
     * All six conditions must hold: logging on, upload allowed, library present, init done, logger
     * built and DRS channel. For example, setEnableUpload(false) alone stops every HLog write,
     * flush and upload while Android logging continues.
     */
    private boolean isHLogEnabled() {
        return enableLog && enableUpload && isSupportHLog && logHasInit && innerLog != null && isDrsChannel();
    }

    /**
     * Outside the DRS channel the Android log is always written. Inside it, important messages
     * always go to Android. Other messages go there only when HLog is unavailable, so with HLog
     * active an unimportant message reaches HLog alone. The single-argument level methods pass
     * important as true.
     */
    private void logInternal(int level, String tag, String msg, boolean important) {
        if (!enableLog) {
            return;
        }
        if (!isDrsChannel()) {
            androidLog(level, tag, msg);
        } else {
            if (!important) {
                if (!isHLogEnabled()) {
                    androidLog(level, tag, msg);
                }
            } else {
                androidLog(level, tag, msg);
            }
        }
        // Reached by every enabled call, so an important message on an active DRS setup is written
        // to both sinks.
        if (!isHLogEnabled()) {
            return;
        }
        // Levels 1 to 5 run the same writer sequence with the level given as int and as byte; any
        // other level is shown on Android only.
        switch (level) {
            case 1: {
                c_2 logWriter = innerLog.g();
                logWriter.b(1, tag, msg, important);
                f_2 writerState = logWriter.a;
                if (writerState != null && writerState.a()) {
                    logWriter.a((byte) 1, tag, msg, important);
                }
                break;
            }
            case 2: {
                c_2 logWriter = innerLog.g();
                logWriter.b(2, tag, msg, important);
                f_2 writerState = logWriter.a;
                if (writerState != null && writerState.a()) {
                    logWriter.a((byte) 2, tag, msg, important);
                }
                break;
            }
            case 3: {
                c_2 logWriter = innerLog.g();
                logWriter.b(3, tag, msg, important);
                f_2 writerState = logWriter.a;
                if (writerState != null && writerState.a()) {
                    logWriter.a((byte) 3, tag, msg, important);
                }
                break;
            }
            case 4: {
                c_2 logWriter = innerLog.g();
                logWriter.b(4, tag, msg, important);
                f_2 writerState = logWriter.a;
                if (writerState != null && writerState.a()) {
                    logWriter.a((byte) 4, tag, msg, important);
                }
                break;
            }
            case 5: {
                c_2 logWriter = innerLog.g();
                logWriter.b(5, tag, msg, important);
                f_2 writerState = logWriter.a;
                if (writerState != null && writerState.a()) {
                    logWriter.a((byte) 5, tag, msg, important);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void checkUploadLog() {
        if (!isHLogEnabled()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long last = lastUploadElapsedMs;
        // Debounce on elapsed realtime, so clock changes have no effect. The window is 86,400,000
        // ms (24 h). The initial last value of minus one window lets the first call upload at
        // once.
        if (now - last < UPLOAD_DEBOUNCE_MS) {
            return;
        }
        // The timestamp is stored before the upload starts, so a failed upload still blocks
        // another automatic attempt for the next 24 hours.
        lastUploadElapsedMs = now;
        // The callbacks only report the outcome to Android's log under the DRS-LOG tag; nothing
        // else is kept.
        h_2.c_2 listener = new h_2.c_2() {
            @Override
            public void onReporterFailed(String message, h_2.b_2 cause) {
                Log.e(TAG, "hlog upload failed: " + message);
            }

            @Override
            public void onReporterSuccess(d_2 result) {
                Log.i(TAG, "hlog upload success");
            }
        };
        innerLog.n(listener);
    }

    @Override
    public void d(String key, String value) {
        logInternal(2, key, value, true);
    }

    @Override
    public void e(String key, String value) {
        logInternal(5, key, value, true);
    }

    @Override
    public void flush(boolean sync) {
        // Does nothing while HLog is inactive; sync is passed straight to the logger.
        if (!isHLogEnabled()) {
            return;
        }
        innerLog.f(sync);
    }

    @Override
    public void i(String key, String value) {
        logInternal(3, key, value, true);
    }

    @Override
    public void init(Context context) {
        // A completed init is never repeated. An early return for a null context, a non-DRS
        // channel or a missing library leaves logHasInit false, so a later call can still
        // initialize.
        if (logHasInit) {
            return;
        }
        if (context == null) {
            return;
        }
        // Keeps the application context rather than the caller's, and stores it even when the HLog
        // setup below is skipped.
        this.mContext = context.getApplicationContext();

        if (!isDrsChannel()) {
            Log.i(TAG, "skip HLog init (ChannelMode=STANDALONE)");
            return;
        }
        if (!isSupportHLog) {
            Log.i(TAG, "skip HLog init (heytap-log not present)");
            return;
        }
        Log.i(TAG, "init HLog (ChannelMode=DRS)");

        Settings.ICustomIDProvider customIDProvider = new Settings.ICustomIDProvider() {
            @Override
            public String getCustomID() {
                return "";
            }


        };
        // GUID is reported as null; DUID and OUID are read from preferences through the runtime's
        // storage context each time the logger asks.
        Settings.IOpenIdProvider iOpenIdProvider = new Settings.IOpenIdProvider() {
            @Override
            public String getGuid() {
                return null;
            }

            @Override
            public String getDuid() {
                return PrefUtil.getDUID(DrsRuntime.storageContext());
            }

            @Override
            public String getOuid() {
                return PrefUtil.getOUID(DrsRuntime.storageContext());
            }
        };
        // 绑定应用Context
        Settings.Builder builder = new Settings.Builder();
        // The builder's settings object is filled in field by field before builder.a() produces
        // the final Settings.
        builder.a = new Settings();
        b_2.o(mContext);
        b_2.g = mContext;
        builder.a.a = mContext;
        if (mContext != null) {
            b_2.o(mContext);
        }
        // 业务标识、鉴权及ID提供者
        Settings config = builder.a;
        config.m = DRS_MDP_BUSINESS;
        config.n = DRS_MDP_APP_KEY;
        config.o_2 = DRS_MDP_APP_SECRET;
        config.g = customIDProvider;
        config.f = iOpenIdProvider;
        config.k = 1;
        config.j = 1;
        builder.b(7);
        builder.a.s = true;
        Settings settings = builder.a();
        innerLog = new Logger();
        innerLog.i(settings);
        // Set last, so isHLogEnabled stays false unless the logger was created and given its
        // settings without throwing.
        logHasInit = true;


    }


    @Override
    public boolean isSupportHLog() {
        // Evaluated per call, so it reports false outside the DRS channel even when the library is
        // present; unlike isHLogEnabled it ignores the enable flags and init state.
        return isSupportHLog && isDrsChannel();
    }

    @Override
    public void setEnableLog(boolean enable) {
        // Master switch read first in logInternal; while false, nothing reaches Android's log or
        // HLog.
        enableLog = enable;
    }

    @Override
    public void setEnableUpload(boolean enable) {
        // Turning this off also stops HLog writes, flushes and uploads, because isHLogEnabled
        // requires it.
        enableUpload = enable;
    }


    @Override
    public void uploadLog() {
        // Uploads on every call with no debounce and leaves lastUploadElapsedMs unchanged, so it
        // does not delay the next checkUploadLog.
        if (!isHLogEnabled()) {
            return;
        }
        h_2.c_2 listener = new h_2.c_2() {
            @Override
            public void onReporterFailed(String message, h_2.b_2 cause) {
                Log.e(TAG, "hlog upload failed: " + message);
            }

            @Override
            public void onReporterSuccess(d_2 result) {
                Log.i(TAG, "hlog upload success");
            }
        };
        innerLog.n(listener);
    }

    @Override
    public void v(String key, String value) {
        logInternal(1, key, value, true);
    }

    @Override
    public void w(String key, String value) {
        logInternal(4, key, value, true);
    }

    @Override
    public void d(String key, String value, boolean important) {
        // Passing important as false on the DRS channel with HLog active keeps the message out of
        // Android's log.
        logInternal(2, key, value, important);
    }

    @Override
    public void e(String key, String value, boolean important) {
        logInternal(5, key, value, important);
    }

    @Override
    public void i(String key, String value, boolean important) {
        logInternal(3, key, value, important);

    }

    @Override
    public void v(String key, String value, boolean important) {
        logInternal(1, key, value, important);
    }

    @Override
    public void w(String key, String value, boolean important) {
        logInternal(4, key, value, important);
    }
}
