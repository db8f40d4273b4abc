/*
 * Used as a tie-breaker; with the parameters named o2, o1, the second item's spanX is compared
 * first, so a spanX of 4 sorts before 2, and equal spans stay tied.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * 根据 横向跨度 降序排序，仅在之前规则相同时生效，不能改变之前规则的顺序
 **/
internal class SpanXComparator<T> constructor(val baseComparator: Comparator<ItemInfo>) :
    Comparator<ItemInfo> {

    override fun compare(o2: ItemInfo, o1: ItemInfo): Int {
        val compare = baseComparator.compare(o2, o1)

        return if (compare == 0) {
            compareValues(o1.getSpanX(), o2.getSpanX())
        } else {
            compare
        }
    }

}
