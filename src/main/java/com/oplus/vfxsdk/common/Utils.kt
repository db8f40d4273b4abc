/*
 * Provides file and time helpers: it copies an app asset to disk, writes a ByteBuffer to a file,
 * extracts a zip either into a directory or into an in-memory map of streams, and formats the
 * current hour and minute. It also keeps a pause-aware clock in instance fields, so one Utils
 * instance should receive all timestamps of one timeline, in increasing order. The other helpers
 * keep no state and may be called in any order.
 */
package com.oplus.vfxsdk.common

import android.content.Context
import android.text.format.DateFormat
import com.android.common.util.NullClientLogHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.HashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Tools
 *
 */

typealias OnFileLoadListener = (file: File?) -> Unit

class Utils {
    /**
     * Copies the asset into destinationDir under the same relative name and returns that file;
     * mkdir creates only the last missing directory level of the parent path.
     */
    fun copyAssetToFile(context: Context, assetName: String, destinationDir: File?): File {
        return context.assets.open(assetName).use { inputStream ->
            File(destinationDir, assetName).apply {
                if (!parentFile.exists()) {
                    parentFile.mkdir()
                }
            }.apply {
                FileOutputStream(this).use { fos ->
                    val buffer = ByteArray(4096)
                    // read returns -1 at the end of the asset, and each chunk of up to 4096 bytes
                    // is written with its exact count.
                    var byteCount = inputStream.read(buffer)
                    while (byteCount != -1) {
                        fos.write(buffer, 0, byteCount)
                        byteCount = inputStream.read(buffer)
                    }
                }
            }
        }
    }

    /**
     * Returns hour and minute joined with no separator, following the device 12/24-hour setting;
     * for example, 9:05 PM gives "2105" in 24-hour mode and "0905" in 12-hour mode.
     */
    fun getTime(context: Context): String {
        val calendar = Calendar.getInstance()
        val isHourFormat24 = DateFormat.is24HourFormat(context)
        var hourStr = if (isHourFormat24) {
            DateFormat.format(HOUR_FORMAT_24, calendar) as String
        } else {
            DateFormat.format(HOUR_FORMAT_12, calendar) as String
        }

        // Pads a single-digit hour such as "9" to "09"; if parsing fails, the unpadded string is
        // kept and a message is logged.
        try {
            hourStr = String.format("%02d", hourStr.toInt())
        } catch (e: Exception) {
            NullClientLogHelper.logMessage("fail to parse hour string to int, hour = ", hourStr, TAG)
        }

        var minuteStr = DateFormat.format(MINUTE_FORMAT, calendar) as String
        try {
            minuteStr = String.format("%02d", minuteStr.toInt())
        } catch (e: Exception) {
            NullClientLogHelper.logMessage("fail to parse hour string to int, mimute = ", minuteStr, TAG)
        }

        return hourStr + minuteStr
    }

    /**
     * A value of -1.0 marks that no timestamp has been seen yet, so the first call sets the
     * origin.
     */
    private var mStartTime = -1.0
    private var mPauseStartTime = -1.0
    private var mAllPauseTime = 0.0
    /**
     * Returns the seconds elapsed since the first call minus pauses, where any gap over 0.5 s
     * between consecutive calls counts wholly as a pause; for example, calls at 10.0, 10.2 and
     * 12.2 return 0.0, 0.2 and 0.2, because the 2.0 s gap is added to mAllPauseTime.
     */
    fun refreshTimestamp(time_second: Double): Double {
        if (mStartTime < 0) {
            mStartTime = time_second
            mPauseStartTime = time_second
            mAllPauseTime = 0.0
        }
        if (time_second - mPauseStartTime > 0.5) {
            mAllPauseTime += time_second - mPauseStartTime
        }
        // Updated on every call, so the next gap is measured from this call.
        mPauseStartTime = time_second
        return (time_second - mStartTime - mAllPauseTime)
    }

    fun saveByteBufferToFile(byteBuffer: ByteBuffer, filePath: String): File {
        // Rewinding sets the position to 0, so the bytes from the start up to the limit are
        // written whatever was read before; afterwards the position is at the limit.
        byteBuffer.rewind()
        val outFile = File(filePath)
        // An existing file whose size differs from the byte count to write is removed first.
        if (outFile.exists() && outFile.length().toInt() != byteBuffer.remaining()) {
            outFile.delete()
        }
        FileOutputStream(outFile).use { output ->
            val mem = ByteArray(byteBuffer.remaining())
            byteBuffer.get(mem)
            output.write(mem)
        }
        return outFile
    }

    fun unzip(zipFilePath: String, destDirectory: String) {
        val destDir = File(destDirectory)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }

        var buffer = ByteArray(1024)
        val fi = FileInputStream(zipFilePath)
        val zi = ZipInputStream(fi)
        var entry: ZipEntry? = zi.nextEntry
        while (entry != null) {
            // Entry names may contain subfolders and are joined to the destination with the
            // platform separator.
            val filePath = destDirectory + File.separator + entry.name
            // skip entries that would land outside the destination directory
            if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                zi.closeEntry()
                entry = zi.nextEntry
                continue
            }
            if (!entry.isDirectory) {
                // if the entry is a file, extracts it
                val file = File(filePath)
                val parentFile = file.parentFile
                if (!parentFile.exists())
                    parentFile.mkdirs()
                val fos = FileOutputStream(file)
                // Streams the current entry in 1024-byte chunks; read returns -1 at the end of the
                // entry, which ends the loop.
                var len = zi.read(buffer)
                while (len > 0) {
                    fos.write(buffer, 0, len)
                    len = zi.read(buffer)
                }
                fos.close()
            } else {
                // if the entry is a directory, make the directory
                val file = File(filePath)
                file.mkdirs()
            }
            zi.closeEntry()
            entry = zi.nextEntry
        }
        zi.close()
        fi.close()
    }

    /**
     * 让压缩包在内存中解压，以HashMap<文件名，文件IO>的形式保存到内存 {name， value}
     */
    fun unzipToMap(zipFilePath: String): HashMap<String, InputStream> {
        // Every file entry is read fully into a ByteArrayInputStream, so values stay readable
        // after the zip is closed. The key is the entry name up to its first dot, so
        // "anim/wave.frag.glsl" is keyed "anim/wave", and a later entry with the same key replaces
        // an earlier one. Directory entries are skipped.
        val fi = FileInputStream(zipFilePath)
        val zi = ZipInputStream(fi)
        val hashMap = HashMap<String, InputStream>()
        var entry: ZipEntry? = zi.nextEntry
        while (entry != null) {
            if (!entry.isDirectory) {
                // if the entry is a file, extracts it
                ByteArrayOutputStream().let {
                    var buffer = ByteArray(1024)
                    var len = 0
                    do {
                        len = zi.read(buffer)
                        if (len == -1) break
                        it.write(buffer, 0, len)
                    } while (true)
                    ByteArrayInputStream(it.toByteArray()).let { ins ->
                        hashMap.put(entry.name.split(".")[0], ins)
                    }
                }
            }
            zi.closeEntry()
            entry = zi.nextEntry
        }
        zi.close()
        fi.close()
        return hashMap
    }

    /**
     * The stream is closed by use after func returns or throws.
     */
    fun useFile(file: File, func: (FileInputStream) -> Unit) {
        FileInputStream(file).use { func(it) }
    }

    companion object {
        /**
         * Log tag passed to NullClientLogHelper by getTime.
         */
        const val TAG = "VFX:COE_LOGGER"
        /**
         * DateFormat patterns: "H" gives the hour 0-23 and "h" the hour 1-12, both unpadded; "mm"
         * gives a two-digit minute.
         */
        private val HOUR_FORMAT_24 = "H"
        private val HOUR_FORMAT_12 = "h"
        private val MINUTE_FORMAT = "mm"

        var debugLog = false
    }
}
