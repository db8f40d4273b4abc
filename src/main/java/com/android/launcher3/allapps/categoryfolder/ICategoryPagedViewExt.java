/*
 * Contract for placing a category folder's items onto its pages.
 */
package com.android.launcher3.allapps.categoryfolder;

import com.android.launcher3.model.data.ItemInfo;

import java.util.List;

public interface ICategoryPagedViewExt {

    void arrangeChildren(List<ItemInfo> itemList);
}
