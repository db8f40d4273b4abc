/*
 * Chains onto a base comparator and ranks item types only to settle its ties.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * 根据 itemType 排名降序排序（105 > 100 > 5 > 其他），仅在之前规则相同时生效，不能改变之前规则的顺序
 **/
internal class ItemTypeRankComparator<T> constructor(val baseComparator: Comparator<ItemInfo>) :
    Comparator<ItemInfo> {

    override fun compare(o2: ItemInfo, o1: ItemInfo): Int {
        var rank1 = 0
        var rank2 = 0
        val compare = baseComparator.compare(o2, o1)

        if (compare == 0) {
            when (o2.itemType) {
                5 -> rank1 = 1
                100 -> rank1 = 2
                105 -> rank1 = 3
            }

            when (o1.itemType) {
                5 -> rank2 = 1
                100 -> rank2 = 2
                105 -> rank2 = 3
            }

            // The parameters are named o2 then o1, so rank1 belongs to the first argument; types
            // 105 and 5 give compareValues(1, 3) = -1, putting 105 first.
            return compareValues(rank2, rank1)
        } else {
            return compare
        }
    }

}
