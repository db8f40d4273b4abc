/*
 * A widget list entry that carries the widgets of one package. It adds nothing to the base entry,
 * which copies the list it is given.
 */
package com.android.launcher3.widget.model;

import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.PackageItemInfo;

import java.util.List;

/** List of widgets of one package for the widgets list. */
public class WidgetsListContentEntry extends WidgetsListBaseEntry {

    public WidgetsListContentEntry(PackageItemInfo pkgItem, String titleSectionName,
            List<? extends WidgetItem> items) {
        super(pkgItem, titleSectionName, items);
    }
}
