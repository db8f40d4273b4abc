/*
 * Reads, writes, copies and deletes launcher layout XML through a path, a File or an already-open
 * file descriptor, and text is encoded and decoded as UTF-8. Each method opens its own stream,
 * catches IOException and logs it under TAG. Where a method has a return value, failure shows up
 * as false or null instead of an exception. The write and copy paths flush and then sync the
 * descriptor before they return true. isXmlAvailable and getXmlContent can be used on the same
 * descriptor in that order.
 */
package com.android.launcher.backup.util

import android.text.TextUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object LayoutXMLUtils {

    private const val TAG = "BR-Launcher_LayoutXMLUtils"

    /**
     * 2 shl 14 is 2 × 16384 = 32768 bytes. This is the chunk size for both read loops and for the
     * copy buffer.
     */
    private const val BUF_SIZE = 2 shl 14 // 32K

    /**
     * Delete xml file by file path.
     */
    @JvmStatic
    fun deleteXmlFile(filePath: String) {
        // An empty path returns before any File is built. A missing file is skipped without a log
        // entry, and only a failed delete of an existing file is logged.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e(TAG, "deleteXmlFile failed, filePath is empty")
            return
        }
        try {
            val xmlFile = File(filePath)
            if (xmlFile.exists()) {
                val isDeleteSucceed = xmlFile.delete()
                if (!isDeleteSucceed) {
                    LogUtils.w(TAG, "deleteXmlFile xmlFile.delete failed. filePath = $filePath")
                }
            }
        } catch (e: IOException) {
            LogUtils.e(TAG, "deleteXmlFile exception, e: $e")
        }
    }

    /**
     * Write text into xml file.
     */
    @JvmStatic
    fun writeToXml(fileDescriptor: FileDescriptor?, inputString: String): Boolean {
        // An empty string or a null descriptor is refused up front with false, so a zero-byte
        // write never reaches the descriptor.
        if (TextUtils.isEmpty(inputString) || fileDescriptor == null) {
            LogUtils.w(TAG, "writeToXml failed, inputString is empty or fileDescriptor is null")
            return false
        }
        var fos: FileOutputStream? = null
        return try {
            // The string is encoded once, so the byte count is written, not the character count.
            // For example, two ASCII letters plus one Chinese character take 2 + 3 = 5 bytes.
            val data = inputString.toByteArray(Charsets.UTF_8)
            fos = FileOutputStream(fileDescriptor)
            fos.write(data, 0, data.size)
            fos.flush()
            // flush only empties the stream's buffer, and sync then asks the OS to push the
            // descriptor's data to the device. true is reached only if both finish without an
            // IOException.
            fos.fd.sync()
            true
        } catch (e: IOException) {
            LogUtils.e(TAG, "writeToXml exception, e: $e")
            false
        } finally {
            IOUtils.closeSilently(fos)
        }
    }

    /**
     * Get string content by file descriptor.
     */
    @JvmStatic
    fun getXmlContent(fileDescriptor: FileDescriptor?): String? {
        var fis: FileInputStream? = null
        var baos: ByteArrayOutputStream? = null
        return try {
            fis = FileInputStream(fileDescriptor)
            baos = ByteArrayOutputStream()
            val len = BUF_SIZE
            val buffer = ByteArray(len)
            var length: Int
            // Each read returns up to 32768 bytes, or -1 at end of stream. For example, a
            // 70000-byte file yields 32768, 32768 and 4464 before -1, and only those counts are
            // appended.
            while ((fis.read(buffer, 0, len).also { length = it }) != -1) {
                baos.write(buffer, 0, length)
            }
            // The bytes are decoded once after all chunks are gathered, so a multi-byte UTF-8
            // character that falls across a chunk boundary still decodes intact.
            val data = baos.toByteArray()
            String(data, Charsets.UTF_8)
        } catch (e: IOException) {
            LogUtils.e(TAG, "getXmlContent exception, e: $e")
            null
        } finally {
            IOUtils.closeSilently(fis)
            IOUtils.closeSilently(baos)
        }
    }

    /**
     * Get string content by file.
     */
    @JvmStatic
    fun getXmlContent(file: File?): String? {
        var fis: FileInputStream? = null
        var baos: ByteArrayOutputStream? = null
        return try {
            // This uses the same chunked read and single decode as the descriptor overload. A
            // missing file raises FileNotFoundException, which is an IOException, so the method
            // gives null.
            fis = FileInputStream(file)
            baos = ByteArrayOutputStream()
            val len = BUF_SIZE
            val buffer = ByteArray(len)
            var length: Int
            while ((fis.read(buffer, 0, len).also { length = it }) != -1) {
                baos.write(buffer, 0, length)
            }
            val data = baos.toByteArray()
            String(data, Charsets.UTF_8)
        } catch (e: IOException) {
            LogUtils.e(TAG, "getXmlContent exception, e: $e")
            null
        } finally {
            IOUtils.closeSilently(fis)
            IOUtils.closeSilently(baos)
        }
    }

    /**
     * There is content available in this XML file.
     */
    @JvmStatic
    fun isXmlAvailable(fileDescriptor: FileDescriptor?): Boolean {
        var inputStream: FileInputStream? = null
        return try {
            inputStream = FileInputStream(fileDescriptor)
            // Only a positive count of bytes readable without blocking counts as content. A count
            // of 0, as for an empty file, gives false.
            val count = inputStream.available()
            count > 0
        } catch (e: IOException) {
            LogUtils.e(TAG, "isXmlAvailable exception, e: $e")
            false
        }
        // The stream is left open: the caller reads the same descriptor next (getXmlContent), and
        // on the JVM closing a stream closes its descriptor too.
    }

    /**
     * Copy the source file to destination descriptor.
     */
    @JvmStatic
    fun copyFile(srcFile: String?, destFileDescriptor: FileDescriptor?): Boolean {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        return try {
            val src = File(srcFile)
            // If the source is missing or names a directory, the copy is skipped and true is still
            // returned, with nothing written to the destination.
            if (src.exists() && src.isFile) {
                // Source file exists.
                fis = FileInputStream(src)

                fos = FileOutputStream(destFileDescriptor)
                val data = ByteArray(BUF_SIZE)
                var n: Int
                // Exactly n bytes are written on each pass, so the last partial chunk is not
                // padded with stale buffer contents.
                while ((fis.read(data).also { n = it }) != -1) {
                    fos.write(data, 0, n)
                }
                fos.flush()
                fos.fd.sync()
            }
            true
        } catch (e: IOException) {
            LogUtils.e(TAG, "copyFile exception, e: $e")
            false
        } finally {
            // Each stream is closed in its own try, so an error closing the output still lets the
            // input be closed. Close errors are logged but do not change the value already chosen.
            try {
                fos?.close()
            } catch (e: IOException) {
                LogUtils.e(TAG, "copyFile exception occur while close out stream")
            }
            try {
                fis?.close()
            } catch (e: IOException) {
                LogUtils.e(TAG, "copyFile exception occur while close in stream")
            }
        }
    }

}
