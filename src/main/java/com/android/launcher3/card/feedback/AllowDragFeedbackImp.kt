/*
 * Manages a single drag-feedback view on the drag layer during a drag. onDragStart stores the drag
 * object and then builds the view. Page transitions, stack closing and synced drag entry rerun the
 * same setup, which either reuses the existing view and toggles it by the current page, or creates
 * and adds one. onDragEnd fades the view out and removes it, while onSyncDragExit removes it at
 * once and forgets it. Creating the view reads the stored drag object, so onDragStart must run
 * before any other callback that can create it.
 */
package com.android.launcher3.card.feedback

import android.widget.FrameLayout
import com.android.launcher.Launcher
import com.android.launcher3.DropTarget.DragObject
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Utilities
import com.android.launcher3.stack.view.Stack
import com.oplus.basecommon.log.LogUtils

/**
 * 允许拖拽效果的具体实现
 *
 * 提供拖拽过程中的视觉反馈，包括反馈视图的显示、隐藏和动画效果。
 * 反馈视图只在 Workspace 第 0 页显示，其他页面自动隐藏。
 *
 * @param mLauncher Launcher 实例
 * @param mWorkspace Workspace 实例
 */
class AllowDragFeedbackImp(
    private var mLauncher: Launcher,
    private var mWorkspace: OplusWorkspace
) : IDragFeedback {
    companion object {
        private const val TAG = "AllowDragFeedbackManager"
    }

    /**
     * Set only in onDragStart and never cleared, so later callbacks read the last drag.
     */
    private var mDragObject: DragObject? = null
    /**
     * Reset to null only by onSyncDragExit; onDragEnd keeps the reference after the view starts
     * removing itself.
     */
    private var mFeedbackView: AssistantDragFeedbackView? = null

    /**
     * 根据 Workspace 当前页面控制反馈视图的显示状态
     *
     * 只在第 0 页显示反馈视图，其他页面隐藏。
     *
     * @param needRemoveViewWhenEndAnim 动画结束时是否需要移除视图
     */
    private fun ifNeedFeedbackView(needRemoveViewWhenEndAnim: Boolean) {
        //这里只需要在第0页中显示feedback view，在其他页面中隐藏feedback view
        if (mWorkspace.currentPage == 0) { //当前在第0页中
            // show does nothing when the view is already visible or still fading in.
            mFeedbackView?.show()
        } else { //当前不在第0页中
            mFeedbackView?.hide(needRemoveViewWhenEndAnim)
        }
    }

    /**
     * 初始化反馈视图
     *
     * 创建或重用反馈视图，并计算其位置和尺寸。
     */
    private fun initFeedbackView() {
        // A reused view skips the enable and duplicate checks below.
        if (mFeedbackView != null) { //feedback view已经创建，重用之前创建的feedback view
            ifNeedFeedbackView(false)
            return
        }
        if (!dragFeedbackEnable()) return //不满足拖拽反馈条件

        //添加assistant screen的拖拽反馈
        if (isDuplicateAdd()) { //已经添加过一个feedback view
            LogUtils.d(TAG, "addFeedbackView(), already add view, return.")
            return
        }

        //取第 0 页的 CellLayout，不是则不添加
        val cellLayout = mWorkspace.getPageAt(0) as? OplusCellLayout ?: return
        //创建反馈视图
        mFeedbackView = AssistantDragFeedbackView(
            mLauncher,
            Utilities.isRtl(mLauncher.resources),
            mDragObject!!.dragInfo,
            true
        ).apply {
            // Must run before addView, because the layout height comes from drawHeight.
            calculateLocation(mLauncher.dragLayer, mWorkspace) // 计算反馈视图位置
        }
        // Width matches page 0; the float drawHeight is truncated to whole pixels.
        mLauncher.getDragLayer().addView(
            mFeedbackView,
            FrameLayout.LayoutParams(cellLayout.width, mFeedbackView!!.drawHeight.toInt())
        )
        //适配暗黑模式
        mFeedbackView?.isForceDarkAllowed = false
        // Page 0 was required by dragFeedbackEnable, so for a new view this starts the fade-in.
        ifNeedFeedbackView(false)
    }

    /**
     * 检查拖拽反馈是否启用
     *
     * 在 Workspace 第 0 页且非堆栈拖拽时返回 true。
     *
     * @param mWorkspace Workspace 实例
     * @return 是否启用拖拽反馈
     */
    private fun isDragFeedbackEnable(mWorkspace: OplusWorkspace): Boolean {
        return (mWorkspace.getCurrentPage() == 0
                && !isDraggingInStack())
    }

    /**
     * 检测是否在堆栈中拖拽
     *
     * @return 是否在堆栈中拖拽
     */
    private fun isDraggingInStack(): Boolean {
        // Both must hold: the drag came from a Stack, and a stack is open right now.
        return (mDragObject?.dragSource is Stack && Stack.getOpen(mLauncher) != null)
    }

    /**
     * 检查是否重复添加反馈视图
     *
     * @return 是否已添加
     */
    private fun isDuplicateAdd(): Boolean {
        val oplusDragLayer = mLauncher.getDragLayer()
        // Only the topmost child is checked, so a feedback view lower in the drag layer is not
        // detected.
        return (oplusDragLayer.getChildAt(oplusDragLayer.getChildCount() - 1) is AssistantDragFeedbackView)
    }

    override fun dragFeedbackEnable(): Boolean = isDragFeedbackEnable(mWorkspace)

    override fun onDragEnd() {
        // Fades out and then removes the view; if the view is already invisible, it is removed at
        // once.
        mFeedbackView?.hide(true)
    }

    override fun onDragOver() {
    }

    override fun onDragStart(dragObject: DragObject) {
        mDragObject = dragObject
        initFeedbackView()
    }

    override fun onPageEndTransition() {
        initFeedbackView()
    }

    override fun onStackClosed() {
        initFeedbackView()
    }

    override fun onSyncDragEnter() {
        initFeedbackView()
    }

    override fun onSyncDragExit() {
        // Removal is immediate with no fade, and nulling the field makes the next setup create a
        // fresh view.
        mFeedbackView?.let { mLauncher.dragLayer.removeView(it) }
        mFeedbackView = null
    }
}
