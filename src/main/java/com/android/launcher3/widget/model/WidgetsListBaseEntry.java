package com.android.launcher3.widget.model;

import com.android.launcher3.model.data.PackageItemInfo;

/** Holder class to store the package information of an entry shown in the widgets list. */
public abstract class WidgetsListBaseEntry {

    public final PackageItemInfo mPkgItem;
    public final String mTitleSectionName;

    public WidgetsListBaseEntry(PackageItemInfo pkgItem, String titleSectionName) {
        mPkgItem = pkgItem;
        mTitleSectionName = titleSectionName;
    }
}
