/*
 * Holds back a card's view callback until the current drag finishes. The caller stores content and
 * loadCode and registers this listener. onDragEnd then hands both to card.handleGetViewCallback on
 * the launcher's lifecycle scope, resets them, and unregisters the listener. A loadCode of 4 is
 * the value meaning nothing is pending.
 */
package com.android.launcher3.card.utils

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.oplus.basecommon.log.LogUtils

import kotlinx.coroutines.launch

class DragListenerHelper(val card: LauncherCardView) : DragController.DragListener {
    var content: View? = null
    var loadCode: Int = 4
    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
        LogUtils.d(TAG, "onDragStart")
    }

    override fun onDragEnd() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity
        // If no launcher activity exists or nothing is pending, the listener stays registered and
        // waits for a later drag end.
        if (launcher != null && loadCode != 4) {
            launcher.lifecycleScope.launch {
                LogUtils.d(TAG, "onDragEnd")

                card.handleGetViewCallback(content, loadCode)
                // Clearing the pending state means a repeated drag end cannot deliver the same
                // callback twice.
                content = null
                loadCode = 4
            }
            launcher.dragController.removeDragListener(this)
        }
    }

    companion object {
        private const val TAG = "DragListenerHelper"
    }
}
