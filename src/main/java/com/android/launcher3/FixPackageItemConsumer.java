/*
 * Hands each widget list entry, together with the sheet and icon cache given at construction, to
 * OplusWidgetsFullSheet.fixPackageItemForEntry. Because it is a Consumer, it fits anywhere entries
 * are walked one by one, such as a forEach over the widget list.
 */
package com.android.launcher3;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.views.OplusWidgetsFullSheet;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;

import java.util.function.Consumer;

/** Fixes the package item (title, icon) of each widget list entry of the widget panel. */
public class FixPackageItemConsumer implements Consumer<WidgetsListBaseEntry> {

    private final OplusWidgetsFullSheet mSheet;
    private final int mId;
    private final IconCache mCache;

    public FixPackageItemConsumer(OplusWidgetsFullSheet sheet, int id, IconCache cache) {
        mSheet = sheet;
        mId = id;
        mCache = cache;
    }

    @Override
    public void accept(WidgetsListBaseEntry entry) {
        OplusWidgetsFullSheet.fixPackageItemForEntry(mSheet, mCache, entry);
    }
}
