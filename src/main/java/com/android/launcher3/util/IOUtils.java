/*
 * Stream helpers. copy moves bytes through a 4 KB buffer until the end of the stream and returns
 * how many it moved, and toByteArray gathers a whole stream in memory through copy. closeSilently
 * closes without throwing an IOException. Neither copy nor toByteArray closes the streams it is
 * given.
 */
package com.android.launcher3.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers. */
public class IOUtils {

    private static final int BUF_SIZE = 0x1000; // 4K

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[BUF_SIZE];
        long total = 0;
        int r;
        // read may fill only part of the buffer, so just r bytes are written and counted; -1 marks
        // the end of the stream.
        while ((r = from.read(buf)) != -1) {
            to.write(buf, 0, r);
            // Kept as a long, so totals past 2 GB do not overflow.
            total += r;
        }
        return total;
    }

    /** Closes the closeable, ignoring null and any error. */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                // Only IOException is swallowed; unchecked exceptions from close still propagate.
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
