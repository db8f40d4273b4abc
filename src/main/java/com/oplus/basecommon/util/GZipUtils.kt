/*
 * Compresses and decompresses byte arrays in memory in GZIP format, and each method returns null
 * for null or empty input. Errors are logged, not thrown, so a failed call can still return a
 * partial or empty array rather than null.
 */
package com.oplus.basecommon.util

import com.oplus.basecommon.log.LogUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * GZip压缩工具
 **/
object GZipUtils {
    private const val TAG = "GZipUtils"

    /**
     * 压缩指定字节数据
     * @param bytes 需要压缩的数据
     */
    @JvmStatic
    fun compress(bytes: ByteArray?): ByteArray? {
        if (bytes == null || bytes.isEmpty()) {
            LogUtils.d(TAG, "compress bytes is null!")
            return null
        }
        val out = ByteArrayOutputStream()
        var gZIPOutputStream: GZIPOutputStream? = null
        try {
            gZIPOutputStream = GZIPOutputStream(out)
            gZIPOutputStream.write(bytes)
        } catch (e: Exception) {
            LogUtils.e(TAG, "compress write e:$e")
        } finally {
            // Closing out before the GZIP stream has no effect, because closing a
            // ByteArrayOutputStream does nothing. Closing the GZIP stream is what writes the
            // remaining compressed data and trailer into out, so toByteArray must come after it.
            try {
                out.close()
                gZIPOutputStream?.close()
            } catch (e: IOException) {
                LogUtils.e(TAG, "compress close e:$e")
            }
        }
        return out.toByteArray()
    }

    /**
     * 解压缩指定数据
     * @param bytes 需要解压的数据
     */
    @JvmStatic
    fun uncompress(bytes: ByteArray?): ByteArray? {
        if (bytes == null || bytes.isEmpty()) {
            LogUtils.d(TAG, "uncompress bytes is null!")
            return null
        }
        val out = ByteArrayOutputStream()
        val input = ByteArrayInputStream(bytes)
        var zin: GZIPInputStream? = null
        try {
            // The constructor reads the header, so non-GZIP input throws here and the method
            // returns an empty array; corrupt data found later keeps whatever was already decoded.
            zin = GZIPInputStream(input)
            val buffer = ByteArray(1024)
            var offset: Int
            while (zin.read(buffer).also { offset = it } >= 0) {
                out.write(buffer, 0, offset)
            }
        } catch (e: IOException) {
            LogUtils.e(TAG, "uncompress read e:$e")
        } finally {
            try {
                out.close()
                zin?.close()
                input.close()
            } catch (e: IOException) {
                LogUtils.e(TAG, "uncompress close e:$e")
            }
        }
        return out.toByteArray()
    }
}
