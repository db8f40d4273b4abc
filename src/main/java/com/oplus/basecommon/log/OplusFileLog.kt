/*
 * Writes app log lines into rotating text files on one handler, which also copies files, dumps
 * every log file to a descriptor and closes idle writers. Callers format each line on their own
 * thread and post it as MSG_WRITE. LogWriterCallback then picks the target file from the
 * FileLogInfo, keeps one writer open, prunes old files when it creates a new one, and closes the
 * writer five seconds after the last write. setDir must run first, because the handler drops every
 * message while the logs directory is null. A separate launcher dump writer is opened on the
 * caller's thread by getDumpPrintWriter and closed on the handler by flushDump.
 */
package com.oplus.basecommon.log

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.android.internal.util.FastPrintWriter
import com.oplus.basecommon.log.config.FileLogConfig
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.DataUnit
import com.oplus.basecommon.util.IOUtils
import com.oplus.dispatch.OCDHandler
import java.io.BufferedReader
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Comparator
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object OplusFileLog {
    private const val TAG = "OplusFileLog"

    /**
     * Prefix of the rolling files created when a FileLogInfo names no file; the rest of the name
     * is the creation time in PATTERN_FOR_FILE.
     */
    private const val FILE_COMMON_PREFIX = "common_"

    /**
     * Prefix of the files from getDumpPrintWriter; deleteOldFiles never counts these names, and
     * deleteLauncherDumps counts only them.
     */
    private const val FILE_LAUNCHER_DUMP_PREFIX = "launcher_dump_"

    /**
     * 老化时间 1s 以上重写log文件。
     */
    private const val LAUNCHER_DUMP_JITTER_THRESHOLD = 1000

    /**
     * File name used by dForever under LOG_DIR_OTHER; the handler deletes it when it reopens the
     * file and finds it larger than MAX_FILE_LENGTH_LOG_PERMANENT.
     */
    private const val FILE_LOG_PERMANENT = "log-permanent"

    /**
     * Subdirectory for dForever, dRealtime, copied files and default bitmap saves; deleteOldFiles
     * returns at once for any directory with this name, so nothing inside it is pruned.
     */
    private const val LOG_DIR_OTHER = "other"

    /**
     * Copies from dumpSharedPreference land in other/sharedPreference/ under their own file names.
     */
    private const val LOG_DIR_OTHER_SHARED_PREFERENCE = "sharedPreference"

    /**
     * 需要拷贝的 shared_prefs 文件夹路径
     */
    private const val SOURCE_SHARED_PREFERENCE_PATH = "/data/user_de/0/com.android.launcher/shared_prefs"

    /**
     * 拷贝 shared_prefs 文件的延迟时间（毫秒）
     */
    private const val DELAY_COPY_SP_XML = 30L * 1000L

    /**
     * Passed as maxFileSize, which deleteOldFiles treats as a count of files to keep, not as a
     * byte size.
     */
    private const val MAX_FILE_SIZE_5 = 5

    /**
     * launcher 调试 dump log
     */
    private const val MAX_FILE_SIZE_LAUNCHER_DUMP = 5

    /**
     * Root of all log output, set by setDir and read both on caller threads and on the handler;
     * while it is null the handler drops every message and deleteLauncherDumps does nothing.
     */
    @Volatile
    private var sLogsDirectory: File? = null

    /**
     * Opened lazily by getDumpPrintWriter on the caller's thread, then flushed, closed and cleared
     * by MSG_FLUSH_DUMP on the handler.
     */
    @Volatile
    private var mDumpWriter: PrintWriter? = null

    /**
     * When non-null, print sends every d, e, i, w and iDbTracker line here instead of
     * sRootFileLogInfo.
     */
    private var sTemporaryFileLogInfo: FileLogConfig.FileLogInfo? = null

    /**
     * In this code it serves only as the lock object for getDumpPrintWriter.
     */
    private val DATE_FORMAT_FOR_FILE = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    /**
     * Shared by the rolling common_ file names and the launcher dump names, which are formatted
     * through SimpleDateFormat with the same pattern.
     */
    private const val PATTERN_FOR_FILE = "yyyy-MM-dd_HH-mm-ss.SSS"

    private val DATE_TIME_FORMAT_FOR_FILE = DateTimeFormatter.ofPattern(PATTERN_FOR_FILE)

    private val DATE_TIME_FORMAT_FOR_CONTENT = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSSSSS")

    /**
     * 最大文件大小，单位为字节 (bytes)
     */
    private val MAX_FILE_LENGTH = with(DataUnit) { 4.mb }

    /**
     * 永久记录日志最大文件大小，单位为字节 (bytes)
     */
    private val MAX_FILE_LENGTH_LOG_PERMANENT = with(DataUnit) { 10.mb }

    /**
     * Writes, closes, flushes and copies all run on this handler, so the writer state of
     * LogWriterCallback is touched only from its handleMessage.
     */
    private val handler = OCDHandler("file-logger", LogWriterCallback())

    /**
     * Default target: no parentDir and no fileName, so lines go into rolling common_ files
     * directly in the logs directory, each rolled past 4 MB, with five files kept.
     */
    private var sRootFileLogInfo = FileLogConfig.FileLogInfo(
        null, null, maxFileSize = MAX_FILE_SIZE_5, maxFileLength = MAX_FILE_LENGTH
    )

    /**
     * Copy a file.
     */
    private fun doCopy(from: String?, to: String) {
        // Creates the parent directories of the target, then copies the whole source with one
        // transferFrom call; FileOutputStream truncates an existing target. Any failure, such as a
        // null or missing source, is logged and both channels are still closed.
        var channelFrom: FileChannel? = null
        var channelTo: FileChannel? = null
        try {
            val targetFile = File(to)
            val dir = targetFile.parentFile
            if (!dir.exists()) dir.mkdirs()
            channelFrom = FileInputStream(File(from)).channel
            channelTo = FileOutputStream(targetFile).channel
            channelTo.transferFrom(channelFrom, 0, channelFrom.size())
        } catch (e: Exception) {
            Log.w(TAG, "error occur while copy", e)
        } finally {
            IOUtils.closeSilently(channelFrom)
            IOUtils.closeSilently(channelTo)
        }
    }

    /**
     * Copy shared preferences xml file into log dir.
     */
    fun dumpSharedPreference() {
        // Each file found is scheduled on its own and copied 30 seconds later; listFiles returns
        // null when the directory is missing or unreadable, and then nothing is scheduled.
        val file = File(SOURCE_SHARED_PREFERENCE_PATH)
        val files = file.listFiles()
        if (files == null) {
            Log.e(TAG, "dumpSharedPreference: has not sharedPreference in this path")
            return
        }
        for (targetFile in files) {
            Log.d(TAG, "dumpSharedPreference vale:" + targetFile.name)
            copyFile(
                targetFile.absolutePath, LOG_DIR_OTHER_SHARED_PREFERENCE, null,
                null, DELAY_COPY_SP_XML
            )
        }
    }

    /**
     * Copy a file,and wait a while.
     */
    fun copyFile(path: String?, prefixTargetFileName: String?, delay: Long) {
        // The public form copies straight into other/, with the prefix placed before the base
        // name.
        copyFile(path, null, prefixTargetFileName, null, delay)
    }

    /**
     * Copy a file, and wait a while.
     */
    private fun copyFile(
        path: String?,
        targetSubDir: String?,
        prefixTargetFileName: String?,
        suffixTargetFileName: String?,
        delay: Long
    ) {
        // The name is built only when the delay expires, on the handler, so a file missing at that
        // moment is skipped; the copy itself is then queued as a separate MSG_COPY_FILE message.
        handler.postDelayed({
            val file = path?.let { File(it) } ?: return@postDelayed
            if (!file.exists()) return@postDelayed
            var name = file.name
            var targetFileName = ""
            var ext = ""
            // The name is split at the first dot: "a.b.xml" gives base "a" and ext "b.xml", so
            // prefix "p_" and suffix "_s" give "p_a_s.b.xml".
            if (!TextUtils.isEmpty(name) && name.contains(".")) {
                name?.indexOf('.')?.let { index ->
                    if (index > -1) {
                        targetFileName = name.substring(0, index)
                    }
                    if (index > -1 && index < name.length - 1) {
                        ext = name.substring(index + 1)
                    }
                }
            }

            // A non-empty subdirectory becomes a leading path part, for example
            // "sharedPreference/".
            val subDir = (if (TextUtils.isEmpty(targetSubDir)) "" else (targetSubDir + File.separator))
            val preFile = prefixTargetFileName ?: ""
            val sufFile = suffixTargetFileName ?: ""
            // If the base or the extension is empty, as for ".nomedia" (dot at index 0) or "x.",
            // the affixes wrap the whole name, giving "p_.nomedia_s".
            name = if (!TextUtils.isEmpty(targetFileName) && !TextUtils.isEmpty(ext))
                "$subDir$preFile$targetFileName$sufFile.$ext"
            else
                "$subDir$preFile$name$sufFile"
            val msg = CopyFileMsg(path, name)
            Message.obtain(handler, LogWriterCallback.MSG_COPY_FILE, msg).sendToTarget()
        }, delay)
    }

    /**
     * Like every d and e overload, this writes only to the file log and never to logcat, going
     * through print to the temporary or root target.
     */
    fun d(tag: String?, msg: String?, exception: Throwable?) {
        print(tag, msg, exception)
    }

    fun d(tag: String?, msg: String?, exception: Exception?) {
        print(tag, msg, exception)
    }

    fun d(tag: String?, msg: String?) {
        print(tag, msg)
    }

    /**
     * Write a log line to the permanent log file.
     */
    fun dForever(tag: String, msg: String) {
        // Always targets other/log-permanent, even during temporary logging. A null maxFileSize
        // lets deleteOldFiles keep any number of files. The 10 MB limit is checked only when the
        // handler reopens its writer, so the file can grow past it while a writer stays open.
        postWrite(tag, msg, null, FileLogConfig.FileLogInfo(LOG_DIR_OTHER, FILE_LOG_PERMANENT, maxFileSize = null))
    }

    /**
     * Write a log line to the given file under the other log directory.
     *
     * @param targetSubPath The target file name under the other log directory
     * @param msg           The log content
     */
    fun dRealtime(tag: String, targetSubPath: String, msg: String) {
        // The named file is used as is, like in dForever, with no size-based rollover to a new
        // file.
        postWrite(tag, msg, null, FileLogConfig.FileLogInfo(LOG_DIR_OTHER, targetSubPath, false, null))
    }

    /**
     * Delete old launcher dump files, keeping the newest [maxFileSize] ones.
     */
    fun deleteLauncherDumps(maxFileSize: Int) {
        // Sorts newest first, then counts launcher_dump_ files; once the count passes maxFileSize,
        // the file is deleted and the count stepped back. With 5 kept and 7 dumps, the two oldest
        // go. Only top-level files are examined, and after a deletion the count sits at
        // maxFileSize, so a non-dump file never passes the check.
        val parent = sLogsDirectory ?: return
        if (parent.isDirectory) {
            val files = parent.listFiles()
            if (files == null) return
            sortFilesSafely(files)
            var maxFileCount = 0
            for (file in files) {
                if (file.isDirectory) continue
                if (file.name.contains(FILE_LAUNCHER_DUMP_PREFIX)) maxFileCount++
                if (maxFileCount > maxFileSize) {
                    file.delete()
                    maxFileCount--
                }
            }
        }
    }

    fun e(tag: String?, msg: String?, exception: Exception?) {
        print(tag, msg, exception)
    }

    fun e(tag: String?, msg: String?, exception: Throwable?) {
        print(tag, msg, exception)
    }

    fun e(tag: String?, msg: String?) {
        print(tag, msg)
    }

    @Throws(InterruptedException::class)
    fun flushAll(fd: FileDescriptor): Boolean {
        // Blocks the caller for up to two seconds while the handler dumps every log file into fd.
        // It returns false on timeout, which also happens whenever the logs directory is null,
        // because the handler then drops the message without counting down.
        val latch = CountDownLatch(1)
        Message.obtain(handler, LogWriterCallback.MSG_FLUSH, Pair.create(fd, latch)).sendToTarget()
        latch.await(2, TimeUnit.SECONDS)
        return latch.count == 0L
    }

    fun flushDump() {
        // The dump writer is cleared after closing, so the next getDumpPrintWriter call opens a
        // new dump file.
        Message.obtain(handler, LogWriterCallback.MSG_FLUSH_DUMP, null).sendToTarget()
    }

    fun getDumpPrintWriter(): PrintWriter? {
        // Double-checked creation: the volatile field is read without the lock and read again
        // under it, so concurrent callers open only one dump file.
        if (mDumpWriter == null) {
            synchronized(DATE_FORMAT_FOR_FILE) {
                if (mDumpWriter == null) {
                    try {
                        val timeStamp = System.currentTimeMillis()
                        findNewestLogFile(sLogsDirectory, FILE_LAUNCHER_DUMP_PREFIX, null)?.let {
                            val timeDiff = timeStamp - it.lastModified()
                            // If the newest dump file was modified less than 1000 ms ago, for
                            // example 400 ms, null is returned and no file is made, so rapid
                            // repeated requests do not each start a file.
                            if (timeDiff < LAUNCHER_DUMP_JITTER_THRESHOLD) {
                                return null
                            }
                        }
                        val fileName = FILE_LAUNCHER_DUMP_PREFIX +
                            SimpleDateFormat(PATTERN_FOR_FILE).format(Date(timeStamp))
                        val targetFile = File(sLogsDirectory, fileName)
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                        val dir = targetFile.parentFile
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        // Pruning runs only after a new file is created, so the new dump counts
                        // among the five kept.
                        if (!targetFile.exists()) {
                            targetFile.createNewFile()
                            deleteLauncherDumps(MAX_FILE_SIZE_LAUNCHER_DUMP)
                        }

                        if (targetFile.exists()) {
                            mDumpWriter = PrintWriter(
                                OutputStreamWriter(FileOutputStream(targetFile, true), StandardCharsets.UTF_8)
                            )
                            // Each dump file starts with a header line carrying the current
                            // content timestamp.
                            mDumpWriter?.println("\t---dumpsys_activity_top:" + LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT) + "---")
                            mDumpWriter?.flush()
                        } else {
                            Log.e(TAG, "getDumpPrintWriter failed, dump file not exit " + targetFile.path)
                        }
                    } catch (e: Exception) {
                        // A failure leaves mDumpWriter null, so the next call tries again from
                        // scratch.
                        Log.e(TAG, "getDumpPrintWriter error: $e")
                    }
                }
            }
        }
        return mDumpWriter
    }

    fun i(tag: String, msg: String) {
        print(tag, msg)
    }

    /**
     * Mirrors to logcat only when LogUtils reports debug or info as loggable, but always writes
     * the line to the current file target.
     */
    fun iDbTracker(tag: String, msg: String) {
        if (LogUtils.isLoggableDebug() || LogUtils.isLoggableInfo()) {
            Log.i(tag, msg)
        }

        printDbTracker(tag, msg)
    }

    fun isTemporaryLogging(): Boolean {
        return sTemporaryFileLogInfo != null
    }

    /**
     * Runs arbitrary work on the logging handler, in order with the writes already queued.
     */
    fun postToLogFileHandler(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Write a log line to the current log file.
     */
    fun print(tag: String?, msg: String?) {
        print(tag, msg, null)
    }

    fun print(tag: String?, msg: String?, exception: Throwable?) {
        // The target is chosen at call time and captured in the LogMsg, so lines posted before a
        // setTemporaryDir change keep their earlier target.
        val fileLogInfo = sTemporaryFileLogInfo ?: sRootFileLogInfo
        postWrite(tag, msg, exception, fileLogInfo)
    }

    /**
     * set log file directory.
     */
    fun setDir(logsDir: File) {
        // A later write that reuses the remembered curFile keeps going to the old directory until
        // that file rolls over or the target changes.
        sLogsDirectory = logsDir
    }

    fun setTemporaryDir(temporaryFileLogInfo: FileLogConfig.FileLogInfo?) {
        // A null info or an empty parentDir stops temporary logging. An info with the same
        // parentDir as the active one is ignored, even if its other fields differ. The notes are
        // logged through d after the field changes, so the stop note lands in the root target and
        // the start note in the new one.
        if (temporaryFileLogInfo == null || TextUtils.isEmpty(temporaryFileLogInfo.parentDir)) {
            sTemporaryFileLogInfo = null
            d(TAG, "stopTemporaryLogTracing")
        } else {
            if (sTemporaryFileLogInfo != null &&
                TextUtils.equals(temporaryFileLogInfo.parentDir, sTemporaryFileLogInfo?.parentDir)
            ) {
                return
            }
            sTemporaryFileLogInfo = temporaryFileLogInfo
            d(TAG, "startTemporaryLogTracing parentDir:" + temporaryFileLogInfo.parentDir)
        }
    }

    fun w(tag: String, msg: String, exception: Throwable?) {
        // Unlike d and e, this also writes to logcat before posting the line to the file.
        Log.w(tag, msg, exception)
        print(tag, msg, exception)
    }

    /**
     * Copy file.
     */
    data class CopyFileMsg(
        var filePath: String? = null,
        var targetFileName: String? = null
    )

    /**
     * File comparator to sort files according to last modified time.
     */
    class FileComparator : Comparator<File> {
        /**
         * Orders by descending lastModified, so a sort puts the newest file first; times are read
         * again on every comparison, so a file changed during the sort can make the order
         * inconsistent.
         */
        override fun compare(file: File, newFile: File): Int {
            return if (file.lastModified() < newFile.lastModified()) {
                1
            } else if (file.lastModified() == newFile.lastModified()) {
                0
            } else {
                -1
            }
        }
    }

    /**
     * Log file msg
     */
    data class LogMsg(
        var printInfo: String?,
        var fileLogInfo: FileLogConfig.FileLogInfo
    )

    /**
     * Handles every message on the logging handler. It owns the one open log writer and remembers
     * the last chosen file and its parentDir, so later writes to the same target append to that
     * file until it grows too big.
     */
    @Suppress("TooManyFunctions")
    class LogWriterCallback : Handler.Callback {

        /**
         * Writer for mCurrentFilePath; closed when a write goes to another path, on MSG_CLOSE, on
         * MSG_FLUSH, or after a write error.
         */
        private var mCurrentWriter: PrintWriter? = null
        /**
         * parentDir of the last target, null for the root. Because it starts null and matches the
         * root target, the first root write after start opens a fresh common_ file instead of
         * reusing the newest existing one.
         */
        private var curParentDir: String? = null
        private var curFile: File? = null
        private var mCurrentFilePath: String? = null

        private fun closeWriter() {
            IOUtils.closeSilently(mCurrentWriter)
            mCurrentWriter = null
        }

        @Suppress("LongMethod", "ComplexMethod")
        override fun handleMessage(msg: Message): Boolean {
            // With no logs directory, every message is consumed and dropped, including MSG_FLUSH,
            // whose latch then never counts down.
            val parent = sLogsDirectory ?: return true

            when (msg.what) {
                MSG_WRITE -> {
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    val logMsg = msg.obj as LogMsg
                    val fileLogInfo = logMsg.fileLogInfo
                    // A null parentDir writes straight into the logs directory; otherwise it is a
                    // subdirectory of it.
                    val parentDir = if (fileLogInfo.parentDir == null) {
                        parent
                    } else {
                        File(parent, fileLogInfo.parentDir)
                    }
                    val targetFileName = fileLogInfo.fileName
                    // A named file is taken as is and becomes the remembered file for this
                    // parentDir.
                    if (targetFileName != null) {
                        curFile = File(parentDir, targetFileName)
                        curParentDir = fileLogInfo.parentDir
                    } else if (curParentDir == fileLogInfo.parentDir) {
                        var curNullOrTooBig = curFile == null
                        if (!curNullOrTooBig) {
                            val maxFileLength = fileLogInfo.maxFileLength
                            curNullOrTooBig = maxFileLength != null && curFile!!.length() > maxFileLength
                        }
                        if (curNullOrTooBig) {
                            curFile = File(
                                parentDir, generateCommonLogFileName(
                                    FILE_COMMON_PREFIX,
                                    LocalDateTime.now()
                                )
                            )
                        }
                    } else {
                        // A different target: resume the newest common_ file there if it is within
                        // maxFileLength, otherwise start a new one.
                        curFile = File(
                            parentDir, findNewestCommonLogFileName(
                                parentDir,
                                fileLogInfo.maxFileLength
                            )
                        )
                        curParentDir = fileLogInfo.parentDir
                    }

                    if (curFile != null) {
                        // A null maxFileSize means no limit on the number of files kept.
                        val maxFileSize = fileLogInfo.maxFileSize ?: Int.MAX_VALUE
                        val filePath = curFile?.path
                        // Switching paths closes the old writer, so at most one log writer is open
                        // at a time.
                        if (filePath != mCurrentFilePath) {
                            closeWriter()
                        }
                        try {
                            if (mCurrentWriter == null) {
                                mCurrentFilePath = filePath
                                curFile?.let { file ->
                                    val dir = file.parentFile
                                    if (!dir.exists()) {
                                        dir.mkdirs()
                                    }

                                    // The permanent log is reset only here, when a writer is being
                                    // opened, and only once it exceeds 10 MB.
                                    if (file.exists() &&
                                        file.name == FILE_LOG_PERMANENT &&
                                        file.length() > MAX_FILE_LENGTH_LOG_PERMANENT
                                    ) {
                                        file.delete()
                                    }

                                    // Pruning runs only when a file is created; it walks the whole
                                    // logs tree and uses the new file's directory name as the key
                                    // for which files are counted.
                                    if (!file.exists()) {
                                        file.createNewFile()
                                        deleteOldFiles(sLogsDirectory, dir.name, maxFileSize)
                                    }

                                    if (file.exists()) {
                                        // The append flag of the FileLogInfo decides whether the
                                        // file is continued or truncated each time the writer
                                        // opens.
                                        mCurrentWriter = PrintWriter(FileWriter(file, fileLogInfo.append))
                                    } else {
                                        Log.e(TAG, "log file not exit " + filePath)
                                    }
                                }
                            }
                            // Each line is flushed at once, so the file is current even if the
                            // process dies before the writer closes.
                            mCurrentWriter?.let { writer ->
                                writer.println(logMsg.printInfo)
                                writer.flush()
                            }

                            // Removing the pending close before sending a new one turns it into a
                            // debounce: the writer closes 5 seconds after the last write, not the
                            // first.
                            handler.removeMessages(MSG_CLOSE)
                            handler.sendEmptyMessageDelayed(MSG_CLOSE, CLOSE_DELAY)
                        } catch (e: Exception) {
                            // Closing after an error makes the next write reopen the file from
                            // scratch.
                            Log.e(TAG, "Error writing logs to file", e)
                            closeWriter()
                        }
                    }
                }

                MSG_CLOSE -> {
                    closeWriter()
                }

                MSG_FLUSH -> {
                    // The current writer is closed first, so its file is complete before it is
                    // dumped.
                    closeWriter()

                    @Suppress("CAST_NEVER_SUCCEEDS")
                    val item = msg.obj as Pair<*, *>
                    if (item.first != null) {
                        try {
                            val pw = FastPrintWriter(FileOutputStream(item.first as FileDescriptor))
                            pw.use { dumpFiles(it) }
                        } catch (e: Exception) {
                            Log.e(TAG, "handleMessage MSG_FLUSH error.", e)
                        }
                    }
                    // The latch counts down even when fd is null or the dump fails, so flushAll
                    // returns true in those cases.
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    val latch = item.second as CountDownLatch
                    latch.countDown()
                }

                MSG_COPY_FILE -> {
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    val copyFileMsg = msg.obj as CopyFileMsg
                    // Copies always land under other/ of the logs directory, with any subdirectory
                    // already part of targetFileName.
                    val path = "$sLogsDirectory${File.separator}${LOG_DIR_OTHER}${File.separator}${copyFileMsg.targetFileName}"
                    doCopy(copyFileMsg.filePath, path)
                }

                MSG_FLUSH_DUMP -> {
                    // MSG_FLUSH_DUMP runs on the handler, while the writer may have been opened on
                    // another thread by getDumpPrintWriter.
                    mDumpWriter?.let { writer -> writer.flush() }
                    closeDumpWriter()
                }

                else -> {}
            }
            return true
        }

        companion object {
            const val MSG_WRITE = 0x01
            private const val MSG_CLOSE = 0x02
            const val MSG_FLUSH = 0x03
            const val MSG_COPY_FILE = 0x04
            const val MSG_FLUSH_DUMP = 0x05

            /**
             * Idle time in milliseconds after the last write before MSG_CLOSE closes the writer.
             */
            private const val CLOSE_DELAY = 5000L

            private fun closeDumpWriter() {
                // Closing reads mDumpWriter directly so no new dump file is opened here, and the
                // field is cleared afterwards so the next request opens a new dump file.
                IOUtils.closeSilently(mDumpWriter)
                mDumpWriter = null
            }
        }
    }

    /**
     * Gives the same newest-first order as FileComparator, but from a snapshot of modification
     * times, so the order stays consistent during the sort; a file missing from the map counts as
     * time 0 and sorts last.
     */
    class SafeFileComparator(private val cacheMap: Map<File, Long>) : Comparator<File> {
        override fun compare(file: File, newFile: File): Int {
            val cacheTime1 = cacheMap[file] ?: 0L
            val cacheTime2 = cacheMap[newFile] ?: 0L
            return if (cacheTime1 < cacheTime2) 1 else if (cacheTime1 == cacheTime2) 0 else -1
        }
    }

    /**
     * 获取最新的通用日志文件名
     */
    private fun findNewestCommonLogFileName(parentDir: File?, maxLength: Long?): String {
        // Returns only a name; the caller resolves it against parentDir.
        val name = findNewestLogFile(parentDir, FILE_COMMON_PREFIX, maxLength)?.name
        if (name == null) {
            val time = LocalDateTime.now()
            return generateCommonLogFileName(FILE_COMMON_PREFIX, time)
        }
        return name
    }

    /**
     * 获取最新的特定前缀的日志文件
     */
    private fun findNewestLogFile(
        parentDir: File?,
        prefixString: String,
        maxLength: Long?
    ): File? {
        // Only the newest file with the prefix is considered: if it exceeds maxLength the result
        // is null, even when an older file would fit, which makes callers start a new file.
        // Directories and names without the prefix are passed over.
        parentDir?.let { dir ->
            dir.listFiles()?.let { outputFiles ->
                sortFilesSafely(outputFiles)
                for (file in outputFiles) {
                    if (file.isFile && file.name.startsWith(prefixString)) {
                        if (maxLength == null) {
                            return file
                        } else {
                            return if (file.length() > maxLength) {
                                null
                            } else {
                                file
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 生成通用日志文件名
     * 文件命名规则：前缀+时间
     *
     * @param prefix 前缀
     * @param time   时间
     * @return 文件名
     */
    private fun generateCommonLogFileName(prefix: String, time: LocalDateTime): String {
        // Produces names shaped like common_yyyy-MM-dd_HH-mm-ss.SSS; callers still find the newest
        // file by modification time, not by this name.
        return prefix + time.format(DATE_TIME_FORMAT_FOR_FILE)
    }

    /**
     * 文件日志输出信息日志:时间、PID-TID、tag、信息
     *
     * @param tag 标签
     * @param msg 信息
     * @return 格式化后的日志行
     */
    private fun getPrintInfo(tag: String?, msg: String?): String {
        // Fills LOG_CONSTANT_S with time, pid-tid, tag and message; a null tag or message is
        // printed as "null".
        return LOG_CONSTANT_S.format(
            LocalDateTime.now().format(DATE_TIME_FORMAT_FOR_CONTENT),
            "${Process.myPid()}-${Process.myTid()}", tag, msg
        )
    }

    private fun postWrite(tag: String?, msg: String?, exception: Throwable?, fileLogInfo: FileLogConfig.FileLogInfo) {
        // Built on the caller's thread before posting, so the timestamp, pid and tid belong to the
        // caller, not to the handler.
        var printInfo = getPrintInfo(tag, msg)
        // The stack trace is appended below the message; trimIndent drops the blank first and last
        // lines of the added text and any indent shared by all its lines.
        exception?.let { e ->
            printInfo = printInfo + ("\n \n                          " + Log.getStackTraceString(e) +
                "\n                          ").trimIndent()
        }
        val logMsg = LogMsg(printInfo, fileLogInfo)
        Message.obtain(handler, LogWriterCallback.MSG_WRITE, logMsg).sendToTarget()
    }

    private fun printDbTracker(tag: String, msg: String) {
        print(tag, msg, null)
    }

    /**
     * 按每个文件的最后修改日期对文件进行排序
     */
    private fun sortFilesSafely(files: Array<File>) {
        // The sort can throw IllegalArgumentException when modification times change mid-sort and
        // the comparisons contradict each other; the fallback sorts again from cached times.
        try {
            Arrays.sort(files, FileComparator())
        } catch (e: IllegalArgumentException) {
            e(TAG, "Failed to sort files!", e)
            // 缓存修改时间以避免在比较期间发生TOCTOU错误
            val last = files.associateWith { it.lastModified() }
            Arrays.sort(files, SafeFileComparator(last))
        }
    }

    /**
     * 将日志文件输出到“写入器”
     *
     * @param out     printWriter
     * @param logFile 日志文件
     */
    private fun dumpFile(out: PrintWriter, logFile: File) {
        // The reader opens before the header is printed, so a directory or an unreadable file
        // throws first and is skipped with no output; a read error partway through keeps the lines
        // already copied.
        var runtimeLogReader: BufferedReader? = null
        if (logFile.exists()) {
            try {
                runtimeLogReader = BufferedReader(FileReader(logFile))
                out.println()
                out.println("--- logfile: " + logFile.name + " ---")
                var line: String?
                while (runtimeLogReader.readLine().also { line = it } != null) {
                    out.println(line)
                }
            } catch (e: Exception) {
                // 读取失败时跳过该文件
            } finally {
                IOUtils.closeSilently(runtimeLogReader)
            }
        }
    }

    /**
     * 将所有日志文件写入“写入器”
     *
     * @param out printWriter
     */
    private fun dumpFiles(out: PrintWriter) {
        // Only top-level entries are dumped, in listFiles order rather than by time;
        // subdirectories such as other fail to open as files and are skipped.
        val outputDir = sLogsDirectory ?: return
        val outputFiles = outputDir.listFiles()
        outputFiles?.let { files ->
            for (file in files) {
                dumpFile(out, file)
            }
        }
    }

    /**
     * Keeps the newest maxFileSize files in each directory whose name equals parentName, recursing
     * through the tree; launcher_dump_ files never count. For example, with 5 kept and 7 common
     * files, sorted newest first, the 6th and 7th are deleted.
     */
    private fun deleteOldFiles(parent: File?, parentName: String?, maxFileSize: Int) {
        if (parent == null) return
        // A directory named other, and everything below it, is never pruned.
        if (!parent.isDirectory || LOG_DIR_OTHER == parent.name) return

        val files = parent.listFiles()
        if (files == null) return

        sortFilesSafely(files)

        var maxFileCount = 0
        for (file in files) {
            if (file.isDirectory) {
                // Subdirectories are pruned with the same parentName, so only directories with
                // that name lose files.
                deleteOldFiles(file, parentName, maxFileSize)
                continue
            }
            if (!file.name.contains(FILE_LAUNCHER_DUMP_PREFIX)) {
                val isCommon = parentName == file.parentFile?.name
                if (isCommon) {
                    ++maxFileCount
                }
            }
            // After a deletion the count returns to maxFileSize, so every later counted file is
            // deleted too, while uncounted files never pass the check.
            if (maxFileCount > maxFileSize) {
                file.delete()
                maxFileCount--
            }
        }
    }

    /**
     * 将bitmap保存到指定文件夹下
     *
     * @param parentDir 存储的父目录
     * @param fileName 文件名
     * @param bitmap 要保存的图片
     */
    @JvmStatic
    fun saveBitmap(parentDir: String?, fileName: String?, bitmap: Bitmap?) {
        // Both nulls are reported before returning, and nothing is written.
        if (fileName == null || bitmap == null) {
            if (fileName == null) {
                Log.e(TAG, "saveBitmap: fileName is null.")
            }
            if (bitmap == null) {
                Log.e(TAG, "saveBitmap: bitmap is null.")
            }
            return
        }
        // A null parentDir saves under other/; for example, parentDir "shots" gives the file
        // <logs>/shots/<fileName>. The save runs on the caller's thread, not on the handler.
        val saveParentDir = File.separator + (parentDir ?: LOG_DIR_OTHER)
        val bitmapDirPath = "${sLogsDirectory}$saveParentDir"
        val bitmapFile = File(bitmapDirPath, fileName)
        BitmapUtils.saveBitmapToFile(bitmap, bitmapFile)
    }

    private const val LOG_SPLIT = "-"
    /**
     * Four space-separated fields, filled by getPrintInfo as time, pid-tid, tag and message.
     */
    private const val LOG_CONSTANT_S = "%s %s %s %s"

    private const val ENABLED = true
}
