/*
 * Reads and writes small files: assets, files in the app's private files directory, and arbitrary
 * paths. Most methods log and return null or false on missing input or I/O errors, but
 * getFileContent and inputStream2String let exceptions reach the caller. Private-file text goes
 * through the public saveToContextFile and getContextFileBytes overloads, which convert between
 * String and bytes with a named charset and delegate to private byte-level overloads built on
 * openFileOutput and openFileInput. Whole-file reads size the buffer from available() and fill it
 * with a single read.
 */
package com.android.common.util

import android.content.Context
import android.text.TextUtils
import com.android.common.debug.LogUtils
import com.android.launcher3.util.IOUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.Charset

/**
 * 文件操作类
 */
object FileOperationUtils {
    private const val TAG = "FileOperationUtils"

    /**
     * 获取asset数据
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 二进制数组
     */
    @JvmStatic
    fun getAssetBytes(context: Context?, fileName: String?): ByteArray? {
        // Either null gives null without touching the asset manager.
        if (context == null || fileName == null) {
            LogUtils.d(TAG, "getAssetBytes $fileName null failed, file or context is null!")
            return null
        }
        var `is`: InputStream? = null
        var data: ByteArray? = null
        try {
            `is` = context.assets.open(fileName)
            // Read the entire asset into a local byte buffer.
            val totalLength = `is`.available()
            data = ByteArray(totalLength)
            // One read() may return fewer bytes than requested; a shortfall is only logged, and
            // the array keeps its full length with the unfilled tail left as zeroes.
            val readLength = `is`.read(data)
            if (totalLength != readLength) {
                LogUtils.w(
                    TAG,
                    "getAssetBytes totalLength=$totalLength, readLength=$readLength"
                )
            }
        } catch (e: Exception) {
            // If opening fails, data stays null; a failure after allocation still returns the
            // allocated array.
            LogUtils.e(TAG, "getAssetBytes e = $e")
        } finally {
            IOUtils.closeSilently(`is`)
        }
        return data
    }

    /**
     * 获取文件
     *
     * @param context    上下文
     * @param fileName   文件名
     * @param fileFormat 编码
     * @return 返回数据
     */
    @JvmStatic
    fun getContextFileBytes(context: Context, fileName: String?, fileFormat: String): String? {
        val contextFileBytes = getContextFileBytes(context, fileName)
        // An empty file gives null, not an empty string.
        if (null == contextFileBytes || contextFileBytes.isEmpty()) {
            LogUtils.d(TAG, "getContextFileBytes null failed, data is null!")
            return null
        }
        // Charset.forName throws for an unknown charset name, and that is not caught here.
        val charset = Charset.forName(fileFormat)
        return String(contextFileBytes, charset)
    }

    /**
     * 获取文件内容
     *
     * @param file 文件
     * @return 返回内容
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getFileContent(file: File?): String? {
        // A missing path or a directory gives null; read errors are thrown to the caller.
        if (null == file || !file.exists() || file.isDirectory) {
            return null
        }
        var fis: FileInputStream? = null
        var content: String? = null
        try {
            fis = FileInputStream(file)
            content = inputStream2String(fis)
        } finally {
            if (null != fis) {
                try {
                    fis.close()
                } catch (e: Exception) {
                    LogUtils.e(TAG, "getFileContent e = $e")
                }
            }
        }
        return content
    }

    /**
     * 流转为字符串
     *
     * @param inputStream 流
     * @return 返回字符串
     */
    @JvmStatic
    @Throws(IOException::class)
    fun inputStream2String(inputStream: InputStream): String {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        // also assigns the count to len before the -1 check, so each pass writes exactly the bytes
        // just read.
        while (-1 != inputStream.read(buffer, 0, buffer.size).also { len = it }) {
            output.write(buffer, 0, len)
        }
        // Always decoded as UTF-8, whatever charset the stream was written with.
        return String(output.toByteArray(), Charset.forName("UTF-8"))
    }

    /**
     * 判断是否存在
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return true存在且不为空，否则false
     */
    @JvmStatic
    fun isContextFileValid(context: Context, fileName: String?): Boolean {
        if (null == fileName || fileName.isEmpty()) {
            LogUtils.d(TAG, "isContextFileValid false failed, file is null!")
            return false
        }
        if (context.filesDir == null) {
            LogUtils.d(TAG, "isContextFileValid false failed, filesDir is null!")
            return false
        }
        val pathName = context.filesDir.absolutePath + File.separator + fileName
        if (!TextUtils.isEmpty(pathName)) {
            val file = File(pathName)
            // An existing but zero-length file counts as not valid.
            if (file.exists() && 0L != file.length()) {
                return true
            }
        }
        return false
    }

    /**
     * 保存文件数据
     *
     * @param context    上下文
     * @param fileName   文件名
     * @param filedata   文件数据
     * @param fileFormat 编码
     * @return 是否保存成功
     */
    @JvmStatic
    fun saveToContextFile(context: Context, fileName: String?, filedata: String?, fileFormat: String): Boolean {
        // Empty text is refused, so this path never writes an empty file.
        if (filedata == null || filedata.isEmpty()) {
            LogUtils.d(TAG, "saveToContextFile $fileName false failed, data is null!")
            return false
        }
        val charset = Charset.forName(fileFormat)
        val dataBytes = filedata.toByteArray(charset)
        return saveToContextFile(context, fileName, dataBytes)
    }

    /**
     * 储存数据到文件
     *
     * @param filePath  文件路径
     * @param content   数据
     * @param isReplace 是否替换
     * @return true或false
     */
    @JvmStatic
    fun writeStringToFile(filePath: String?, content: String?, isReplace: Boolean): Boolean {
        // Both checks use TextUtils.isEmpty, so null and "" are treated alike.
        if (TextUtils.isEmpty(content)) {
            LogUtils.w(TAG, "writeStringToFile, content is empty or null.")
            return false
        }
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.w(TAG, "writeStringToFile, filePath is empty or null.")
            return false
        }
        LogUtils.d(TAG, "writeStringToFile, isReplace = $isReplace")
        val file = File(filePath)
        // Writes happen when replacing or when the file is new; otherwise the existing file is
        // left as it is.
        if (isReplace || !file.exists()) {
            if (file.exists()) {
                // A failed delete is only logged; FileOutputStream below opens without append and
                // truncates the file anyway.
                val isDelete = file.delete()
                if (!isDelete) {
                    LogUtils.w(TAG, "writeStringToFile, delete failed. file = $file")
                }
            }
            // Missing parent directories are created; a mkdirs failure is only logged, and opening
            // the stream below then fails into the catch.
            val tmp = file.parentFile
            if (!tmp.exists()) {
                val mkdirsResult = tmp.mkdirs()
                if (!mkdirsResult) {
                    LogUtils.w(TAG, "writeStringToFile, mkdirs failed. tmp = $tmp")
                }
            }
            var out: FileOutputStream? = null
            var owt: OutputStreamWriter? = null
            var pw: PrintWriter? = null
            return try {
                out = FileOutputStream(file)
                owt = OutputStreamWriter(
                    out, Charsets.UTF_8
                )
                pw = PrintWriter(owt)
                // println adds a line separator, so the file holds the content followed by a
                // newline.
                pw.println(content)
                true
            } catch (e: Exception) {
                LogUtils.e(TAG, "writeStringToFile e = $e")
                false
            } finally {
                // Closing pw first flushes through owt into out; the later closes act on streams
                // that are already closed.
                IOUtils.closeSilently(pw)
                IOUtils.closeSilently(out)
                IOUtils.closeSilently(owt)
            }
        } else {
            // The existing file is kept, and the method reports true.
            LogUtils.d(TAG, "writeStringToFile, file exist, but isReplace is false")
        }
        // Reached only when the file was kept, because the write branch returns from inside try.
        return true
    }

    /**
     * 保存数据
     *
     * @param context  上下文
     * @param fileName 文件名
     * @param data     数据
     * @return 是否保存成功
     */
    @JvmStatic
    private fun saveToContextFile(context: Context, fileName: String?, data: ByteArray?): Boolean {
        // Byte-level writer behind the public saveToContextFile; it requires a non-empty name and
        // non-empty data.
        if (null == fileName || fileName.isEmpty()) {
            LogUtils.d(TAG, "saveToContextFile false failed, fileName is null!")
            return false
        }
        if (data == null || data.isEmpty()) {
            LogUtils.d(TAG, "saveToContextFile $fileName false failed, data is null!")
            return false
        }
        try {
            val buf = ByteArrayInputStream(data)
            // use closes both streams even on the return from inside the loop; MODE_PRIVATE
            // replaces any existing file of that name rather than appending.
            buf.use { ins ->
                context.openFileOutput(fileName, Context.MODE_PRIVATE).use { outs ->
                    val buffer = ByteArray(32768)
                    var len: Int
                    while (ins.read(buffer).also { len = it } > 0) {
                        outs.write(buffer, 0, len)
                    }
                    // true only after the whole array has been written; open or write failures
                    // fall through to the catch and give false.
                    return true
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "saveToContextFile e:$e")
        }
        return false
    }

    /**
     * 获取文件数据
     */
    @JvmStatic
    private fun getContextFileBytes(context: Context, fileName: String?): ByteArray? {
        if (null == fileName || fileName.isEmpty()) {
            LogUtils.d(TAG, "getContextFileBytes null failed, file is null!")
            return null
        }
        var fis: FileInputStream? = null
        var data: ByteArray? = null
        try {
            // openFileInput throws FileNotFoundException for a missing file, which is logged and
            // gives null.
            fis = context.openFileInput(fileName)
            if (fis == null) {
                return null
            }
            // Read the entire file into a local byte buffer.
            val totalLength = fis.available()
            data = ByteArray(totalLength)
            // As with assets, a short single read is only logged, and the full-length array is
            // returned.
            val readLength = fis.read(data)
            if (totalLength != readLength) {
                LogUtils.w(
                    TAG,
                    "getContextFileBytes totalLength=$totalLength, readLength=$readLength"
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getContextFileBytes e:$e")
        } finally {
            IOUtils.closeSilently(fis)
        }
        return data
    }
}
