/*
 * Shows and hides an AssistantDragFeedbackView on the drag layer while an item that may not go
 * onto the overlay is dragged on the first workspace page. onDragStart stores the drag object and
 * tries to add the view. onDragOver, onFolderClosed and onPageEndTransition then add it again or
 * re-check it, showing it only when the touch is in the workspace half toward the assistant screen
 * and the view reports the point inside. mIsDragging records that feedback was turned on;
 * onDragEnd clears the drag object and hides the view.
 */
package com.android.launcher3.card.feedback

import android.widget.FrameLayout
import com.android.launcher.Launcher
import com.android.launcher3.DropTarget
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Utilities
import com.android.launcher3.folder.Folder
import com.oplus.basecommon.log.LogUtils

/**
 * 功能简介：
 * 被拖拽项 为 不允许覆盖的项目
 */
class DisallowDragFeedbackImp(
    private val mLauncher: Launcher,
    private val mWorkspace: OplusWorkspace,
) : IDragFeedback {

    companion object {
        private const val TAG = "DisallowDragFeedbackManager"
    }

    private var mDragObject: DropTarget.DragObject? = null
    private var mFeedbackView: AssistantDragFeedbackView? = null
    /**
     * Set by addFeedbackView as soon as the page, transition and folder check passes, even if no
     * view is added after that; onDragOver runs only while true, and onPageEndTransition retries
     * adding only while false.
     */
    private var mIsDragging = false
    /**
     * Reused buffer for the point handed to isTouchIn: index 0 is x, index 1 is y.
     */
    private val mTouchXy = floatArrayOf(0f, 0f)

    private fun addFeedbackView(): Boolean {
        if (!isDisallowDragFeedbackEnable(mWorkspace)) {
            return false
        }
        // 开启反馈
        mIsDragging = true
        // Only the topmost child of the drag layer is checked, so a feedback view lying under
        // other children is not found here.
        if (isDuplicateAdd()) {
            LogUtils.i(TAG, "addFeedbackView(), already add view, return.")
            return false
        }
        if (mFeedbackView != null) {
            return false
        }
        // The view is as wide as the first page and as tall as drawHeight, which is read after
        // calculateLocation.
        val mainPage = mWorkspace.getPageAt(0) as? OplusCellLayout ?: return false
        val launcher = mLauncher
        val isRTL = Utilities.isRtl(launcher.resources)
        // Needs mDragObject from onDragStart; after onDragEnd has cleared it, this assertion
        // throws if reached.
        val dragObject = mDragObject!!
        val drawInfo = dragObject.dragInfo
        val feedbackView = AssistantDragFeedbackView(launcher, isRTL, drawInfo, false)
        feedbackView.calculateLocation(mLauncher.dragLayer, mWorkspace)
        val lp = FrameLayout.LayoutParams(mainPage.width, feedbackView.drawHeight.toInt())
        mLauncher.dragLayer.addView(feedbackView, lp)
        mFeedbackView = feedbackView
        return true
    }

    private fun invalidateFeedbackView() {
        // x takes whichever value lies nearer the assistant-screen edge: in RTL the larger of
        // visual center and touch x, otherwise the smaller; e.g. LTR center 300, touch 320 gives
        // 300.
        mTouchXy[0] = if (Utilities.isRtl(mLauncher.resources)) {
            val defY = mWorkspace.dragViewVisualCenter[0]
            var dropX = mDragObject!!.x.toFloat()
            defY.coerceAtLeast(dropX)
        } else {
            val defY = mWorkspace.dragViewVisualCenter[0]
            var dropX = mDragObject!!.x.toFloat()
            defY.coerceAtMost(dropX)
        }
        mTouchXy[1] = mDragObject!!.y.toFloat()
        // Any case that fails a check hides the view with false; only onDragEnd hides it with
        // true.
        if (isAroundAssistantScreen() &&
            mFeedbackView != null &&
            mFeedbackView!!.isTouchIn(mLauncher.dragLayer, mWorkspace, mTouchXy)
        ) {
            mFeedbackView!!.show()
            return
        }
        mFeedbackView?.hide(false)
    }

    private fun isAroundAssistantScreen(): Boolean {
        if (mDragObject != null) {
            return if (mWorkspace.mIsRtl) {
                // Integer half width; e.g. width 1080 in LTR: x 500 is true, x 540 or 600 is
                // false.
                mDragObject!!.x > mWorkspace.width / 2
            } else {
                mDragObject!!.x < mWorkspace.width / 2
            }
        }
        return false
    }

    /**
     * Same page, transition and folder rules that onDragOver checks inline.
     */
    private fun isDisallowDragFeedbackEnable(workspace: OplusWorkspace): Boolean =
        workspace.currentPage == 0 &&
                !workspace.isPageInTransition &&
                !isDraggingInFolder()

    private fun isDraggingInFolder() =
        (mDragObject?.dragSource is Folder && Folder.getOpen(mLauncher) != null)

    private fun isDuplicateAdd(): Boolean {
        val dragLayer = mLauncher.dragLayer
        return dragLayer.getChildAt(dragLayer.childCount - 1) is AssistantDragFeedbackView
    }

    private fun isEnable() = mLauncher.isAssistScreenEnable

    override fun dragFeedbackEnable(): Boolean = isDisallowDragFeedbackEnable(mWorkspace)

    override fun onDragEnd() {
        mDragObject = null
        if (!isEnable()) {
            return
        }
        // Hides only if feedback was turned on; the view is hidden here, not removed from the drag
        // layer.
        if (mIsDragging) {
            mIsDragging = false
            mFeedbackView?.hide(true)
        }
    }

    override fun onDragOver() {
        if (mIsDragging &&
            mDragObject != null &&
            mWorkspace.currentPage == 0 &&
            !mWorkspace.isPageInTransition &&
            !isDraggingInFolder()
        ) {
            invalidateFeedbackView()
        }
    }

    override fun onDragStart(dragObject: DropTarget.DragObject) {
        mDragObject = dragObject
        addFeedbackView()
    }

    override fun onFolderClosed() {
        if (addFeedbackView()) {
            invalidateFeedbackView()
        }
    }

    override fun onPageEndTransition() {
        // Leaving page 0 hides the view but keeps mIsDragging true, so no re-add follows and
        // onDragOver shows it again on return to page 0.
        if (mWorkspace.currentPage != 0 && mFeedbackView != null) {
            // 不在首页
            mFeedbackView!!.hide(false)
        }
        // Retries only when feedback never started, e.g. the drag began on another page or during
        // a page transition.
        if (!mIsDragging) {
            if (addFeedbackView()) {
                invalidateFeedbackView()
            }
        }
    }
}
