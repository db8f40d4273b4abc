/*
 * Receives clicks from feature shortcuts and popup items; both methods default to doing nothing,
 * so implementers override only what they need.
 */
package com.android.launcher3.popup

import android.content.pm.ShortcutInfo

import com.android.launcher3.model.data.WorkspaceItemInfo

interface FeatureShortCutPipe {

    /**
     * 触发工程侧的事件
     */
    fun clickEventFormFeatureShortcut(shortcutInfo: ShortcutInfo?) {}
    /**
     * 触发工程侧的事件
     */
    fun clickEventFromPopupContainer(workspaceItemInfo: WorkspaceItemInfo?) {}
}
