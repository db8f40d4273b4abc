/*
 * A runnable that hands the recents view a copy of the activity's current configuration, after
 * logging the gesture's end target.
 */
package com.oplus.quickstep.gesture

import android.content.res.Configuration
import com.android.common.debug.LogUtils

/**
 * The last step of a swipe's window animation end: once the workspace page transition (or the
 * swipe-to-recents continuation) is over, the recents view gets the configuration that is current
 * now, because changes that arrived while the window animation ran were not laid out.
 */
class WindowAnimationEndRunnable(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
) : Runnable {

    override fun run() {
        // Does nothing if the handler has no activity or no recents view when it runs.
        val activity = handler.mActivity ?: return
        val recentsView = handler.mRecentsView ?: return
        LogUtils.d(TAG, "run: endTarget=${handler.mGestureState.endTarget}")
        // A new Configuration copy, so the recents view never holds the resources' own object.
        recentsView.dispatchConfigurationChanged(Configuration(activity.resources.configuration))
    }

    private companion object {
        const val TAG = "WindowAnimationEndRunnable"
    }
}
