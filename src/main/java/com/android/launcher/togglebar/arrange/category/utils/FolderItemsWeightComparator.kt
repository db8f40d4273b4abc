package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Orders the items of a folder by weight, highest first.
 **/
internal class FolderItemsWeightComparator<T> : Comparator<ItemInfo> {
    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        // The arguments are swapped so the heaviest item comes first.
        return compareValues(o2.weight, o1.weight)
    }
}
