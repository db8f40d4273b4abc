/*
 * Both items are cast to FolderInfo, so only folders may be passed; a larger mWeight sorts first.
 */
package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo

import java.util.Comparator

/**
 * 按 mWeight 降序排序文件夹
 **/
internal class FolderMWeightComparator<T> : Comparator<ItemInfo> {
    override fun compare(o1: ItemInfo, o2: ItemInfo): Int {
        return compareValues((o2 as FolderInfo).mWeight, (o1 as FolderInfo).mWeight)
    }
}
