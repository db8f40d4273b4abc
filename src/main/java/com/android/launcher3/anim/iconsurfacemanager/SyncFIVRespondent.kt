/*
 * Forwards each respondent call to the FloatingIconView held in one nullable field, and does
 * nothing while that field is null. setFloatingIconView stores the view and recycle clears it, so
 * calls take effect only between those two. The recent-reverse and block-reuse calls also need the
 * view to be an OplusFloatingIconView; for any other view the safe cast yields null and the call
 * is skipped.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.view.MotionEvent
import android.view.View
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import callback.RecentClickCallback
import callback.RecentTouchCallback

class SyncFIVRespondent : DefaultFIVRespondent() {

    var floatingIconView: FloatingIconView? = null
        /**
         * Only setFloatingIconView and recycle change this field; other code can only read it.
         */
        private set

    override fun fastFinish() {
        floatingIconView?.fastFinish()
    }

    override fun prepareForRecentAnimReverse(
        downTouchOps: RecentTouchCallback<MotionEvent>?,
        clickOpts: RecentClickCallback<Any>?
    ) {
        val oPlusFIV = this.floatingIconView as? OplusFloatingIconView
        oPlusFIV?.prepareForRecentAnimReverse(downTouchOps, clickOpts)
    }

    override fun recycle() {
        // Only the reference is dropped, so listeners and runnables set earlier remain on the view
        // itself.
        floatingIconView = null
    }

    override fun resetRecentReverseOpts() {
        val oPlusFIV = this.floatingIconView as? OplusFloatingIconView
        oPlusFIV?.resetRecentReverseOpts()
    }

    override fun setClickListener(listener: View.OnClickListener) {
        floatingIconView?.setOnClickListener(listener)
    }

    override fun setFastFinishRunnable(runnable: Runnable?) {
        floatingIconView?.setFastFinishRunnable(runnable)
    }

    override fun setFloatingIconView(fiv: FloatingIconView?) {
        this.floatingIconView = fiv
    }

    override fun setTouchListener(listener: View.OnTouchListener) {
        floatingIconView?.setOnTouchListener(listener)
    }

    override fun updateForBlockReuse(isOpening: Boolean) {
        (floatingIconView as? OplusFloatingIconView)?.updateForBlockReuse(isOpening)
    }

}
