/*
 * Extends the select-state renderer so that, before the select icon is drawn, the host view is
 * marked selected if the launcher's batch-drag manager already holds a selected view whose tag
 * equals the host's. Matching happens only when the context is a Launcher and the host's tag is an
 * ItemInfoWithIcon. The constructor registers this renderer through registerExport with the given
 * manager. The superclass draw runs after the matching step in every case.
 */
package com.android.launcher3.iconrender.impl

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher.batchdrag.BatchDragViewManager
import com.android.launcher3.iconrender.RenderManager
import com.android.launcher3.model.data.ItemInfoWithIcon

/**
 * 在选择时绘制SelectIcon
 */
class SelectStateIconLargeDeviceRenderer constructor(
    context: Context?,
    renderManager: RenderManager?
): SelectStateIconRenderer(context, renderManager?.hostView), ISelectRender {

    init {
        registerExport(renderManager)
    }

    override fun drawSelectIconIfNecessary(canvas: Canvas?) {
        // 判断当前batchDragViewManager中是否有相同tag的view，有则选中当前view
        if(mContext is Launcher) {
            if(Launcher.getLauncher(mContext) != null) {
                val batchDragViewManager: BatchDragViewManager = Launcher.getLauncher(mContext).batchDragViewManager
                val viewList: MutableList<ISelectable<*>> = batchDragViewManager.selectedViewList.toMutableList()
                val itemInfo = mHostView.tag
                if(itemInfo is ItemInfoWithIcon) {
                    for (selectable in viewList) {
                        // Tags are compared with equals, so a different view holding an equal item
                        // info counts as a match.
                        if(selectable.getOriginalView().tag != null
                            && itemInfo == selectable.getOriginalView().tag && !mHostView.isSelected) {
                            @Suppress("UNCHECKED_CAST")
                            batchDragViewManager.selectViewIfNecessary(mHostView as ISelectable<View>, true)
                        }
                    }
                }
            }
        }
        super.drawSelectIconIfNecessary(canvas)
    }
}
