/*
 * Writes app log lines to files from one background handler thread, so callers on any thread only
 * format a line and post a message. The e/w/d/i entry points echo to Logcat under their own
 * conditions, then print and its siblings build a "timestamp pid-tid tag message" line and queue
 * it as a LogMsg. LogWriterCallback picks the destination file, keeps one writer open until five
 * seconds pass without writes, and prunes old files. setDir must run before anything is written,
 * because the worker ignores every write, flush and copy message while the log directory is null.
 * The same thread also copies files into "other/", dumps the log directory to a descriptor, and
 * closes the separate dump-file writer.
 */
package com.android.common.debug;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.VisibleForTesting;

import com.android.internal.util.FastPrintWriter;
import com.android.launcher.backup.util.RestoreLogHelper;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logger util to print the logs in separate thread.
 */
public final class OplusFileLog {
    private static final String TAG = "OplusFileLog";

    /**
     * Compile-time switch; setDir and every print method return early when it is false.
     */
    private static final boolean ENABLED = true;
    /**
     * File name of the permanent log under other/; the writer deletes it before reopening once it
     * grows past MAX_FILE_LENGTH_LOG_PERMANENT bytes.
     */
    private static final String FILE_LOG_PERMANENT = "log-permanent";
    /**
     * Prefix of dump files; deleteOldFiles skips names containing it and deleteLauncherDumps
     * counts only those.
     */
    private static final String FILE_LAUNCHER_DUMP_PREFIX = "launcher_dump_";

    /**
     * Worker handler; volatile so the unlocked null check in getHandler sees a handler published
     * by another thread, while creation and replacement happen under the DATE_FORMAT_FOR_FILE
     * lock.
     */
    private static volatile Handler sHandler = null;
    /**
     * Open dump-file writer shared between getDumpPrintWriter and the worker, which flushes and
     * nulls it on MSG_FLUSH_DUMP so the next request opens a fresh timestamped file.
     */
    private static volatile PrintWriter mDumpWriter = null;

    /**
     * Root for all log files; while it is null the worker ignores its messages, and
     * deleteLauncherDumps and dumpFiles do nothing.
     */
    private static File sLogsDirectory = null;

    /**
     * Names the default log file, one per calendar day; the same object is the lock for handler
     * and dump-writer setup.
     */
    private static final DateTimeFormatter DATE_FORMAT_FOR_FILE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Timestamp in dump and temporary-log file names, down to milliseconds so files opened within
     * the same second still get different names.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT_FOR_FILE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss.SSS");
    /**
     * Timestamp at the start of every log line, with six fractional-second digits.
     */
    public static final DateTimeFormatter DATE_TIME_FORMAT_FOR_CONTENT =
            DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSSSSS");

    private static final String LOG_DIR_OTHER = "other";
    /**
     * Number of dump files kept when getDumpPrintWriter prunes.
     */
    private static final int MAX_FILE_SIZE_20 = 20;


    /**
     * Current temporary log target; each print stores this reference in its LogMsg, so a message
     * queued before setTemporaryDir swaps it still goes to the file that was in effect when it was
     * printed.
     */
    private static FileLogHelper.FileLogInfo sTemporaryFileLogInfo;

    private static final String SOURCE_SHARED_PREFERENCE_PATH =
            "/data/user_de/0/com.android.launcher/shared_prefs";
    private static final String LOG_DIR_OTHER_SHARED_PREFERENCE = "sharedPreference";
    /**
     * Default number of files kept per directory when the writer creates a new daily file.
     */
    private static final int MAX_FILE_SIZE_5 = 5;
    /**
     * Line layout: timestamp, pid-tid, tag and message, separated by single spaces.
     */
    public static final String LOG_CONSTANT_S = "%s %s %s %s";
    public static final String LOG_SPLIT = "-";

    /**
     * Delay in milliseconds before dumpSharedPreference copies run.
     */
    private static final long DELAY_COPY_SP_XML = 30000;

    /**
     * log-permanent 文件的最大长度，超过则删除重建。
     */
    private static final int MAX_FILE_LENGTH_LOG_PERMANENT = 12288;

    /**
     * Sets the directory for saving the log files.
     */
    public static void setDir(File baseDir) {
        if (!ENABLED) {
            return;
        }

        // A changed root quits the worker thread, so no writer opened for a path under the old
        // root keeps being used; the next getHandler starts a new thread. Quitting the looper also
        // drops messages still queued on it.
        if (!baseDir.equals(sLogsDirectory)) {
            // To make sure not write to old file, re-init handler.
            synchronized (DATE_FORMAT_FOR_FILE) {
                resetHandler();
            }
        }
        sLogsDirectory = baseDir;
    }

    /**
     * Writes the given message to the log file.
     */
    public static void print(String tag, String msg) {
        print(tag, msg, null);
    }

    /**
     * Writes the given message to the log file.
     *
     * @param tag tag
     * @param msg msg
     * @param exp exp
     */
    public static void print(String tag, String msg, Throwable exp) {
        if (!ENABLED) {
            return;
        }
        // The timestamp is taken on the caller's thread, so each line carries the time of the call
        // rather than the time of the write.
        String ts = LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT);
        // For tag "A" and msg "hi" in process 100, thread 105, this gives "<MM-dd HH:mm:ss.SSSSSS>
        // 100-105 A hi".
        String printInfo = String.format(LOG_CONSTANT_S, ts,
                Process.myPid() + LOG_SPLIT + Process.myTid(),
                tag, msg);
        // The stack trace follows on new lines inside the same message, so the worker writes it
        // with one println.
        if (exp != null) {
            printInfo += "\n" + Log.getStackTraceString(exp);
        }
        LogMsg msgObj = new LogMsg(printInfo);
        // Null sends the line to the daily file; otherwise it goes to the temporary file set by
        // setTemporaryDir.
        msgObj.fileLogInfo = sTemporaryFileLogInfo;
        Message.obtain(getHandler(), LogWriterCallback.MSG_WRITE, msgObj).sendToTarget();

        // Read into a local so the null check and the isBRFileLog call see the same object even if
        // setTemporaryDir runs concurrently.
        FileLogHelper.FileLogInfo temporaryFileLogInfo = sTemporaryFileLogInfo;
        if (temporaryFileLogInfo != null && temporaryFileLogInfo.isBRFileLog()) {
            RestoreLogHelper.filterRestoreLog(tag, msg, printInfo);
        }
    }

    /**
     * Writes the given error message to the log file.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        print(tag, msg);
    }

    /**
     * Writes the given error message to the log file.
     *
     * @param tag tag
     * @param msg msg
     * @param exp exp
     */
    public static void e(String tag, String msg, Exception exp) {
        Log.e(tag, msg, exp);
        print(tag, msg, exp);
    }

    /**
     * Writes the given error message to the log file.
     *
     * @param tag tag
     * @param msg msg
     * @param exp exp
     */
    public static void e(String tag, String msg, Throwable exp) {
        Log.e(tag, msg, exp);
        print(tag, msg, exp);
    }

    /**
     * Writes the given warning message to the log file.
     */
    public static void w(String tag, String msg, Throwable exp) {
        Log.w(tag, msg, exp);
        print(tag, msg, exp);
    }

    /**
     * Writes the given debug message to the log file.
     */
    public static void d(String tag, String msg) {
        // Logcat output depends on LogUtils.isLogOpen, but the line is written to file either way.
        if (LogUtils.isLogOpen()) {
            Log.d(tag, msg);
        }
        print(tag, msg);
    }

    /**
     * Writes the given debug message to the permanent log file.
     */
    public static void dForever(String tag, String msg) {
        // Same Logcat gating as d, but the file line goes to other/log-permanent instead of the
        // daily or temporary file.
        if (LogUtils.isLogOpen()) {
            Log.d(tag, msg);
        }
        printForEver(tag, msg);
    }

    /**
     * Writes the given debug message to the given file under "other/", overwriting it.
     */
    public static void dRealtime(String tag, String fileNameSaved, String msg) {
        // Unlike the other entry points, the target file is truncated rather than appended when
        // the worker opens it.
        if (LogUtils.isLogOpen()) {
            Log.d(tag, msg);
        }
        printRealtime(tag, fileNameSaved, msg);
    }

    /**
     * Writes the given debug message to the log file.
     */
    public static void i(String tag, String msg) {
        // Info lines also reach Logcat when LogUtils.isAlwayson holds, not only when logging is
        // open.
        if (LogUtils.isLogOpen() || LogUtils.isAlwayson()) {
            Log.i(tag, msg);
        }
        print(tag, msg);
    }

    /**
     * Writes the given debug message to the log file. Only use for dbTracker.
     */
    public static void iDbTracker(String tag, String msg) {
        if (LogUtils.isLogOpen() || LogUtils.isAlwayson()) {
            Log.i(tag, msg);
        }
        // Logcat gating matches i; the file line goes through printDbTracker, which takes no
        // Throwable.
        printDbTracker(tag, msg);
    }

    /**
     * Writes the given debug message to the log file.
     *
     * @param tag tag
     * @param msg msg
     * @param exp exp
     */
    public static void d(String tag, String msg, Exception exp) {
        if (LogUtils.isLogOpen()) {
            Log.d(tag, msg, exp);
        }
        print(tag, msg, exp);
    }

    /**
     * Writes the given debug message to the log file.
     *
     * @param tag tag
     * @param msg msg
     * @param exp exp
     */
    public static void d(String tag, String msg, Throwable exp) {
        if (LogUtils.isLogOpen()) {
            Log.d(tag, msg, exp);
        }
        print(tag, msg, exp);
    }

    /**
     * Dumps the file content for debugging.
     */
    public static boolean flushAll(FileDescriptor fd) throws InterruptedException {
        // The worker counts the latch down after dumping every file in the log root to fd; the 2 s
        // wait bounds how long the caller blocks, and the result reports whether the dump finished
        // in time. With a null root the worker ignores the message, so this returns false after
        // the timeout.
        CountDownLatch latch = new CountDownLatch(1);
        Message.obtain(getHandler(), LogWriterCallback.MSG_FLUSH, Pair.create(fd, latch)).sendToTarget();
        latch.await(2, TimeUnit.SECONDS);
        return latch.getCount() == 0;
    }

    /**
     * Queued behind any pending writes; the worker flushes and closes the shared dump writer, so
     * the next getDumpPrintWriter call starts a new file.
     */
    public static void flushDump() {
        Message.obtain(getHandler(), LogWriterCallback.MSG_FLUSH_DUMP, null).sendToTarget();
    }

    @MainThread
    public static PrintWriter getDumpPrintWriter() {
        // Double-checked creation: the unlocked read of the volatile field is the fast path, and
        // the second check under the lock keeps two callers from opening two files.
        if (mDumpWriter == null) {
            synchronized (DATE_FORMAT_FOR_FILE) {
                if (mDumpWriter == null) {
                    try {
                        // The millisecond timestamp gives each dump its own file, named
                        // launcher_dump_ followed by the yyyy-MM-dd_HH-mm-ss.SSS pattern.
                        String fileName = FILE_LAUNCHER_DUMP_PREFIX
                                + LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_FILE);
                        File file = new File(sLogsDirectory, fileName);
                        // An existing file with the same name is removed, so the new dump does not
                        // append to an older one.
                        if (file.exists()) {
                            file.delete();
                        }
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                            // Pruning runs only after a file is created and counts the new file
                            // too, so at most MAX_FILE_SIZE_20 dumps stay in the log root.
                            deleteLauncherDumps(MAX_FILE_SIZE_20);
                        }
                        if (file.exists()) {
                            // Append mode changes nothing here because the file was just created
                            // empty; the header line marks the start of this dump.
                            mDumpWriter = new PrintWriter(new OutputStreamWriter(
                                    new FileOutputStream(file, true), StandardCharsets.UTF_8));
                            mDumpWriter.println("\t---" + "dumpsys_activity_top:"
                                    + LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT)
                                    + "---");
                            mDumpWriter.flush();
                        } else {
                            Log.e(TAG, "getDumpPrintWriter failed, dump file not exit "
                                    + file.getPath());
                        }
                    } catch (Exception e) {
                        // Any failure leaves mDumpWriter null, so the caller receives null and the
                        // next call tries again.
                        Log.e(TAG, "getDumpPrintWriter error: " + e);
                    }
                }
            }
        }
        return mDumpWriter;
    }

    @VisibleForTesting
    public static Handler getHandler() {
        // Synchronize on DATE_FORMAT_FOR_FILE to ensure that handler is not being
        // released while it is being initialized.
        if (sHandler == null) {
            synchronized (DATE_FORMAT_FOR_FILE) {
                // initHandler checks for null again, so two threads racing past the unlocked check
                // still create only one worker.
                initHandler();
            }
        } else if (sHandler.getLooper() == Looper.getMainLooper()) {
            // Synchronize on DATE_FORMAT_FOR_FILE to ensure that handler is not being
            // released while it is being initialized.
            synchronized (DATE_FORMAT_FOR_FILE) {
                // A handler bound to the main looper is replaced by one on a dedicated logger
                // thread.
                resetHandler();
                initHandler();
            }
        }
        return sHandler;
    }

    private static void initHandler() {
        if (sHandler == null) {
            // LogWriterCallback handles every message on this new looper's thread, so its writer
            // state is used by that one thread.
            Looper looper = Executors.createAndStartNewLooper("file-logger");
            Looper mainLooper = Looper.getMainLooper();
            Log.d(TAG, "new thread:" + looper.getThread().getId()
                    + "," + looper.getThread().getName()
                    + ", main thread:" + mainLooper.getThread().getId());
            sHandler = new Handler(looper, new LogWriterCallback());
        }
    }

    private static void resetHandler() {
        if (sHandler != null) {
            Thread oldThread = sHandler.getLooper().getThread();
            Log.d(TAG, "quit thread:" + oldThread.getId()
                    + "," + oldThread.getName() + ", caller:" + Debug.getCallers(5));
            ((HandlerThread) oldThread).quit();
            // Clearing the field makes the next getHandler call start a fresh thread; messages
            // still queued on the quit looper are dropped.
            sHandler = null;
        }
    }

    public static void setTemporaryDir(FileLogHelper.FileLogInfo fileLogInfo) {
        // A null info or an empty directory name stops temporary logging, so later prints go back
        // to the daily file.
        if (fileLogInfo == null || TextUtils.isEmpty(fileLogInfo.getFileDir())) {
            sTemporaryFileLogInfo = null;
            d(TAG, "stopTemporaryLogTracing");
        } else {
            // Choosing the directory already in use keeps the current file instead of starting a
            // new timestamped one.
            if (sTemporaryFileLogInfo != null && TextUtils.equals(
                    fileLogInfo.getFileDir(),
                    sTemporaryFileLogInfo.getFileDir())) {
                return;
            }
            sTemporaryFileLogInfo = fileLogInfo;
            // The file path is built once here, e.g. directory "x" gives <log root>/x/<timestamp>,
            // so every line until the next change lands in one file.
            String ts = LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_FILE);
            sTemporaryFileLogInfo.setFilePath(
                    sLogsDirectory + File.separator + fileLogInfo.getFileDir()
                            + File.separator + ts);
            // Logged after the switch, so this line itself goes into the new temporary file, while
            // the stop message above goes to the daily file.
            d(TAG, "startTemporaryLogTracing " + "fileDir:" + fileLogInfo.getFileDir());
        }
    }

    public static boolean isTemporaryLogging() {
        // True only after setTemporaryDir has set a path; an info whose file path is empty counts
        // as not logging.
        return sTemporaryFileLogInfo != null
                && !TextUtils.isEmpty(sTemporaryFileLogInfo.getFilePath());
    }

    public static String getTemporaryDir() {
        if (sTemporaryFileLogInfo != null) {
            return sTemporaryFileLogInfo.getFileDir();
        }
        return null;
    }

    /**
     * Appends to the permanent log file under "other/".
     */
    private static void printForEver(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        String ts = LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT);
        String printInfo = String.format(LOG_CONSTANT_S, ts,
                Process.myPid() + LOG_SPLIT + Process.myTid(),
                tag, msg);

        LogMsg msgObj = new LogMsg(printInfo);
        // A fixed target path takes precedence over the temporary file in the worker and switches
        // off count-based pruning; the size cap for log-permanent applies instead.
        msgObj.targetFilePath = sLogsDirectory + File.separator + LOG_DIR_OTHER + File.separator
                + FILE_LOG_PERMANENT;
        Message.obtain(getHandler(), LogWriterCallback.MSG_WRITE, msgObj).sendToTarget();
    }

    /**
     * Write and dump in real time.
     */
    private static void printRealtime(String tag, String fileNameSaved, String msg) {
        if (!ENABLED) {
            return;
        }
        String ts = LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT);
        String printInfo = String.format(LOG_CONSTANT_S, ts,
                Process.myPid() + LOG_SPLIT + Process.myTid(),
                tag, msg);

        LogMsg msgObj = new LogMsg(printInfo);
        // fileNameSaved may contain subdirectories, which the worker creates before opening the
        // file.
        msgObj.targetFilePath = sLogsDirectory + File.separator + LOG_DIR_OTHER + File.separator
                + fileNameSaved;
        // Truncation happens when the worker opens the writer; lines that arrive while that writer
        // is still open are added after it, because it is reopened only when the path changes or
        // after the close delay.
        msgObj.append = false;
        Message.obtain(getHandler(), LogWriterCallback.MSG_WRITE, msgObj).sendToTarget();
    }

    private static void printDbTracker(String tag, String msg) {
        if (!ENABLED) {
            return;
        }
        String ts = LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT);
        String printInfo = String.format(LOG_CONSTANT_S, ts,
                Process.myPid() + LOG_SPLIT + Process.myTid(),
                tag, msg);

        LogMsg msgObj = new LogMsg(printInfo);
        // Uses the temporary target like print, but skips the restore-log filter.
        msgObj.fileLogInfo = sTemporaryFileLogInfo;
        Message.obtain(getHandler(), LogWriterCallback.MSG_WRITE, msgObj).sendToTarget();
    }

    /**
     * Payload of MSG_COPY_FILE: a source path and a target name relative to other/, which may
     * include a subdirectory.
     */
    public static class CopyFileMsg {
        public String filePath;
        public String targetFileName;
    }


    /**
     * Payload of MSG_WRITE; the worker picks the file from targetFilePath first, then from
     * fileLogInfo's path, then falls back to the daily file.
     */
    public static class LogMsg {
        public String printInfo;
        public FileLogHelper.FileLogInfo fileLogInfo;
        /**
         * 指向固定文件，不区分日期
         */
        public String targetFilePath;
        /**
         * Only printRealtime sets this to false; it takes effect only when the worker opens a new
         * writer.
         */
        public boolean append = true;

        public LogMsg(String printInfo) {
            this.printInfo = printInfo;
        }
    }

    /**
     * Orders files newest first by modification time, so the pruning loops keep the leading
     * entries and delete the tail.
     */
    public static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Log message writer using a single worker thread which open/closes the log files based on the
     * message. This makes sure that we do not unnecessarily hold files open when not in use.
     */
    public static class LogWriterCallback implements Handler.Callback {

        private static final int MSG_WRITE = 1;
        private static final int MSG_CLOSE = 2;
        private static final int MSG_FLUSH = 3;
        /**
         * The writer closes 5 s after the most recent write, because each write cancels and
         * re-posts the pending MSG_CLOSE.
         */
        private static final long CLOSE_DELAY = 5000;

        private static final int MSG_COPY_FILE = 4;
        private static final int MSG_FLUSH_DUMP = 5;

        /**
         * Path of the file mCurrentWriter writes to, compared on every write to decide whether the
         * writer can be reused; only the worker thread touches these two fields.
         */
        private String mCurrentFilePath = null;
        private PrintWriter mCurrentWriter = null;

        private LogWriterCallback() {
        }

        private static void closeDumpWriter() {
            // Reads mDumpWriter directly, so no new dump file is opened here.
            IOUtils.closeSilently(mDumpWriter);
            mDumpWriter = null;
        }

        private void closeWriter() {
            IOUtils.closeSilently(mCurrentWriter);
            mCurrentWriter = null;
        }

        @Override
        public boolean handleMessage(Message message) {
            // Every message, including flush and copy requests, is ignored while no root is set.
            if (sLogsDirectory == null) {
                return true;
            }
            String filePath;
            LogMsg msgObj;
            File file;
            // Default keep-count for daily files in the root; fixed-path and temporary targets
            // override it below.
            int maxFileSize = MAX_FILE_SIZE_5;
            switch (message.what) {
                case MSG_WRITE:

                    msgObj = (LogMsg) message.obj;
                    if (!TextUtils.isEmpty(msgObj.targetFilePath)) {
                        file = new File(msgObj.targetFilePath);
                        // Integer.MAX_VALUE effectively switches off count-based pruning for fixed
                        // files.
                        maxFileSize = Integer.MAX_VALUE;
                    } else if (msgObj.fileLogInfo != null && !TextUtils.isEmpty(
                            msgObj.fileLogInfo.getFilePath())) {
                        file = new File(msgObj.fileLogInfo.getFilePath());
                        // The temporary target decides how many files its directory keeps.
                        maxFileSize = msgObj.fileLogInfo.getMaxFileSize();
                    } else {
                        LocalDateTime dateTime = LocalDateTime.now();
                        // Create output file
                        String fileName = dateTime.format(
                                DATE_FORMAT_FOR_FILE);
                        // One file per day, named by the yyyy-MM-dd pattern directly in the root,
                        // so the first write after midnight changes the path and reopens the
                        // writer.
                        file = new File(sLogsDirectory, fileName);
                    }
                    filePath = file.getPath();
                    // A path different from the open writer's means the old writer must be closed
                    // before the new one replaces it.
                    if (!filePath.equals(mCurrentFilePath)) {
                        closeWriter();
                    }
                    try {
                        if (mCurrentWriter == null) {
                            mCurrentFilePath = filePath;
                            File parent = file.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            // 指定固定日志文件，长度超过12K则删除，并重新生成新的日志文件
                            if (file.exists() && file.getName().equals(FILE_LOG_PERMANENT)
                                    && file.length() > MAX_FILE_LENGTH_LOG_PERMANENT) {
                                file.delete();
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                                // Pruning runs only when a file is created and counts files by
                                // their parent directory's name; for a temporary file in <root>/x
                                // that means non-dump files in any directory named x. Example:
                                // keep-count 5 with seven non-dump files in the root deletes the
                                // two oldest.
                                deleteOldFiles(
                                        sLogsDirectory, parent.getName(), maxFileSize);
                            }
                            if (file.exists()) {
                                // FileWriter opens with msgObj.append, so realtime targets are
                                // truncated here and all other targets are appended to.
                                mCurrentWriter = new PrintWriter(
                                        new FileWriter(file, msgObj.append));
                            } else {
                                Log.e(TAG, "log file not exit " + file.getPath());
                            }
                        }
                        // Skipped when the file could not be created, so the line is lost while
                        // the close is still scheduled.
                        if (mCurrentWriter != null) {
                            mCurrentWriter.println(msgObj.printInfo);
                            mCurrentWriter.flush();
                        }
                        // Close the writer after a certain delay, so that next set of logs
                        // can re-use the same file.
                        sHandler.removeMessages(MSG_CLOSE);
                        sHandler.sendEmptyMessageDelayed(MSG_CLOSE, CLOSE_DELAY);

                    } catch (Exception e) {
                        Log.e(TAG, "Error writing logs to file", e);
                        // After an error the writer is dropped, so the next write reopens the file
                        // from scratch.
                        closeWriter();
                    }
                    break;
                case MSG_CLOSE:
                    closeWriter();
                    break;
                case MSG_FLUSH:
                    // Releases the open log file before every file in the root is read back.
                    closeWriter();
                    Pair<FileDescriptor, CountDownLatch> flushPair =
                            (Pair<FileDescriptor, CountDownLatch>) message.obj;
                    // A null descriptor skips the dump but still releases the waiting caller.
                    if (flushPair.first != null) {
                        try (PrintWriter writer = new FastPrintWriter(
                                new FileOutputStream(flushPair.first))) {
                            dumpFiles(writer);
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage MSG_FLUSH error.", e);
                        }
                    }
                    // Counted down on every path, including dump errors, so flushAll returns true
                    // as soon as the worker has finished.
                    flushPair.second.countDown();
                    break;
                case MSG_COPY_FILE:
                    CopyFileMsg queueCopyFileMsg = (CopyFileMsg) message.obj;
                    StringBuilder targetFilePath = new StringBuilder();
                    // Target is <root>/other/<targetFileName>; doCopy creates any missing
                    // directories, including a subdirectory carried in the name.
                    targetFilePath.append(sLogsDirectory)
                            .append(File.separator)
                            .append(LOG_DIR_OTHER)
                            .append(File.separator)
                            .append(queueCopyFileMsg.targetFileName);
                    String toPath = targetFilePath.toString();
                    doCopy(queueCopyFileMsg.filePath, toPath);
                    break;

                case MSG_FLUSH_DUMP:
                    // Only an open dump writer is flushed; none is created here.
                    PrintWriter dumpPrintWriter = mDumpWriter;
                    if (dumpPrintWriter != null) {
                        dumpPrintWriter.flush();
                    }
                    closeDumpWriter();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * 删除旧日志文件
     *
     * @param dir 作为保存log日志的文件夹的参数，用于遍历文件夹，最终保留最新的keepCount个
     * @param itemDirName 只统计父目录为该名称的日志文件
     * @param keepCount 保留的个数
     */
    private static void deleteOldFiles(File dir, String itemDirName, int keepCount) {
        if (dir == null) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        // 不删除 "other" 文件夹下的文件
        if (LOG_DIR_OTHER.equals(dir.getName())) {
            return;
        }
        final File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Newest first, so the first keepCount matching files survive.
        Arrays.sort(files, new OplusFileLog.FileComparator());
        int count = 0;
        for (final File file : files) {
            if (file.isDirectory()) {
                // Each subdirectory is pruned with its own counter, and any directory named other
                // is skipped by the check above.
                deleteOldFiles(file, itemDirName, keepCount);
            } else {
                if (!file.getName().contains(FILE_LAUNCHER_DUMP_PREFIX)
                        && itemDirName.equals(file.getParentFile().getName())) {
                    count++;
                }
                // count rises only for matching files and drops back after each delete, so it
                // stays at keepCount from then on and non-matching files never push it past the
                // limit. Example: keepCount 5 with matching files m1 to m7, newest first, deletes
                // m6 and m7.
                if (count > keepCount) {
                    file.delete();
                    count--;
                }
            }
        }
    }

    /**
     * 删除旧 dump 日志文件
     *
     * @param keepCount 保留的 dump 日志个数
     */
    public static void deleteLauncherDumps(int keepCount) {
        if (sLogsDirectory == null) {
            return;
        }
        // Only the top level of the root is scanned; subdirectories are not entered.
        if (!sLogsDirectory.isDirectory()) {
            return;
        }
        final File[] files = sLogsDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new OplusFileLog.FileComparator());
        int count = 0;
        for (final File file : files) {
            if (!file.isDirectory()) {
                if (file.getName().contains(FILE_LAUNCHER_DUMP_PREFIX)) {
                    count++;
                }
                // As in deleteOldFiles, only dump files raise count, so with keepCount 20 the 21st
                // and older dumps, newest first, are deleted and other files are kept.
                if (count > keepCount) {
                    file.delete();
                    count--;
                }
            }
        }
    }

    private static void dumpFiles(PrintWriter writer) {
        if (sLogsDirectory == null) {
            return;
        }
        // Only entries directly in the root are dumped; for a subdirectory the FileReader fails
        // before its header is printed and the error is ignored, so other/ and temporary
        // directories are left out.
        final File[] files = sLogsDirectory.listFiles();
        if (files != null) {
            for (final File file : files) {
                dumpFile(writer, file);
            }
        }
    }

    private static void dumpFile(PrintWriter writer, File file) {
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            writer.println();
            // A header line with the file name separates each file in the combined output.
            writer.println("--- " + ("logfile: ") + file.getName() + " ---");
            for (String line; (line = reader.readLine()) != null; ) {
                writer.println(line);
            }
        } catch (Exception e) {
            // Ignore read errors, the dump of this file is simply cut short.
        } finally {
            IOUtils.closeSilently(reader);
        }
    }

    /**
     * 使用原文件名加前后缀生成目标文件名，拷贝到 "other/" 下。整个操作使用队列，异步执行文件拷贝操作。
     *
     * @param srcFilePath    原始文件路径
     * @param srcFileDirName 文件存储路径，如果传入空字符则拷贝到 LOG_DIR_OTHER 根目录下，否则子目录新建文件夹
     * @param srcFileNamePre 生成的目标文件的前缀，如果传入空字符则不加前缀
     * @param srcFileNameSuf 生成目标文件的后缀，如果传入空字符则不加后缀
     */
    private static void queueCopyFile(String srcFilePath,
                                      String srcFileDirName,
                                      String srcFileNamePre,
                                      String srcFileNameSuf) {
        // Runs when the delayed post from copyFile fires, so the source is checked at that moment
        // rather than when the copy was requested.
        if (srcFilePath == null) {
            return;
        }
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return;
        }
        String srcFileName = srcFile.getName();// xxx.xxx

        String srcFileMainName = "";
        String srcFileExtensionName = "";

        // Splits at the last dot: "a.b.xml" gives main "a.b" and extension "xml"; a name ending in
        // a dot leaves the extension empty.
        if (!TextUtils.isEmpty(srcFileName) && srcFileName.contains(".")) {
            int point = srcFileName.lastIndexOf('.');
            if (point > -1) {
                srcFileMainName = srcFileName.substring(0, point);
            }
            if (point > -1 && point < srcFileName.length() - 1) {
                srcFileExtensionName = srcFileName.substring(point + 1);
            }
        }

        if (TextUtils.isEmpty(srcFileDirName)) {
            srcFileDirName = "";
        } else {
            srcFileDirName = srcFileDirName + File.separator;
        }
        if (TextUtils.isEmpty(srcFileNamePre)) {
            srcFileNamePre = "";
        }
        if (TextUtils.isEmpty(srcFileNameSuf)) {
            srcFileNameSuf = "";
        }
        CopyFileMsg queueCopyFileMsg = new CopyFileMsg();
        queueCopyFileMsg.filePath = srcFilePath;
        // With both parts present the affixes wrap the main name: dir "sp", prefix "p_", suffix
        // "_s" and "a.xml" give "sp/p_a_s.xml". Otherwise they wrap the whole name, so "abc."
        // gives "sp/p_abc._s" and ".rc" gives "sp/p_.rc_s".
        if (!TextUtils.isEmpty(srcFileMainName) && !TextUtils.isEmpty(srcFileExtensionName)) {
            queueCopyFileMsg.targetFileName = srcFileDirName + srcFileNamePre +
                    srcFileMainName + srcFileNameSuf + "." + srcFileExtensionName;
        } else {
            queueCopyFileMsg.targetFileName = srcFileDirName + srcFileNamePre +
                    srcFileName + srcFileNameSuf;
        }
        // Posting again puts the copy behind any writes already queued on the worker.
        Message.obtain(getHandler(), LogWriterCallback.MSG_COPY_FILE, queueCopyFileMsg).sendToTarget();
    }

    /**
     * @param srcFilePath 源文件
     * @param toFilePath  目标文件
     */
    private static void doCopy(String srcFilePath, String toFilePath) {
        FileChannel in = null;
        FileChannel out = null;
        try {
            File toFile = new File(toFilePath);
            File parentFile = toFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            in = new FileInputStream(new File(srcFilePath)).getChannel();
            // FileOutputStream without append truncates an existing target, so a repeated copy
            // replaces the earlier one.
            out = new FileOutputStream(new File(toFilePath)).getChannel();
            out.transferFrom(in, 0, in.size());
        } catch (Exception e) {
            // Failures are only logged; the finally block closes whichever channels were opened.
            Log.w(TAG, "error occur while copy", e);
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * 延时拷贝文件到 "other/" 根目录下
     *
     * @param srcFilePath   源文件
     * @param toFileNamePre 生成文件名前缀
     * @param time          延时时间
     */
    public static void copyFile(String srcFilePath, String toFileNamePre, long time) {
        // A null directory and suffix place the copy directly in other/ with only the prefix
        // added.
        copyFile(srcFilePath, null, toFileNamePre, null, time);
    }

    /**
     * 复制 com.android.launcher 的 sharedPreference 到日志目录
     */
    public static void dumpSharedPreference() {
        File file = new File(SOURCE_SHARED_PREFERENCE_PATH);
        File[] files = file.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // logged as an error.
        if (files == null) {
            Log.e(TAG, "dumpSharedPreference: has not sharedPreference in this path");
            return;
        }
        for (File f : files) {
            Log.d(TAG, "dumpSharedPreference vale:" + f.getName());
            // Each file gets its own delayed copy into other/sharedPreference/ under its own name,
            // scheduled DELAY_COPY_SP_XML ms ahead.
            copyFile(f.getAbsolutePath(), LOG_DIR_OTHER_SHARED_PREFERENCE, null, null,
                    DELAY_COPY_SP_XML);
        }
    }

    /**
     * src拷贝到dst 延时
     *
     * @param srcFilePath    源文件
     * @param toFileDir      生成文件放到哪个目录
     * @param toFileNamePre  生产文件名前缀
     * @param toFileNameSuf  生成的文件后缀
     * @param copyFileDelayT 延时时间
     */
    private static void copyFile(String srcFilePath, String toFileDir, String toFileNamePre,
                                 String toFileNameSuf, long copyFileDelayT) {
        // The delay runs on the worker's handler; queueCopyFile then posts MSG_COPY_FILE, so the
        // copy itself happens one message later on the same thread.
        getHandler().postDelayed(
                () -> queueCopyFile(srcFilePath, toFileDir, toFileNamePre, toFileNameSuf),
                copyFileDelayT);
    }
}
