package com.android.launcher3.card.feedback

import com.android.launcher3.DropTarget

/**
 * 功能简介：
 * 拖拽过程中的反馈接口。
 */
interface IDragFeedback {

    /**
     * 在拖拽过程中，是否需要继续触发实现类的感知。
     */
    fun dragFeedbackEnable(): Boolean

    /**
     * 拖拽结束时回调。
     */
    fun onDragEnd()

    /**
     * 拖拽中回调。
     */
    fun onDragOver()

    /**
     * 拖拽开始时回调。
     */
    fun onDragStart(dragObject: DropTarget.DragObject)

    /**
     * 收起 folder 后回调。
     */
    fun onFolderClosed() {
    }

    /**
     * 同步拖拽进入时回调。
     */
    fun onSyncDragEnter() {
    }

    /**
     * 收起分组后回调。
     */
    fun onStackClosed() {
    }

    /**
     * 同步拖拽退出时回调。
     */
    fun onSyncDragExit() {
    }

    /**
     * 翻页结束后回调。
     */
    fun onPageEndTransition()
}
