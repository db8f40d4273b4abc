/*
 * Reacts to a drag view being removed by asking the drop target's cell layout to fill empty cells.
 */
package com.android.launcher3.stack.view

import android.view.ViewParent

import com.android.launcher3.OplusCellLayout
import com.android.launcher3.dragndrop.DragView
import com.oplus.basecommon.log.LogUtils

/**
 * 此类是一个拖拽视图移除监听器，用于处理拖拽视图移除后的逻辑。
 *
 * @param parent 放置目标所在的父级布局，拖拽视图移除后在其中填充空位。
 */
class DragViewRemoveListener(private val parent: ViewParent) : DragView.DragViewListener {
    override fun onRemove(dragView: DragView<*>) {
        // Unregisters itself first, so later removal events from the same drag view do not run the
        // fill again.
        dragView.removeListener(this)
        LogUtils.d(
            "STACK-StackGroupView",
            "drop icon to stack and check fill empty after dragView removed"
        )
        (parent as OplusCellLayout).fillEmptyAfterCreateOrAddToFolder(true)
    }
}
