package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Breaks ties of the base comparator for the items of a folder by activity, highest first.
 **/
internal class FolderItemsActiveComparator<T> constructor(
    val baseComparator: Comparator<in ItemInfo?>,
    val helper: AppCategoryHelper
) : Comparator<ItemInfo> {

    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        // The base comparator accepts nullable items, so any comparator over ItemInfo? can be
        // passed in.
        val compare = baseComparator.compare(o1, o2)

        return if (compare == 0) {
            // This tie-break gives the more active item first, because o2 comes first.
            compareValues(
                ArrangeCommonUtils.getInfoActive(helper.mContext, o2),
                ArrangeCommonUtils.getInfoActive(helper.mContext, o1)
            )
        } else {
            compare
        }
    }

}
