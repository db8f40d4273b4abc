/*
 * Contract for a taskbar view to change its item list: replace everything, insert at an index,
 * remove a range, or replace from an index, each with optional animation.
 */
package com.android.launcher3.taskbar

import com.android.launcher3.model.data.ItemInfo

interface ITaskbarView {

    fun updateAll(allItems: MutableList<out ItemInfo>)

    fun addItems(addedItems: MutableList<out ItemInfo>, startIndex: Int, showAnim: Boolean)

    fun removeItems(startIndex: Int, count: Int, showAnim: Boolean)

    fun replaceItems(
        startReplaceIndex: Int,
        newReplaceItems: MutableList<out ItemInfo>,
        replaceAll: Boolean,
        showAnim: Boolean
    )
}
