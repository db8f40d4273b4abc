/*
 * Predicate matching items whose HotseatItemUtils package-and-type key equals that of the dragged
 * item.
 */
package com.android.launcher3.hotseat

import com.android.launcher3.model.data.ItemInfo

internal class RemoveItemFromListFilter(private val mDraggedInfo: ItemInfo) : (ItemInfo) -> Boolean {
    override fun invoke(itemInfo: ItemInfo): Boolean {
        return HotseatItemUtils.getPackageAndType(itemInfo) == HotseatItemUtils.getPackageAndType(mDraggedInfo)
    }
}
