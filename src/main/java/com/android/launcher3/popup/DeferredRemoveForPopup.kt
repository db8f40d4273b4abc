/*
 * A Runnable that removes the drag view and then runs one optional show-original-icon callback.
 * runShowOriginalIconOps runs that callback early and clears it, so a later run() skips it.
 */
package com.android.launcher3.popup

import com.android.launcher3.Launcher
import com.android.launcher3.dragndrop.DragView

class DeferredRemoveForPopup(private val mDragView: DragView<Launcher>) : Runnable{
    private var mShowOriginalIconOps: Runnable? = null
    override fun run() {
        mDragView.remove()
        mShowOriginalIconOps?.run()
    }

    fun addShowOriginalIconOps(extraWork: Runnable) {
        mShowOriginalIconOps = extraWork
    }

    fun isAddShowOriginalIconOps() : Boolean{
        return mShowOriginalIconOps != null
    }

    fun runShowOriginalIconOps(){
        mShowOriginalIconOps?.run()
        mShowOriginalIconOps = null
    }

}
