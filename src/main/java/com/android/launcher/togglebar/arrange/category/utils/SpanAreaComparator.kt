/*
 * The parameters are named o2, o1, so the second area is compared first: 4x2 against 2x2 gives
 * compareValues(4, 8) = -1, larger first.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Orders items by span area, largest first.
 **/
internal class SpanAreaComparator<T> : Comparator<ItemInfo> {
    override fun compare(o2: ItemInfo, o1: ItemInfo): Int {
        return compareValues(o1.getSpanX() * o1.getSpanY(), o2.getSpanX() * o2.getSpanY())
    }
}
