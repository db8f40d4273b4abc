/*
 * Listens to animation updates during a reverse open and notifies SystemUI once, near the end, on
 * devices that support panoramic hot-area avoidance. Progress counts down here, so 1 - progress
 * measures how far the open has got.
 */
package com.android.quickstep

import android.graphics.RectF
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil

class ReverseRecentAnimUpdateListener(private val handler: OplusLauncherSwipeHandlerV2Impl) :
    CustomRectFSpringAnim.OnAnimUpdateListener {

    /**
     * Latches after the first notification, so each listener instance notifies at most once;
     * nothing here resets it.
     */
    var mNotified = false

    override fun onUpdate(
        curRectF: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        backgroundBlur: Float
    ) {
        // For example, progress 0.02 gives 1 - 0.02 = 0.98, which meets the threshold, while
        // progress 0.05 gives 0.95, which does not.
        if (PanoramaUtil.supportPanoramicHotAreaAvoid(handler.mContext) && mNotified.not() && 1 - progress >= 0.98f) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(handler.TAG, "reverse open, notify Wms open anim progress >= 0.98")
            }
            mNotified = true
            SystemUiProxy.INSTANCE.get(handler.mActivity).notifyLauncherStateChange(100, null)
        }
    }
}
