/*
 * Unpacks int blobs from the search service into arrays.
 */
package com.oplus.dmp.sdk.common.utils;

import java.nio.ByteBuffer;

/**
 * Byte helpers for the blobs of the search service's results.
 */
public class ByteUtils {
    /** The ints a blob holds, four bytes each. */
    public static int[] toIntArray(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Reads are big-endian, ByteBuffer's default; trailing bytes are dropped, so 9 bytes give
        // 2 ints.
        int[] values = new int[bytes.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getInt();
        }
        return values;
    }
}
