/*
 * Keeps a list of hotseat ItemInfo positions in step with added or swapped items by writing fresh
 * copies into it. Replacements find the last entry that HotseatSpringCenterLayoutViewModel.equal
 * matches and keep that slot's cellX and screenId, so the item changes but its place does not.
 * When the list is null, no method changes a list, though replaceExpandItems still updates the
 * background data model.
 */
package com.android.launcher3.hotseat

import android.util.Pair
import com.android.common.LauncherApplication
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo

class HotseatViewPositionController {

    /**
     * 将每个待添加的图标复制为 WorkspaceItemInfo 后追加到列表末尾
     */
    fun addExpandItems(viewPosition: MutableList<ItemInfo>?, toBeAdd: ArrayList<ItemInfo>) {
        for (info in toBeAdd) {
            viewPosition?.add(WorkspaceItemInfo().apply { copyFrom(info) })
        }
    }

    /**
     * For each pair this adds the new item to and removes the old one from the background data
     * model, then records the index of the last list entry matching the old item. The list is
     * written only after every pair has been matched.
     */
    fun replaceExpandItems(viewPosition: MutableList<ItemInfo>?, toBeReplaces: ArrayList<Pair<ItemInfo, ItemInfo>>) {//替换已有的
        // Keyed by index, so if two pairs match the same slot, the later pair wins.
        val indexMap = mutableMapOf<Int, ItemInfo>()
        for (pair in toBeReplaces) {
            // Runs before the index lookup, whether or not the old item is in the list, and is
            // skipped when no LauncherAppState instance exists.
            LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel?.let { bgDataModel ->
                bgDataModel.addItem(
                    LauncherApplication.getAppContext(),
                    pair.second,
                    true
                )
                bgDataModel.removeItem(
                    LauncherApplication.getAppContext(),
                    pair.first
                )
            }
            val replaceIndex = viewPosition?.indexOfLast {
                with(HotseatSpringCenterLayoutViewModel) { it.equal(pair.first, true) }
            }
            if (replaceIndex == -1) {
                continue
            }
            // A null index means the list itself is null, so the pair is skipped.
            indexMap[replaceIndex ?: continue] = pair.second
        }
        for ((index, info) in indexMap) {
            viewPosition?.set(index, WorkspaceItemInfo().apply {
                copyFrom(info)
                // The apply block runs before set stores the copy, so these values still come from
                // the old entry: if index 2 held cellX 3 on screen 0, the copy of pair.second gets
                // cellX 3 and screenId 0.
                cellX = viewPosition[index].cellX
                screenId = viewPosition[index].screenId
            })
        }
    }

    /**
     * 用 newItem 的副本替换列表中最后一个与 oldItem 匹配的项，保留原位置的 cellX 和 screenId
     */
    fun replaceItem(
        viewPosition: MutableList<ItemInfo>?,
        oldItem: ItemInfo,
        newItem: ItemInfo,
        isSeamlessDropToHotseat: Boolean = false
    ) {
        // Unlike replaceExpandItems, this passes false and isSeamlessDropToHotseat to equal,
        // stores a plain ItemInfo rather than a WorkspaceItemInfo and leaves the data model alone.
        val replaceIndex = viewPosition?.indexOfLast {
            with(HotseatSpringCenterLayoutViewModel) { it.equal(oldItem, false, isSeamlessDropToHotseat) }
        }
        // -1 means no entry matched; a null index from a null list returns at the elvis below.
        if (replaceIndex != -1) {
            viewPosition?.set(replaceIndex ?: return, ItemInfo().apply {
                copyFrom(newItem)
                cellX = viewPosition[replaceIndex].cellX
                screenId = viewPosition[replaceIndex].screenId
            })
        }
    }
}
