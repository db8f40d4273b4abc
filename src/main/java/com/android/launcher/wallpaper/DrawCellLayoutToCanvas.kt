/*
 * Draws each child of a cell layout's shortcuts-and-widgets container onto a shared canvas as a
 * bitmap, placed by the manager's getViewBoundsInCanvas. Cards supply their own screenshot, and
 * other views go through getSoftBitmapOfView. Each bitmap is recycled right after it is drawn, and
 * the layout's position is stored in mCellPosMap under its screen id.
 */
package com.android.launcher.wallpaper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Trace
import android.view.View
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView

/**
 * 绘制CellLayout的内容到canvas中
 */
private fun drawCellLayoutToCanvas(manager: LauncherBitmapManager, cellLayout: OplusCellLayout, offsetXy: IntArray, canvas: Canvas, paint: Paint) {
    val shortcutsAndWidgets = (cellLayout as CellLayout).mShortcutsAndWidgets
    val locInLauncher = IntArray(2)
    val cellLayoutView = cellLayout as View
    cellLayoutView.getLocationOnScreen(locInLauncher)
    // The horizontal position comes from the caller's offset; only the vertical position comes
    // from the real screen location.
    locInLauncher[0] = offsetXy[0]

    // An empty layout returns before it is recorded in mCellPosMap or traced.
    if (shortcutsAndWidgets.childCount <= 0) return

    manager.mCellPosMap.put(cellLayout.screenId, locInLauncher)
    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "LauncherBitmapManager#drawCellLayoutToCanvas")
    for (i in 0 until shortcutsAndWidgets.childCount) {
        val child = shortcutsAndWidgets.getChildAt(i)
        val bitmap = child?.let {
            if (it is LauncherCardView) {
                it.getViewScreenshot(true, true)
            } else {
                manager.getSoftBitmapOfView(it)
            }
        }

        if (child != null && bitmap != null) {
            val rectBitmapToRotatedRect = manager.getViewBoundsInCanvas(child, offsetXy[0], locInLauncher[1])
            var offsetX = 0
            var offsetY = 0
            // An aligned widget whose bitmap is smaller than the view is centered. For example, a
            // 300-wide view with a 260-wide bitmap gives offsetX = (300 - 260) / 2 = 20, while a
            // larger bitmap gives 0.
            if (child is CustomLauncherAppWidgetHostView && child.isNeedBlurBgAndAlignWidget()) {
                offsetX = if (child.width >= bitmap.width) (child.width - bitmap.width) / 2 else 0
                offsetY = if (child.height >= bitmap.height) (child.height - bitmap.height) / 2 else 0
            }
            canvas.drawBitmap(bitmap, rectBitmapToRotatedRect.left.toFloat() + offsetX, rectBitmapToRotatedRect.top.toFloat() + offsetY, paint)
            manager.recycleBitmap(bitmap)
        }
    }
    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
}
