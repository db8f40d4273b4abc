package com.oplus.wallpaper.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is designed to help debug wallpaper API callers easily. It records what happens in the
 * wallpaper module to a separated file, so that the history record of a boot time can be analyzed
 * offline.
 * One boot time will be separated to many other files, which means the trace may exist in several files.
 * Each history record file max is limited to 512kb
 *
 * @hide
 */
final class TraceUtil {

    private static final boolean DEBUG_VERBOSE = false;

    private static final String TAG = "TraceUtil";

    protected static final String CACHE_DIR = "wallpaper_setter_cache";

    private static final String TRACE_FILE = "log_trace";

    private static final int MAX_TRACE_FILE_BYTE = 512 * 1024;

    private static final int MAX_TRACE_FILE_COUNT = 2;

    private static final String DIVIDE_STRING = "******************************";

    private Context mContext = null;

    private static volatile TraceUtil sInstance = null;

    private int mTraceStateCacheCount = 0;
    private StringBuilder mStateTrace = null;

    public enum TraceLevel {
        INFO, ERROR
    }

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss.SSS", Locale.US);

    private TraceUtil(Context context) {
        if (context == null) {
            throw new RuntimeException("TraceUtil, context is null!");
        }
        // The application context is kept so that the singleton does not hold on to a
        // shorter-lived context passed by the caller.
        mContext = context.getApplicationContext();
    }

    /**
     * Get the only one instance, creating it on first use.
     * @return The only one instance.
     */
    public static TraceUtil getInstance(Context context) {

        // Double-checked locking; sInstance is volatile so other threads see a fully built
        // instance.
        if (sInstance == null) {
            synchronized (TraceUtil.class) {
                if (sInstance == null) {
                    sInstance = new TraceUtil(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Keeps at most MAX_TRACE_FILE_COUNT trace files: the current one plus older ones numbered
     * from 1.
     */
    private void deleteLogsFileIfNecessary() {

        if (mContext == null) {
            Log.e(TAG, "deleteLogsFileIfNecessary. The mContext is null!");
            return;
        }

        File cacheDir = new File(mContext.getFilesDir(), CACHE_DIR);
        if (!cacheDir.exists()) {
            return;
        }
        File logFile = new File(cacheDir, TRACE_FILE);
        if (!logFile.exists()) {
            return;
        }

        // Rotation happens only once the current file has reached 512 KB before a write. A single
        // flushed batch can therefore push the file past that size.
        if (logFile.length() < MAX_TRACE_FILE_BYTE) {
            return;
        }

        // Walks from the highest index down. The oldest file is deleted first, so the rename of a
        // lower index never lands on an existing name. With a count of 2, log_trace1 is deleted
        // and log_trace becomes log_trace1.
        for (int i = MAX_TRACE_FILE_COUNT - 1; i >= 0; i--) {
            File file = null;
            if (i == 0) {
                file = new File(cacheDir, TRACE_FILE);
            } else {
                file = new File(cacheDir, TRACE_FILE + i);
            }

            if (file.exists()) {
                if (i == MAX_TRACE_FILE_COUNT - 1) {
                    if (!file.delete()) {
                        Log.w(TAG, "deleteLogsFileIfNecessary. Delete launcher state trace file fail!"
                                + " The file is " + file);
                    }
                } else {
                    if (!file.renameTo(new File(cacheDir, TRACE_FILE + (i + 1)))) {
                        Log.w(TAG, "deleteLogsFileIfNecessary. Rename launcher state trace file fail!"
                                + " The file is " + file);
                    }
                }
            } else {
                Log.d(TAG, "deleteLogsFileIfNecessary. The launcher state trace file is not exist."
                        + " The file is " + file);
            }
        }
    }

    /**
     * Maps a level to a one-letter label; an unmatched level yields an empty label.
     */
    private String getLabelForTraceLevel(TraceLevel level) {
        String tag = "";
        switch (level) {
            case INFO:
                tag = "I";
                break;
            case ERROR:
                tag = "E";
                break;

            default:
                break;
        }

        return tag;
    }

    private void writeLogsToFile() {

        if (mStateTrace == null) {
            Log.i(TAG, "writeLogsToFile. The mStateTrace is null!");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "writeLogsToFile. The mContext is null!");
            return;
        }

        OutputStreamWriter writer = null;
        FileOutputStream outStream = null;
        try {
            deleteLogsFileIfNecessary();

            File cacheDir = new File(mContext.getFilesDir(), CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File logFile = new File(cacheDir, TRACE_FILE);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opened in append mode, so each stopTrace adds to the current file until the next
            // rotation.
            outStream = new FileOutputStream(logFile, true);
            writer = new OutputStreamWriter(outStream
                    , Charset.forName("gbk"));
            writer.write(mStateTrace.toString());
            writer.flush();
            // The buffer is cleared only after a successful write. If the write throws, the
            // records stay buffered and are retried on the next stopTrace.
            mStateTrace = null;
            mTraceStateCacheCount = 0;
            Log.d(TAG, "writeLogsToFile success.");

        } catch (Exception e) {
            Log.e(TAG, "writeLogsToFile. e is " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Record an error calling information. It will combine calling function name and info level to
     * one string and record all the strings of one boot time to a file after calling {@link #stopTrace}
     * function. One boot time will be separated to many other files, which means the trace may exist in
     * several files. Each history record file max is limited to 512kb
     * @param tag The function information which callers call above API.
     * @param traceInfo The error logging information which callers consider it to be important.
     */
    public void logE(String tag, String traceInfo) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }

        // Each record is "MM-dd HH:mm:ss.SSS E tag: info" on its own line. Nothing reaches disk
        // until stopTrace.
        mStateTrace.append(mSimpleDateFormat.format(new Date()) + " "
                + getLabelForTraceLevel(TraceLevel.ERROR) + " " + tag + ": " + traceInfo + "\n");
    }

    /**
     * Record an information calling process. It will combine calling function name and info level to
     * one string and record all the strings of one boot time to a file after calling {@link #stopTrace}
     * function. One boot time will be separated to many other files, which means the trace may exist in
     * several files. Each history record file max is limited to 512kb
     * @param tag The function information which callers call above API.
     * @param traceInfo The information logging information which callers consider it to be important.
     */
    public void logI(String tag, String traceInfo) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }

        // Same layout as logE, with the label I.
        mStateTrace.append(mSimpleDateFormat.format(new Date()) + " "
                + getLabelForTraceLevel(TraceLevel.INFO) + " " + tag + ": " + traceInfo + "\n");
    }

    /**
     * Write all the recorded calling process information to the trace file immediately.
     */
    public void stopTrace() {

        Log.d(TAG, "stopTrace.");
        writeLogsToFile();
    }
}
