/*
 * Gives a stack group view shared default logic for finding its recycler view's bounds and scale
 * in drag layer coordinates, and for driving pull-down scale animations.
 * getRecyclerViewRectAndScale briefly changes the cell layout translation, the workspace scale
 * and, when closing, the stack and recycler scales. It measures, then restores these values before
 * building the rect. pullDownAnimationNormal switches between two pairs of animation wrappers, one
 * for scaling and one for cancelling. It stops the pair not in use so the two pairs never drive
 * the views at the same time.
 */
package com.android.launcher3.stack.view

import logging.DebugLogger

import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import com.android.launcher3.BubbleTextView
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.oplus.basecommon.log.config.LogUtilsConfig

interface IStackGroup {

    val recyclerView: View?

    val stack: Stack?
        get() = null

    val stackName: BubbleTextView?

    var rvScaleWrapper: StackEditAnimationWrapper?

    var bgScaleWrapper: StackEditAnimationWrapper?

    var rvCancelScaleWrapper: StackEditAnimationWrapper?

    var bgCancelScaleWrapper: StackEditAnimationWrapper?

    val groupRecycler: View?

    val animationHelper: StackEditAnimationHelper?


    /**
     * When the stack opening
     */
    fun onOpenStackEditView()

    /**
     * When the stack edit model closes
     */
    fun onCloseStackEditView()

    /**
     * Returns null when there is no recycler view or no launcher. Otherwise the pair holds the
     * cell content rect and the drag layer scale of the recycler.
     */
    fun getRecyclerViewRectAndScale(isOpen: Boolean, targetScale: Float?): Pair<RectF, Float>? {
        val stackView = this as? View
        val rv = this.recyclerView ?: return null
        val cellLayout = stackView?.let { v -> CommonUtils.getParentCellLayout(v) }
        val launcher = CommonUtils.getLauncher() ?: return null
        val locationPoint = floatArrayOf(0f, 0f)
        // The current translation is saved before the cell layout is moved to its page
        // translation, so it can be put back once the location has been measured.
        val scrollContentX = cellLayout?.translationX

        // get workspace cellLayout actual scroll x.
        cellLayout?.let { layout ->
            launcher.stateManager?.state?.getWorkspacePageTranslationProvider(launcher)
                ?.getPageTranslation(launcher.workspace.getPageIndexForScreenId(layout.screenId))
        }?.let {
            cellLayout?.translationX = it
        }

        // Record the stack view scale, then convert the stackView and rv scale to 1.0f when closing.
        val wsScaleX = stackView?.scaleX
        val wsScaleY = stackView?.scaleY
        // When closing, the stack view is measured at scale 1, so the result reflects its unscaled
        // layout rather than its current scale.
        if (!isOpen) {
            // card stack view.
            stackView?.scaleX = 1f
            stackView?.scaleY = 1f
        }
        val workspaceScale = launcher.workspace.scaleX
        // The workspace is measured as if it were already at targetScale. With a null targetScale,
        // the workspace scale is left as it is.
        targetScale?.let {
            // workspace.
            launcher.workspace.scaleX = targetScale.toFloat()
            launcher.workspace.scaleY = targetScale.toFloat()
        }
        // recycler.
        val rvScaleX = rv.scaleX
        if (!isOpen) {
            rv.scaleX = 1f
            rv.scaleY = 1f
        }
        // dragLayer location point.
        val globalScale =
            launcher.dragLayer.getLocationInDragLayer(rv, locationPoint)
        // reset after the location is calculated.
        // workspace.
        launcher.workspace.scaleX = workspaceScale
        launcher.workspace.scaleY = workspaceScale
        // recycler.
        rv.scaleX = rvScaleX
        rv.scaleY = rvScaleX
        // restore the recorded cellLayout translation.
        scrollContentX?.let { cellLayout?.translationX = it }
        if (!isOpen) {
            // restore the recorded card stack view scale.
            wsScaleX?.let { stackView?.scaleX = it }
            wsScaleY?.let { stackView?.scaleY = it }
        }

        // Calculate content rect
        val width = rv.width
        val height = rv.height
        // The measured point is moved so it matches a view scaled about its centre. For example,
        // width 400 and globalScale 0.8 subtract (400 - 320) / 2 = 40 from x.
        locationPoint[0] =
            locationPoint[0] - (width - width * globalScale) / 2f
        locationPoint[1] =
            locationPoint[1] - (height - height * globalScale) / 2f

        val paddingRect = Rect()
        val cellContentRect = Rect()
        StackUtils.Create.getWorkspaceCellContentRect(
            rv, launcher, cellLayout, paddingRect,
            cellContentRect
        )
        // The rect is scaled first and then offset, so the offset is applied in drag layer units
        // and is not scaled again.
        val cellContentRectF = RectF(cellContentRect)
        cellContentRectF.scale(globalScale)
        cellContentRectF.offset(locationPoint[0], locationPoint[1])

        if (LogUtilsConfig.DEBUG_STACK) {
            DebugLogger.appendAndLog(
                StringBuilder("getCellContentRectAndScale cellContentRectF:").append(cellContentRectF)
                    .append(", locationPoint:").append(locationPoint.contentToString())
                    .append(", paddingRect:").append(paddingRect)
                    .append(", scale:"),
                globalScale,
                TAG
            )
        }
        return Pair(cellContentRectF, globalScale)
    }

    /**
     * Progress 0 means a return to normal. If the recycler is already at scale 1 there, nothing
     * happens. Any other progress runs the forward wrappers and cancels the return wrappers.
     */
    fun pullDownAnimationNormal(progress: Float, targetScale: Float) {
        // card to normal
        if (progress == 0f && groupRecycler?.scaleX == 1f && groupRecycler?.scaleY == 1f) return
        if (progress == 0f) {
            // 此处对正在进行的动画 进行取消操作，实现动画的中断重写
            rvScaleWrapper?.cancel()
            bgScaleWrapper?.cancel()
            animateToScale(targetScale, rvCancelScaleWrapper, bgCancelScaleWrapper)
        } else {
            rvCancelScaleWrapper?.cancel()
            bgCancelScaleWrapper?.cancel()
            animateToScale(targetScale, rvScaleWrapper, bgScaleWrapper)
        }
    }


    /**
     * Runs the recycler and background wrappers to the same target scale. A null wrapper is
     * skipped.
     */
    private fun animateToScale(
        targetScale: Float,
        rvScaleWrapper: StackEditAnimationWrapper?,
        bgScaleWrapper: StackEditAnimationWrapper?
    ) {
        rvScaleWrapper?.apply { animateToFinalPosition(targetScale) }
        bgScaleWrapper?.apply { animateToFinalPosition(targetScale) }
    }

    companion object {
        private const val TAG = "IStackGroup"
    }

}
