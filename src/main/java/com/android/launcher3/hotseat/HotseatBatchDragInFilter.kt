/*
 * Predicate that compares each candidate with the stored item through
 * HotseatSpringCenterLayoutViewModel's equal extension.
 */
package com.android.launcher3.hotseat

import com.android.launcher3.model.data.ItemInfo

internal class HotseatBatchDragInFilter(private val mItem: ItemInfo) : (ItemInfo) -> Boolean {
    override fun invoke(it: ItemInfo): Boolean {
        return with(HotseatSpringCenterLayoutViewModel) { it.equal(mItem) }
    }
}
