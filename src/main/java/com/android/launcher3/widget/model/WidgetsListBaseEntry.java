/*
 * Base class for widget list entries. It holds a package's item, the section title and its own
 * copy of the package's widgets, and gives the entry a rank for sorting.
 */
package com.android.launcher3.widget.model;

import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.PackageItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class to store the package information of an entry shown in the widgets list, with
 * the widgets of the package (none for entries that only head a section).
 */
public abstract class WidgetsListBaseEntry {

    public final PackageItemInfo mPkgItem;
    public final String mTitleSectionName;
    public final List<WidgetItem> mWidgets;

    public WidgetsListBaseEntry(PackageItemInfo pkgItem, String titleSectionName) {
        // An entry made without widgets holds an empty list.
        this(pkgItem, titleSectionName, Collections.emptyList());
    }

    public WidgetsListBaseEntry(PackageItemInfo pkgItem, String titleSectionName,
            List<? extends WidgetItem> widgets) {
        mPkgItem = pkgItem;
        mTitleSectionName = titleSectionName;
        // The list is copied, so later changes to the caller's list do not reach the entry, and a
        // null list becomes empty. The copy itself is a mutable ArrayList.
        mWidgets = new ArrayList<>(widgets == null ? Collections.emptyList() : widgets);
    }

    /** The sort rank of the entry in the list, lower first; plain entries rank 0. */
    public int getRank() {
        return 0;
    }
}
