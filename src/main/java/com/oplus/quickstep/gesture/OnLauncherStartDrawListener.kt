/*
 * Draw listener that marks the swipe handler as having drawn at least once. On the first draw
 * only, it ends a trace section, posts its own removal from the drag layer and moves the handler's
 * state callback to launcher-drawn. The companion helper does the removal.
 */
package com.oplus.quickstep.gesture

import android.view.ViewTreeObserver
import com.android.launcher3.views.BaseDragLayer
import com.android.quickstep.AbsSwipeUpHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TraceHelper
import java.lang.ref.WeakReference

class OnLauncherStartDrawListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val traceToken: Any?,
    private val dragLayer: BaseDragLayer<*>?,
    private val activityRef: WeakReference<*>
) : ViewTreeObserver.OnDrawListener {

    /**
     * Set before any other work, so further onDraw calls that arrive before the posted removal
     * runs do nothing.
     */
    var mHandled: Boolean = false

    override fun onDraw() {
        LogUtils.i(
            "",
            handler.TAG,
            "dragLayer#viewTreeObserver#onDraw(), mHandled=" + this.mHandled
        )
        handler.alreadyDrawFirst = true
        if (!this.mHandled) {
            this.mHandled = true
            TraceHelper.endSection(traceToken)
            val dragLayer = this.dragLayer
            // Removal is posted to run after this draw pass rather than inline.
            dragLayer?.post { removeDrawListener(dragLayer, this) }
            // If the activity this listener was created for is no longer the handler's activity,
            // the launcher-drawn state is not set.
            if (this.activityRef.get() != handler.mActivity) {
                return
            }
            handler.mStateCallback.setState(AbsSwipeUpHandler.STATE_LAUNCHER_DRAWN)
        }
    }

    companion object {
        fun removeDrawListener(
            dragLayer: BaseDragLayer<*>?,
            onLauncherStartDrawListener: OnLauncherStartDrawListener
        ) {
            dragLayer?.viewTreeObserver?.removeOnDrawListener(
                onLauncherStartDrawListener
            )
        }
    }
}
