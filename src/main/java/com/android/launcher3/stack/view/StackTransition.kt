/*
 * Moves and fades a stack along with workspace scrolling during a transition. translationX is the
 * scroll distance since the start, scaled by the workspace's scaleX. Alpha updates apply only for
 * the screen id of the CellLayout two parents above the group view. After finish, the stack is
 * released and the callbacks no longer affect it.
 */
package com.android.launcher3.stack.view

import com.android.launcher3.CellLayout

class StackTransition(stack: Stack, startScrollX: Int) {

    private var mStack: Stack? = stack
    private var mWorkspaceStartScrollX: Int = startScrollX
    private var mParentScreenId: Int = -1

    init {
        mStack.let {
            mParentScreenId = (it?.groupView as? android.view.View)?.parent?.parent?.let { parent -> (parent as? CellLayout)?.screenId } ?: -1
        }
    }

    fun onTranslationXChanged(scrollX: Int) {
        mStack?.run {
            // Example: start 1000, scroll 1080 and scaleX 0.9 give delta -80 and translationX -72.
            val scrollXDelta = mWorkspaceStartScrollX - scrollX
            translationX = scrollXDelta * (launcher?.workspace?.scaleX ?: 1f)
        }
    }


    fun compensateScrollXChange(scrollXDelta: Int) {
        // Shifts the baseline, so later translations are measured from the adjusted start.
        mWorkspaceStartScrollX += scrollXDelta
    }

    fun onAlphaChanged(alpha: Float, screenId: Int) {
        if (screenId == mParentScreenId) {
            mStack?.alpha = alpha
        }
    }

    fun finish() {
        mStack = null
        mParentScreenId = -1
        mWorkspaceStartScrollX = 0
    }
}
