/*
 * Reads and writes small files for callers that need raw bytes or text. It covers app assets, a
 * category config file that is preferred over an asset of the same name, files in the app's
 * private files directory, and arbitrary paths. Most methods log and return null or false on bad
 * input or I/O failure instead of throwing. getFileContent and inputStream2String declare
 * exceptions. Strings use the charset name the caller passes, except inputStream2String, which
 * uses the platform default, and writeStringToFile, which uses UTF-8.
 */
package com.oplus.basecommon.util

import android.content.Context
import android.text.TextUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.cust.OplusCfgFilePolicy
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
 * 文件操作帮助类
 **/
object FileOperationUtils {
    private const val TAG = "FileOperationUtils"

    /**
     * Path prefix passed to OplusCfgFilePolicy when looking up the category config file;
     * getCategoryMapBytes falls back to the asset of the same file name when that lookup yields
     * nothing.
     */
    private const val CATEGORY_FILE_PATH_PREFIX = "global/etc/launcher"

    /**
     * 获取Assets文件夹下的指定文件二进制数据
     *
     * @param context 上下文信息
     * @param fileName 文件名
     */
    @JvmStatic
    fun getAssetBytes(context: Context?, fileName: String?): ByteArray? {
        if (context == null || fileName == null) {
            LogUtils.d(TAG, "getAssetBytes $fileName null failed, file or context is null!")
            return null
        }
        var inputStream: InputStream? = null
        var result: ByteArray? = null
        try {
            inputStream = context.assets.open(fileName)
            // The array is sized from available() and filled by a single read() call; a shorter
            // read is only logged, so the unread tail stays zero in the returned array.
            val totalLength = inputStream.available()
            result = ByteArray(totalLength)
            val readLength = inputStream.read(result)
            if (totalLength != readLength) {
                LogUtils.w(TAG, "getAssetBytes totalLength=$totalLength, readLength=$readLength")
            }
        } catch (e: Exception) {
            // If an exception comes after allocation, the partly filled array is still returned;
            // null comes back only when opening the asset or allocating the array did not succeed.
            LogUtils.e(TAG, "getAssetBytes e = $e")
        } finally {
            IOUtils.closeSilently(inputStream)
        }
        return result
    }

    /**
     * 获取某个Activity Category信息的二进制数据
     * @param context 上下文信息
     * @param fileName 文件名
     */
    @JvmStatic
    fun getCategoryMapBytes(context: Context?, fileName: String?): ByteArray? {
        if (context == null || fileName == null) {
            LogUtils.d(TAG, "getCategoryMapBytes $fileName null failed, file or context is null!")
            return null
        }
        // runCatching keeps any exception from the policy lookup or the read from escaping; a null
        // value means no existing config file was found.
        val res = runCatching {

            val cfgFile = OplusCfgFilePolicy.getCfgTopPriorityFile(fileName, CATEGORY_FILE_PATH_PREFIX,
                android.os.UserHandle.USER_CURRENT)
            cfgFile?.takeIf { it.exists() }?.let {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getCategoryMapBytes, read from file.")
                }

                FileInputStream(it).use { fileInputStream ->
                    fileInputStream.readAllBytes()
                }
            }
        }

        res.onFailure {
            LogUtils.e(TAG, "getCategoryMapBytes, can not get category file")
        }

        // Because onSuccess is inline, `return it` leaves getCategoryMapBytes itself, so a file
        // that was read wins; a null success or a failure falls through to the asset copy below.
        res.onSuccess {
            it?.also { return it }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "getCategoryMapBytes, read from asset.")
        }

        return getAssetBytes(context, fileName)
    }

    /**
     * 获取Internal目录下指定文件信息
     * @param context 上下文信息
     * @param fileName 文件名
     */
    @JvmStatic
    private fun getContextFileBytes(context: Context, fileName: String?): ByteArray? {
        if (fileName.isNullOrEmpty()) {
            LogUtils.d(TAG, "getContextFileBytes null failed, file is null!")
            return null
        }
        var inputStream: FileInputStream? = null
        var result: ByteArray? = null
        try {
            // openFileInput resolves the name inside the app's private files directory; a missing
            // file throws, which is caught, so the method returns null.
            inputStream = context.openFileInput(fileName)
            if (inputStream != null) {
                val totalLength = inputStream.available()
                result = ByteArray(totalLength)
                val readLength = inputStream.read(result)
                if (totalLength != readLength) {
                    LogUtils.w(
                        TAG,
                        "getContextFileBytes totalLength=" + totalLength + ", readLength=" + readLength
                    )
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getContextFileBytes e:$e")
        } finally {
            IOUtils.closeSilently(inputStream)
        }
        return result
    }

    /**
     * 获取Internal目录下指定文件信息
     * @param context 上下文信息
     * @param fileName 文件名
     * @param fileFormat 字符集
     */
    @JvmStatic
    fun getContextFileBytes(context: Context, fileName: String?, fileFormat: String): String? {
        // An empty or unreadable file yields null rather than an empty string. Charset.forName
        // runs outside any try, so an unknown charset name throws to the caller.
        getContextFileBytes(context, fileName)?.takeIf {
            it.isNotEmpty()
        }?.also {
            return String(it, Charset.forName(fileFormat))
        }
        LogUtils.d(TAG, "getContextFileBytes null failed, data is null!")
        return null
    }

    /**
     * 将文件内容读取为字符串
     * @param file 输入的文件
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getFileContent(file: File?): String? {
        // Returns null for a null file, a missing file or a directory. Read errors from
        // inputStream2String propagate, while an error while closing is only logged.
        if (file?.exists() == true && !file.isDirectory) {
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(file)
                return inputStream2String(inputStream)
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    LogUtils.e(TAG, "getFileContent e = $e")
                }
            }
        }
        return null
    }

    /**
     * 将输入流内容转换为字符串
     * @param inputStream 输入流
     */
    @JvmStatic
    @Throws(IOException::class)
    fun inputStream2String(inputStream: InputStream): String {
        // Copies 1024-byte chunks until read returns -1, then decodes with the platform default
        // charset. The stream is left open; closing it is up to the caller, as getFileContent
        // does.
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var count: Int
        while ((inputStream.read(buffer, 0, 1024).also { count = it }) != -1) {
            out.write(buffer, 0, count)
        }
        val data = out.toByteArray()
        return String(data)
    }

    /**
     * 指定文件是否存在
     * @param context 上下文信息
     * @param fileName 文件名
     */
    @JvmStatic
    fun isContextFileValid(context: Context, fileName: String?): Boolean {
        if (fileName.isNullOrEmpty()) {
            LogUtils.d(TAG, "isContextFileValid false failed, file is null!")
            return false
        }
        if (context.filesDir == null) {
            LogUtils.d(TAG, "isContextFileValid false failed, filesDir is null!")
            return false
        }
        // A file counts as valid only when it exists and has a non-zero length, so a zero-byte
        // file reads as absent.
        val filePath = context.filesDir.absolutePath + File.separator + fileName
        return if (TextUtils.isEmpty(filePath)) {
            false
        } else {
            File(filePath).let {
                it.exists() && it.length() != 0L
            }
        }
    }

    /**
     * 创建文件，并写入指定内容
     * @param context 上下文
     * @param fileName 文件名
     * @param data 文件内容
     * @param fileFormat 字符集
     */
    @JvmStatic
    fun saveToContextFile(context: Context, fileName: String?, data: String?, fileFormat: String): Boolean {
        if (data.isNullOrEmpty()) {
            LogUtils.d(TAG, "saveToContextFile $fileName false failed, data is null!")
            return false
        }
        // An unknown charset name makes Charset.forName throw here, outside the byte overload's
        // try, so it reaches the caller instead of becoming false.
        val dataBytes = data.toByteArray(Charset.forName(fileFormat))
        return saveToContextFile(context, fileName, dataBytes)
    }

    /**
     * 创建文件，并写入指定内容
     * @param context 上下文
     * @param fileName 文件名
     * @param data 文件内容
     */
    @JvmStatic
    private fun saveToContextFile(context: Context, fileName: String?, data: ByteArray?): Boolean {
        if (fileName.isNullOrEmpty()) {
            LogUtils.d(TAG, "saveToContextFile false failed, fileName is null!")
            return false
        }
        if (data == null || data.isEmpty()) {
            LogUtils.d(TAG, "saveToContextFile $fileName false failed, data is null!")
            return false
        }
        return try {
            val byteArrayInputStream = ByteArrayInputStream(data)
            // MODE_PRIVATE replaces any existing file with the same name. use closes the output
            // stream even if the copy fails, and any exception becomes a false result.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fileOutputStream ->
                byteArrayInputStream.copyTo(fileOutputStream, 32768)
            }
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "saveToContextFile e:$e")
            false
        }
    }

    /**
     * 写字符串到指定文件
     * @param filePath 文件路径
     * @param content 文件内容
     * @param isReplace 是否替换
     */
    @JvmStatic
    fun writeStringToFile(filePath: String?, content: String?, isReplace: Boolean): Boolean {
        if (TextUtils.isEmpty(content)) {
            LogUtils.w(TAG, "writeStringToFile, content is empty or null.")
            return false
        }

        if (TextUtils.isEmpty(filePath)) {
            LogUtils.w(TAG, "writeStringToFile, filePath is empty or null.")
            return false
        }

        LogUtils.d(TAG, "writeStringToFile, isReplace = $isReplace")

        val file = File(filePath!!)

        // do/while(false) runs once; it only groups the pre-write checks. With isReplace false an
        // existing file is kept and the method returns true; a missing file is written.
        do {
            if (!isReplace && file.exists()) {
                LogUtils.d(TAG, "writeStringToFile, file exist, but isReplace is false")
                return true
            }

            // A failed delete is only logged; opening the FileOutputStream below truncates the
            // file anyway.
            if (file.exists() && !file.delete()) {
                LogUtils.w(
                    TAG, "writeStringToFile, delete failed. file = $file"
                )
            }

            // Parent directories are created so the open below can succeed; a failed mkdirs is
            // only logged, and the open then reports the problem.
            val tmp = file.parentFile
            if (!tmp.exists() && !tmp.mkdirs()) {
                LogUtils.w(TAG, "writeStringToFile, mkdirs failed. tmp = $tmp")
            }
        } while (false)

        var pw: PrintWriter? = null
        var ops: FileOutputStream? = null
        var opsw: OutputStreamWriter? = null
        try {
            ops = FileOutputStream(file)
            opsw = OutputStreamWriter(ops, Charsets.UTF_8)
            pw = PrintWriter(opsw)
            // println appends a line separator, so the file ends with a newline. PrintWriter
            // reports write errors through checkError rather than exceptions, so the catch mainly
            // covers opening the file. The text is flushed when the finally block closes the
            // writer.
            pw.println(content)
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "writeStringToFile e = $e")
            return false
        } finally {
            // pw wraps opsw, which wraps ops, so closing pw first flushes the text and closes the
            // whole chain.
            IOUtils.closeSilently(pw)
            IOUtils.closeSilently(ops)
            IOUtils.closeSilently(opsw)
        }
    }

}
