/*
 * The second weight goes first, so heavier apps sort ahead, and equal weights tie.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Orders apps by weight, highest first.
 **/
internal class GetTopUseAppWeightComparator<T> : Comparator<ItemInfo> {
    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        return compareValues(o2.weight, o1.weight)
    }
}
