package com.android.launcher3.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;


import java.io.ByteArrayOutputStream;

/** Builds the values of an item row of the launcher database. */
public class ContentWriter {

    public final Context mContext;
    private final ContentValues mValues;

    public ContentWriter(Context context) {
        this(new ContentValues(), context);
    }

    public ContentWriter(ContentValues values, Context context) {
        mValues = values;
        mContext = context;
    }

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
        mValues.put(key, value == null ? null : value.toString());
        return this;
    }

    public ContentWriter put(String key, byte[] value) {
        mValues.put(key, value);
        return this;
    }

    public ContentWriter put(String key, UserHandle user) {
        return put(key, (long) user.hashCode());
    }

    /** Stores the icon as PNG bytes. */
    public ContentWriter putIcon(Bitmap icon, UserHandle user) {
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            mValues.put("icon", out.toByteArray());
        }
        return this;
    }

    public ContentValues getValues(Context context) {
        return mValues;
    }
}
