/*
 * The writer is made only when run is called, so the values match the item at write time rather
 * than when the runnable was created.
 */
package com.android.launcher3.model;

import android.net.Uri;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ContentWriter;

import java.util.function.Supplier;

/**
 * Updates the database row of an item with the values its writer gives (built when it runs).
 */
public class UpdateItemRunnable implements Runnable {

    private final ItemInfo mItem;
    private final Supplier<ContentWriter> mWriter;
    private final String mCallers;

    public UpdateItemRunnable(ItemInfo item, Supplier<ContentWriter> writer) {
        this(item, writer, null);
    }

    public UpdateItemRunnable(ItemInfo item, Supplier<ContentWriter> writer, String callers) {
        mItem = item;
        mWriter = writer;
        mCallers = callers;
    }

    @Override
    public void run() {
        ContentWriter writer = mWriter.get();
        // The row is addressed by the item's id alone, with no selection, so only that row
        // changes.
        Uri uri = LauncherSettings.Favorites.getContentUri(mItem.id);
        writer.mContext.getContentResolver().update(uri, writer.getValues(writer.mContext),
                null, null);
    }
}
