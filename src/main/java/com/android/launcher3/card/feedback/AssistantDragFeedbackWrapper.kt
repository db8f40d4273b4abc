/*
 * Forwards launcher drag events to one IDragFeedback picked per drag. onDragStart checks the
 * enable conditions once and, if they hold, creates an allow or disallow implementation depending
 * on whether the dragged item may go onto the overlay. Every later event reaches only that
 * instance through a null-safe call, so nothing happens when no feedback was started. onDragEnd
 * forwards the event and then drops the instance, so each drag needs its own onDragStart.
 */
package com.android.launcher3.card.feedback

import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.DropTarget
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.dragndrop.GlobalInputReceiverClient
import com.android.overlay.OverlayUtils

/**
 * 功能简介：
 *  是 {@link IDragFeedback} 实现类的包装，对外提供同名方法。
 *  对外采取 delegate 模式，根据实际的状态，判定使用哪种实现类，不做实际逻辑处理。
 *  主要有以下几点约束，若不满足，无反馈：
 *  1. 需开启负一屏
 *  2. 工作区存在页面
 *  3. 拥有互动卡片权限
 *  4. 支持卡片全局拖拽
 *  5. 未开启单手模式
 *  6. 非大屏设备
 *  7. 未选择 Google 助手屏
 */
class AssistantDragFeedbackWrapper(
    private val mLauncher: Launcher,
    private val mWorkspace: OplusWorkspace,
) {
    /**
     * Null between drags and whenever onDragStart found feedback disabled; only onDragStart sets
     * it and only onDragEnd clears it.
     */
    private var mDragFeedbackImp: IDragFeedback? = null

    /**
     * Every condition must hold, and any false one leaves the implementation null for the whole
     * drag; it is checked only at drag start, so changes during the drag are not picked up.
     */
    private fun isDragFeedbackEnable() =
        mLauncher.isAssistScreenEnable &&
                mWorkspace.pageCount > 0 &&
                CardPermissionManager.getInstance().isPermissionAllowed &&
                FeatureOption.sIsSupportCardGlobalDrag &&
                !GlobalInputReceiverClient.isOneHandedModeActivated() &&
                !ScreenUtils.isLargeDisplayDevice() &&
                !OverlayUtils.selectedGoogleAssistantScreen()

    private fun isGroupCard(dragObject: DropTarget.DragObject): Boolean {
        val dragInfo = dragObject.dragInfo
        if (dragInfo is LauncherCardInfo) {
            if (dragInfo.mCardType == 222220070) {
                return true
            }
        }
        return false
    }

    fun onDragEnd() {
        mDragFeedbackImp?.onDragEnd()
        // Clearing here makes the following events no-ops until the next onDragStart picks a new
        // implementation.
        mDragFeedbackImp = null
    }

    fun onDragOver() {
        mDragFeedbackImp?.onDragOver()
    }

    fun onDragStart(dragObject: DropTarget.DragObject) {
        if (!isDragFeedbackEnable()) {
            return
        }
        // The choice is fixed for the drag; a fresh instance is built each time, so no state
        // carries over from an earlier drag.
        mDragFeedbackImp = if (LauncherCardUtil.isAllowedItemToOverlay(dragObject)) {
            AllowDragFeedbackImp(mLauncher, mWorkspace)
        } else {
            DisallowDragFeedbackImp(mLauncher, mWorkspace)
        }
        // The new instance gets the start event at once, with the same drag object.
        mDragFeedbackImp?.onDragStart(dragObject)
    }

    fun onFolderClosed() {
        mDragFeedbackImp?.onFolderClosed()
    }

    fun onPageEndTransition() {
        mDragFeedbackImp?.onPageEndTransition()
    }

    fun onStackClosed() {
        mDragFeedbackImp?.onStackClosed()
    }

    fun onSyncDragEnter() {
        mDragFeedbackImp?.onSyncDragEnter()
    }

    fun onSyncDragExit() {
        mDragFeedbackImp?.onSyncDragExit()
    }
}
