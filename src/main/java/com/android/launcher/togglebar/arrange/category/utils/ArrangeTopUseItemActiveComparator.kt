/*
 * Wraps a base comparator and, only when it reports a tie, orders by
 * ArrangeCommonUtils.getInfoActive read through the helper's context. The second item's activity
 * is passed first, so the more active item sorts ahead.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * Breaks ties of the base comparator by item activity, highest first.
 **/
internal class ArrangeTopUseItemActiveComparator<T> constructor(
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
