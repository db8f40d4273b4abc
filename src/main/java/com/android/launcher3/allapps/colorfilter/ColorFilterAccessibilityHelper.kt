/*
 * Maps the colour filter container's drawn buttons onto virtual accessibility nodes. Sub-buttons
 * use their list index as id, and the main button uses a fixed id above them. Hit testing, bounds
 * and clicks are all answered by the container, so this class keeps no state. After a click it
 * invalidates the root so that accessibility services read the tree again.
 */
package com.android.launcher3.allapps.colorfilter

import android.graphics.Rect
import android.os.Bundle
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.android.launcher3.R

/**
 * Accessibility of the colour filter panel of all apps: the main button and, while the panel is
 * expanded, each colour sub-button are virtual views that can be read and clicked.
 */
class ColorFilterAccessibilityHelper(private val container: OplusColorFilterContainerView) :
    ExploreByTouchHelper(container) {

    override fun getVirtualViewAt(x: Float, y: Float): Int {
        val index = container.getHoveredButtonIndex(
            x, y, container.getMainButtonCenterX(), container.getMainButtonCenterY()
        )
        // The container reports -1 for the main button and a non-negative index for a sub-button;
        // any other value is no virtual view.
        return when {
            index == -1 -> MAIN_BUTTON_ID
            index >= 0 -> index
            else -> INVALID_ID
        }
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        if (container.currentColorFilterState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            // Sub-buttons are listed only while the panel is expanded, and the main button is
            // always listed after them.
            virtualViewIds.addAll(container.subButtonInfoList.indices)
        }
        virtualViewIds.add(MAIN_BUTTON_ID)
    }

    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
        // Any id outside the sub-button list, the main button's id included, takes the main button
        // branch.
        val info = container.subButtonInfoList.getOrNull(virtualViewId)
        val cx: Float
        val radius: Float
        if (info != null) {
            cx = container.getSubButtonCenterX(virtualViewId)
            radius = container.subButtonRadius
            node.contentDescription = container.getColorNameForAccessibility(info.color)
            node.isSelected = virtualViewId == container.lastSelectedSubButtonIndex
        } else {
            cx = container.getMainButtonCenterX()
            radius = container.mainButtonRadius
            node.contentDescription =
                container.resources.getString(R.string.drawer_color_main_btn_select_msg)
        }
        // Every button shares the main button's vertical centre, so each node is a square around
        // (cx, cy). For example, cx 100, cy 40 and radius 20 give bounds 80, 20, 120, 60.
        val cy = container.getMainButtonCenterY()
        node.setBoundsInParent(
            Rect((cx - radius).toInt(), (cy - radius).toInt(), (cx + radius).toInt(), (cy + radius).toInt())
        )
        node.isClickable = true
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
    }

    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false
        }
        if (virtualViewId == MAIN_BUTTON_ID) {
            container.handleMainButtonClicked()
        } else {
            container.setSelectedSubButtonIndex(virtualViewId)
        }
        invalidateRoot()
        return true
    }

    private companion object {
        /** Sub-buttons use their index as id; the main button comes after any of them. */
        const val MAIN_BUTTON_ID = Int.MAX_VALUE - 1
    }
}
