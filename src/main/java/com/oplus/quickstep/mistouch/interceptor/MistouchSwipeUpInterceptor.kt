/*
 * Guards against accidental swipe-ups by letting only a second swipe through. On a down event it
 * intercepts unless MistouchTracker.hasSwipeOnce is already set. The first move after an
 * intercepted down sets that flag, shows a toast and schedules a reset, so a second swipe inside
 * the window passes and clears the flag. The down point is checked once, on the next move, against
 * the navigation region while reduced game gestures are on. On fold screens, display changes push
 * rotation into MistouchTracker, and destory must run to detach the listener and the pending
 * reset.
 */
package com.oplus.quickstep.mistouch.interceptor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.mistouch.MistouchToast
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController
import kotlin.LazyThreadSafetyMode

class MistouchSwipeUpInterceptor(context: Context) : IMistouchInterceptor,
        DisplayController.DisplayInfoChangeListener {

    companion object {
        /**
         * Window in ms after the first swipe during which a second swipe is let through; after it
         * the reset task clears hasSwipeOnce.
         */
        private const val DELAY_MISTOUCH_RESET_SWIPE = 2000L
        private const val TAG = "LMistouchSwipeUpInterceptor"
    }

    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Built on first use on the main looper, so the reset task and the toast both run on the main
     * thread; NONE means this lazy init is not synchronized.
     */
    private val mHandler = lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

    // Clears the first-swipe state once the delay has passed
    private val mResetTask = Runnable { reset() }

    /**
     * Owned copy of an injected down event; null means none is held.
     */
    private var mMisTouchInjectDown: MotionEvent? = null

    private val mDisplay: DisplayController = DisplayController.INSTANCE.get(context)
    private val mToast: MistouchToast by lazy(LazyThreadSafetyMode.NONE) {
        MistouchToast(context, mHandler.value, false)
    }

    /**
     * The listener is added only on fold screens, and destory removes it under the same test, so
     * add and remove stay paired.
     */
    init {
        if (AppFeatureUtils.isFoldScreen()) {
            mDisplay.addChangeListener(this)
        }
    }

    override fun destory() {
        if (AppFeatureUtils.isFoldScreen()) {
            mDisplay.removeChangeListener(this)
        }
        mHandler.value.removeCallbacks(mResetTask)
    }

    override fun interceptDownEvent(x: Float, y: Float): Boolean {
        if (!MistouchTracker.isInterceptMotionEvent()) {
            return false
        }
        val mode = MistouchTracker.gestureMistouchModeObserver
        // Once a game is detected the cached mode is kept; otherwise it is re-read on every
        // guarded down.
        if (!mode.isInGame()) {
            mode.updateValue()
        }

        // Read and zeroed by the next interceptMoveEvent, so each down is region-checked once.
        mDownX = x
        mDownY = y

        val hasSwipe = MistouchTracker.hasSwipeOnce
        LogControllerWriter.logBoolean("interceptDownEvent(), hasSwipe=", "", TAG, hasSwipe)

        return !hasSwipe
    }

    override fun interceptMoveEvent(): Boolean {
        if (!MistouchTracker.isInterceptMotionEvent()) {
            return false
        }
        val hasSwipe = MistouchTracker.hasSwipeOnce
        if (LogUtils.isLoggableVerbose()) LogUtils.v("", TAG, "interceptMoveEvent(), hasSwipe=${hasSwipe}")

        var result = true
        // Zero in both coordinates marks the stored down as already used; a down with either
        // coordinate at 0 also skips the check and keeps result true.
        if (mDownX != 0f && mDownY != 0f) {
            val x = mDownX
            val y = mDownY

            // A swipe starting outside the navigation region is not guarded: the method returns
            // false and hasSwipeOnce is left as it was.
            if (NavigationController.INSTANCE.get().isGameMode &&
                    NavigationController.INSTANCE.get().isGestureRegionReduceEnable) {
                result = NavigationController.INSTANCE.get().isPositionInNavRegion(x, y)
            } else {
                result = true
            }

            mDownX = 0f
            mDownY = 0f
        }

        if (!result) {
            return false
        }
        // Example: a swipe at t=0 ms is consumed here and starts the 2000 ms timer. A second swipe
        // at t=1500 ms takes the path below and goes through. With no second swipe, the flag
        // clears at t=2000 ms.
        if (!hasSwipe) {
            MistouchTracker.hasSwipeOnce = true

            mToast.show()

            mHandler.value.removeCallbacks(mResetTask)
            mHandler.value.postDelayed(mResetTask, DELAY_MISTOUCH_RESET_SWIPE)

            return true
        }

        // Second swipe: the flag is cleared and the toast hidden, so the gesture passes and the
        // next one is guarded again.
        MistouchTracker.hasSwipeOnce = false
        mToast.cancel()

        return false
    }

    /**
     * Matching uses only action and event time, so any event sharing both with the stored copy
     * counts as the injected down.
     */
    override fun isMisTouchInjectDown(ev: MotionEvent): Boolean {
        return mMisTouchInjectDown != null && ev.action == mMisTouchInjectDown?.action &&
                ev.eventTime == mMisTouchInjectDown?.eventTime
    }

    override fun isMisTouchInjectDownValid(): Boolean {
        return mMisTouchInjectDown != null
    }

    override fun onDisplayInfoChanged(context: Context?, info: DisplayController.Info, flags: Int) {
        // Proceeds only on a rotation change or while the fold screen is expanded; other display
        // changes are ignored.
        if ((flags and DisplayController.CHANGE_ROTATION) == 0 && !ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        val rotation = info.rotation
        MistouchTracker.rotation = rotation
        if (MistouchTracker.enabled) MistouchTracker.gestureMistouchModeObserver.updateValue()
    }

    override fun releaseMisTouchInjectDown() {
        LogUtils.i(TAG, "MistouchSwipeUpInterceptor#releaseMisTouchInjectDown")
        // recycle() hands the copy back to the MotionEvent pool; nulling the field stops later
        // matches against it.
        mMisTouchInjectDown?.recycle()
        mMisTouchInjectDown = null
    }

    override fun reset(removeResetTasks: Boolean) {
        val enabled = MistouchTracker.enabled
        // The flag is cleared even when the feature is disabled; the timer and the toast are
        // touched only when it is enabled and removeResetTasks is true.
        MistouchTracker.hasSwipeOnce = false
        if (!enabled) {
            return
        }

        LogUtils.d("", TAG, "reset()")

        if (removeResetTasks) {
            mHandler.value.removeCallbacks(mResetTask)
            mToast.cancel()
        }
    }

    override fun setMisTouchInjectDown(ev: MotionEvent) {
        LogUtils.i(TAG, "MistouchSwipeUpInterceptor#setMisTouchInjectDown $ev")
        // copy() gives this class its own event, recycled later in releaseMisTouchInjectDown.
        mMisTouchInjectDown = ev.copy()
    }
}
