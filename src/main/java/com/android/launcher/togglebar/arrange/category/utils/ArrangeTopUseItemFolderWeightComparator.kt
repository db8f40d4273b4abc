/*
 * Sums each folder's content weights as doubles; both items must be FolderInfo with non-null
 * contents, or the cast or !! throws.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Orders folders by the summed weight of their contents, highest first.
 **/
internal class ArrangeTopUseItemFolderWeightComparator<T> : Comparator<ItemInfo> {
    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        var o2Weight = 0.0
        // The names are crossed: o2Weight sums o1 and o1Weight sums o2, so compareValues(o1Weight,
        // o2Weight) puts the heavier folder first.
        for (info in (o1 as FolderInfo).contents!!) {
            o2Weight += info.weight.toDouble()
        }
        var o1Weight = 0.0
        for (info in (o2 as FolderInfo).contents!!) {
            o1Weight += info.weight.toDouble()
        }
        return compareValues(o1Weight, o2Weight)
    }
}
