/*
 * Serves shared files through FileProvider, but each query returns at most the display-name and
 * size columns, in the caller's order. The name can be replaced with the share app's name plus
 * ".apk". The file's real name and size are read once from the parent provider's cursor, which is
 * then closed. A one-row MatrixCursor is built from those values.
 */
package com.android.launcher.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.transition.TextConcat;

import com.android.launcher.share.ShareAppHelper;
import com.oplus.basecommon.log.LogUtils;

public class OplusShareFileProvider extends FileProvider {
    private String TAG = "OplusShareFileProvider";

    /**
     * count must not exceed source.length, or arraycopy throws.
     */
    private String[] copyOf(String[] source, int count) {
        String[] result = new String[count];
        System.arraycopy(source, 0, result, 0, count);
        return result;
    }

    private Object[] copyOf(Object[] source, int count) {
        Object[] result = new Object[count];
        System.arraycopy(source, 0, result, 0, count);
        return result;
    }

    private String getDisplayName(Cursor cursor) {
        int columnIndex;
        // Reads only the first row. An empty cursor or a missing column gives an empty string.
        if (cursor.moveToFirst() && (columnIndex = cursor.getColumnIndex("_display_name")) != -1) {
            return cursor.getString(columnIndex);
        }
        return "";
    }

    private long getSize(Cursor cursor) {
        int columnIndex;
        // -1 marks a size that could not be read, either because there is no row or because there
        // is no _size column.
        if (cursor.moveToFirst() && (columnIndex = cursor.getColumnIndex("_size")) != -1) {
            return cursor.getLong(columnIndex);
        }
        return -1L;
    }

    @Override // androidx.core.content.FileProvider, android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int next;
        if (projection == null) {
            // With no projection the caller gets both supported columns.
            projection = new String[]{"_display_name", "_size"};
        }
        Cursor query = super.query(uri, projection, selection, selectionArgs, sortOrder);
        long size = getSize(query);
        String displayName = getDisplayName(query);
        query.close();
        String shareAppName = ShareAppHelper.getInstance().getShareAppName();
        LogUtils.d(this.TAG, "query: displayName = " + displayName + ", shareAppName = " + shareAppName + ", size= " + size);
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        // Columns other than the two known ones are dropped and count tracks the filled slots. For
        // example, ["_size", "title", "_display_name"] yields the columns ["_size",
        // "_display_name"] with count 2. The arrays are then trimmed to that length.
        for (String column : projection) {
            if ("_display_name".equals(column)) {
                columns[count] = "_display_name";
                next = count + 1;
                // When the share app name is non-empty, the shown name is TextConcat.concat of
                // that name and ".apk" instead of the file's own name.
                values[count] = TextUtils.isEmpty(shareAppName) ? displayName : TextConcat.concat(shareAppName, ".apk");
            } else {
                if (!"_size".equals(column)) {
                    continue;
                }
                columns[count] = "_size";
                next = count + 1;
                values[count] = Long.valueOf(size);
            }
            count = next;
        }
        String[] copyOf = copyOf(columns, count);
        Object[] copyOf2 = copyOf(values, count);
        MatrixCursor matrixCursor = new MatrixCursor(copyOf, 1);
        matrixCursor.addRow(copyOf2);
        return matrixCursor;
    }
}
