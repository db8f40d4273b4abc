/*
 * Listens to window inset animations and passes only the status bar ones on to one listener, at
 * start, on each frame, and at the end. The end callback says whether the bar ended up shown,
 * judged from the top inset seen in the last progress frame. CONTINUE_ON_SUBTREE dispatch lets
 * child views receive the same callbacks.
 */
package com.android.launcher3.anim

import android.view.WindowInsets
import android.view.WindowInsets.Type
import android.view.WindowInsetsAnimation
import android.view.WindowInsetsAnimation.Callback
import com.oplus.basecommon.log.LogUtils

class StatusBarAnimationCallback : Callback(Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
    /**
     * Updated only in onProgress, so onEnd reports the last frame's state, or false if no frame
     * arrived.
     */
    private var mIsShow = false
    private var mListener: StatusBarAnimationListener? = null

    interface StatusBarAnimationListener {
        fun onStatusBarAnimationEnd(show: Boolean)

        fun onStatusBarAnimationProgress(progress: Float)

        fun onStatusBarAnimationStart()
    }

    /**
     * Each callback tests typeMask against statusBars() so that animations of other insets, such
     * as the keyboard, are ignored.
     */
    override fun onEnd(animation: WindowInsetsAnimation) {
        if ((animation.typeMask and Type.statusBars()) != 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Status bar animation end, show: $mIsShow")
            }
            mListener?.onStatusBarAnimationEnd(mIsShow)
        }
        super.onEnd(animation)
    }

    /**
     * Only logs, and the listener is not told about this step.
     */
    override fun onPrepare(animation: WindowInsetsAnimation) {
        if ((animation.typeMask and Type.statusBars()) != 0 && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Status bar animation prepare")
        }
    }

    override fun onProgress(
        windowInsets: WindowInsets,
        list: MutableList<WindowInsetsAnimation>
    ): WindowInsets {
        // The list can hold animations of several inset types at once.
        for (animation in list) {
            if ((animation.typeMask and Type.statusBars()) != 0) {
                // Eased progress from 0 to 1, passed to the listener as it is.
                val progress = animation.interpolatedFraction
                val currentHeight = windowInsets.getInsets(Type.statusBars()).top
                // A visible status bar has a non-zero top inset
                mIsShow = currentHeight > 0
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "Status bar animation progress: $progress, currentHeight: $currentHeight, show: $mIsShow"
                    )
                }
                mListener?.onStatusBarAnimationProgress(progress)
            }
        }
        // Returned unchanged, so no insets are consumed for child views.
        return windowInsets
    }

    override fun onStart(
        animation: WindowInsetsAnimation,
        bounds: WindowInsetsAnimation.Bounds
    ): WindowInsetsAnimation.Bounds {
        if ((animation.typeMask and Type.statusBars()) != 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Status bar animation start, bounds: $bounds")
            }
            mListener?.onStatusBarAnimationStart()
        }
        return super.onStart(animation, bounds)
    }

    /**
     * Holds one listener, and a new call replaces the previous one.
     */
    fun setListener(listener: StatusBarAnimationListener) {
        mListener = listener
    }

    companion object {
        private const val TAG = "StatusBarAnimationCallback"
    }
}
