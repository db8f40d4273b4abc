/*
 * closeQuietly returns at once for null and swallows an IOException from close. Any other
 * exception, such as a runtime one, still propagates.
 */
package com.privilin.payPlugin;

import java.io.Closeable;
import java.io.IOException;

/** Closes a stream, if there is one, without letting a close error escape. */
public class CommonUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The account server's request cipher; its algorithm is not in this program. */
    public static String encrypt(byte[] key, byte[] data) {
        throw new UnsupportedOperationException("no account server cipher");
    }
}
