/*
 * Runs and reverts the animations that push a set of items aside on one CellLayout. startExtrusion
 * creates one item animation per ExtrusionItem, each with a start delay from the shared
 * ExtrusionOption, and stores it. addToAfterPage, endExtrusion and revertExtrusion only forward to
 * those stored animations, so they do nothing before startExtrusion has run.
 */
package com.android.launcher3.card.reorder

import android.animation.Animator

import com.android.common.util.DisplayUtils
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils

class ExtrusionAnimation(private var mLauncher: Launcher, private var mCellLayout: CellLayout, private var mExtrusionItemList: List<ExtrusionItem>) {
    private val mExtrusionItemAnimationList = ArrayList<ExtrusionItemAnimation>(mExtrusionItemList.size)
    /**
     * Built once from the drag layer width, the item list and the layout direction; it supplies
     * per-item start delays, finalX and the nearest and farthest items.
     */
    private val mOption = ExtrusionOption(mLauncher.dragLayer.width, mExtrusionItemList, Utilities.isRtl(mLauncher.resources))

    fun addToAfterPage() {
        for (item in mExtrusionItemAnimationList) {
            item.addToAfterPage()
        }
    }

    fun endExtrusion() {
        for (item in mExtrusionItemAnimationList) {
            item.endExtrusion()
        }
    }

    fun isSame(extrusionItemList: List<ExtrusionItem>): Boolean {
        if (extrusionItemList.size != mExtrusionItemList.size) {
            return false
        }

        // Equal lists return at once; otherwise the lists match when each index holds the same
        // extrusionView, and other ExtrusionItem fields are ignored.
        if (extrusionItemList == mExtrusionItemList) {
            return true
        }

        extrusionItemList.forEachIndexed { index: Int, items: ExtrusionItem ->
            if (mExtrusionItemList[index].extrusionView != items.extrusionView) {
                return false
            }
        }
        return true
    }

    fun revertExtrusion() {
        val pageIndex = mLauncher.workspace.getPageIndexForScreenId(mCellLayout.screenId)
        val curPageIndex = mLauncher.workspace.currentPage
        val scroller = mLauncher.workspace.scroller
        val scrollFinish = scroller != null && scroller.isFinished
        // Reverting animates only when the workspace scroller has stopped, this page is visible
        // and a drag is in the launcher; otherwise each item reverts without animation. pageIndex
        // and curPageIndex are used only in the log.
        val needAnim = scrollFinish && mLauncher.workspace.isVisible(mCellLayout) && CardReorderInject.isDragInLauncher(mLauncher.workspace)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "revertExtrusion(), extrusion size: ${mExtrusionItemList.size}, pageIndex=$pageIndex" +
                ", curPageIndex=$curPageIndex, needAnim=$needAnim, scrollFinished=$scrollFinish")
        }
        for (item in mExtrusionItemAnimationList) {
            // Only the farthest item's animation gets true as its second argument.
            item.revertExtrusion(needAnim, item.item == mOption.farthestItem)
        }
    }

    fun startExtrusion() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startExtrusion(), extrusion size: ${mExtrusionItemList.size}" +
                ", isRtl=${Utilities.isRtl(mLauncher.resources)}, screenId=${mCellLayout.screenId}" +
                ", farthestItem=${mOption.farthestItem}, mNearestItem=${mOption.nearestItem}")
        }

        mCellLayout.setItemPlacementDirty(true)
        for (item in mExtrusionItemList) {
            // Two-panel displays use TwoPanelExtrusionItemAnimation, which is not given finalX.
            val animation = if (DisplayUtils.isTwoPanelEnabled(mLauncher)) {
                TwoPanelExtrusionItemAnimation(mLauncher, mCellLayout, item, mOption.startDelay(item.info))
            } else {
                ExtrusionItemAnimation(mLauncher, mCellLayout, item, mOption.finalX, mOption.startDelay(item.info))
            }
            animation.startExtrusion()
            mExtrusionItemAnimationList.add(animation)
            // when the last item finishes and no drag is running, refresh the folder size
            if (mExtrusionItemList[mExtrusionItemList.size - 1] == item && !animation.mLauncher.getDragController().isDragging) {
                animation.mAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        CardReorderInject.onFolderResize(animation.mLauncher.workspace, animation.item.info)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
            }
        }
        // Requests one layout of the children after every item animation has started.
        mCellLayout.shortcutsAndWidgets.requestLayout()
    }

    companion object {
        private const val TAG = "LCR_ExtrusionAnimation"
    }
}
