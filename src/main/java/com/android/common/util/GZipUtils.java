/*
 * Compresses and decompresses whole byte arrays in memory with the gzip format. Both methods are
 * stateless and return null for null or empty input. On an I/O failure they log the error and
 * still return the bytes produced so far.
 */
package com.android.common.util;

import com.android.common.debug.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.JvmStatic;

public final class GZipUtils {

    public static final GZipUtils INSTANCE = new GZipUtils();

    private static final String TAG = "GZipUtils";

    private GZipUtils() {
    }

    /**
     * 使用gzip进行压缩
     */
    @JvmStatic
    public static final byte[] compress(byte[] bytes){
        // Empty input yields null rather than an empty array, so callers must null-check.
        if (bytes == null || bytes.length == 0) {
            LogUtils.d(TAG, "compress bytes is null!");
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
        } catch (Exception e) {
            LogUtils.e(TAG, "compress write e:" + e);
        } finally {
            // ByteArrayOutputStream.close has no effect, so closing it first is harmless.
            // gzip.close then finishes the stream and writes the gzip trailer into out.
            try {
                out.close();
                if (gzip != null) {
                    gzip.close();
                }

            } catch (IOException e) {
                LogUtils.e(TAG, "compress close e:" + e);
            }
        }
        // This runs after gzip.close, so the trailer is included. Reading out before that close
        // would give an incomplete stream. If the write failed, the partial output is returned.
        return out.toByteArray();
    }

    /**
     * 使用gzip进行解压缩
     */
    @JvmStatic
    public static final byte[] uncompress(byte[] bytes) {
        // The empty and null case mirrors compress: the result is null, not an empty array.
        if (bytes == null || bytes.length == 0) {
            LogUtils.d(TAG, "uncompress bytes is null!");
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream ungzip = null;
        try {
            byte[] buffer = new byte[1024];
            int n = 0;
            ungzip = new GZIPInputStream(in);
            // read returns -1 only at the end of the compressed data, so the loop copies until
            // then in chunks of up to 1024 bytes.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "uncompress read e:" + e);
        } finally {
            try {
                out.close();
                if (ungzip != null) {
                    ungzip.close();
                }
                in.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "uncompress close e:" + e);
            }
        }
        // For corrupt or non-gzip input the exception is only logged. Whatever was decoded before
        // the failure is returned, possibly an empty array.
        return out.toByteArray();
    }

}
