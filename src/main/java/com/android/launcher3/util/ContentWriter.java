/*
 * Collects the column values of one launcher database row in a ContentValues map through chained
 * put calls. Icons are converted to PNG bytes, intents to URI strings and users to a long. A
 * writer built with CommitParams can write the values back itself: commit updates the rows its
 * where clause selects. Otherwise the values are only read through getValues.
 */
package com.android.launcher3.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;


import java.io.ByteArrayOutputStream;

/** Builds the values of an item row of the launcher database. */
public class ContentWriter {

    public final Context mContext;
    /**
     * When passed in, this is the caller's own map, so puts change it directly.
     */
    private final ContentValues mValues;
    /** Where commit writes the values (null for a writer that only builds values). */
    private CommitParams mCommitParams;

    public ContentWriter(Context context) {
        this(new ContentValues(), context);
    }

    public ContentWriter(ContentValues values, Context context) {
        mValues = values;
        mContext = context;
    }

    /** A writer whose commit updates the rows that the params select. */
    public ContentWriter(Context context, CommitParams commitParams) {
        this(context);
        mCommitParams = commitParams;
    }

    /**
     * Each put returns this so calls can be chained.
     */
    public ContentWriter put(String key, Integer value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, Long value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, CharSequence value) {
        // Char sequences are stored as plain strings; null stays null.
        mValues.put(key, value == null ? null : value.toString());
        return this;
    }

    public ContentWriter put(String key, byte[] value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, UserHandle user) {
        // The user is stored as its hashCode widened to long.
        return put(key, (long) user.hashCode());
    }

    /** Stores the icon as PNG bytes. */
    public ContentWriter putIcon(Bitmap icon, UserHandle user) {
        // A null icon leaves the map unchanged.
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 100 is passed, though PNG is lossless and ignores it.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            mValues.put("icon", out.toByteArray());
        }
        return this;
    }

    public ContentWriter putIcon(com.android.launcher3.icons.BitmapInfo value, UserHandle user) {
        // Missing or low-resolution icons are not stored.
        return putIcon(value == null || value.isNullOrLowRes() ? null : value.icon, user);
    }

    /** Updates the selected rows of the favorites table with the values; the rows changed. */
    public int commit() {
        // A writer without params has no target rows.
        if (mCommitParams == null) {
            throw new IllegalStateException("No rows to commit to");
        }
        return mContext.getContentResolver().update(mCommitParams.mUri, getValues(mContext),
                mCommitParams.mWhere, mCommitParams.mSelectionArgs);
    }

    public ContentWriter put(String key, android.content.Intent value) {
        // Intents are stored as the URI string from toUri(0).
        mValues.put(key, value == null ? null : value.toUri(0));
        return this;
    }

    public ContentValues getValues() {
        return mValues;
    }

    /** The values; the icon is already in them, whether or not the target package is known. */
    public ContentValues getValues(Context context, String targetPackage) {
        return mValues;
    }

    public ContentValues getValues(Context context) {
        return mValues;
    }

    /** The rows a writer commits to. */
    public static class CommitParams {
        final android.net.Uri mUri;
        final String mWhere;
        final String[] mSelectionArgs;

        public CommitParams(String where, String[] selectionArgs) {
            // Defaults to the favorites content URI.
            this(com.android.launcher3.LauncherSettings.Favorites.CONTENT_URI, where,
                    selectionArgs);
        }

        public CommitParams(android.net.Uri uri, String where, String[] selectionArgs) {
            mUri = uri;
            mWhere = where;
            mSelectionArgs = selectionArgs;
        }
    }
}
