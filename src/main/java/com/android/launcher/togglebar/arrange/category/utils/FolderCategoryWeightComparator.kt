/*
 * Passing o2's weight first reverses the natural order, giving a descending sort; equal weights
 * return 0.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Orders items by weight, highest first.
 **/
internal class FolderCategoryWeightComparator<T> : Comparator<ItemInfo> {
    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        return compareValues(o2.weight, o1.weight)
    }
}
