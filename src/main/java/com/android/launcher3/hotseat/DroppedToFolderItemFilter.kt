/*
 * Predicate that matches any item whose HotseatItemUtils package-and-type key equals that of the
 * item given at construction.
 */
package com.android.launcher3.hotseat

import com.android.launcher3.model.data.ItemInfo

internal class DroppedToFolderItemFilter(private val childItemInfo: ItemInfo) : (ItemInfo) -> Boolean {
    // 过滤可能已经存在的 同样的 app 图标
    override fun invoke(itemInfo: ItemInfo): Boolean {
        return HotseatItemUtils.getPackageAndType(itemInfo) == HotseatItemUtils.getPackageAndType(childItemInfo)
    }
}
