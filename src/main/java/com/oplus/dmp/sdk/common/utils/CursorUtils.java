/*
 * Converts a cursor cell to the boxed Java value of its field's data type, and decodes hit-term
 * blobs into int arrays.
 */
package com.oplus.dmp.sdk.common.utils;

import android.database.Cursor;

import com.oplus.dmp.sdk.index.config.DataType;

/**
 * Reads the values of a search result's row by the type of their field.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /**
     * The value in the column as its field type holds it; null for a null cell.
     */
    public static Object getValue(Cursor cursor, DataType type, int index) {
        // Checked first so that a null cell is never returned as 0 or false.
        if (cursor.isNull(index)) {
            return null;
        }
        switch (type) {
            case DATA_TYPE_BOOL:
                // Any non-zero stored value reads as true.
                return cursor.getLong(index) != 0L;
            case DATA_TYPE_BYTE:
                // Read as an int and narrowed, so a stored 300 comes back as 44.
                return (byte) cursor.getInt(index);
            case DATA_TYPE_SHORT:
                return cursor.getShort(index);
            case DATA_TYPE_INT:
                return cursor.getInt(index);
            case DATA_TYPE_LONG:
                return cursor.getLong(index);
            case DATA_TYPE_FLOAT:
                return cursor.getFloat(index);
            case DATA_TYPE_DOUBLE:
                return cursor.getDouble(index);
            case DATA_TYPE_BYTES:
                return cursor.getBlob(index);
            default:
                // Strings, and any type not listed above, are read as text.
                return cursor.getString(index);
        }
    }

    /**
     * The ids of the query terms a row hit, which the service packs into a blob of ints.
     */
    public static int[] getHitTermIds(Cursor cursor, int index) {
        byte[] blob = cursor.getBlob(index);
        // A null blob gives an empty array, so callers need no null check.
        return blob == null ? new int[0] : ByteUtils.toIntArray(blob);
    }
}
