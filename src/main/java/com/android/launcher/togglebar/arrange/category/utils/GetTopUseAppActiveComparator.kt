/*
 * Applies the base comparator first and, on a tie only, compares getInfoActive values fetched with
 * the helper's context. The arguments are reversed in that comparison, so the app with higher
 * activity comes first.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Breaks ties of the base comparator by app activity, highest first.
 **/
internal class GetTopUseAppActiveComparator<T> constructor(
    val baseComparator: Comparator<ItemInfo>,
    val helper: AppCategoryHelper
) : Comparator<ItemInfo> {

    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        val compare = baseComparator.compare(o1, o2)

        return if (compare == 0) {
            compareValues(
                ArrangeCommonUtils.getInfoActive(helper.mContext, o2),
                ArrangeCommonUtils.getInfoActive(helper.mContext, o1)
            )
        } else {
            compare
        }
    }
}
