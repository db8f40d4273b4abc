/*
 * Shows the panorama confirmation toasts and tracks a two-step swipe-up confirmation. The public
 * show methods post to the main executor, cancel any current toast and then call showToastImpl.
 * showToastImpl records the toast type and a shown state, which a Toast callback later switches to
 * hidden. tryShowSwipeUpToastForCurrent keeps an atomic timestamp: the first swipe shows a toast
 * and returns true, and a second swipe within 2500 ms clears the timestamp and returns false.
 */
package com.oplus.quickstep.panorama

import android.content.Context
import android.widget.Toast

import com.android.common.util.ToastUtils
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import java.util.concurrent.atomic.AtomicLong

object PanoramaToastManager {
    const val TAG = "PanoramaToastManager"

    const val SWIPE_UP_DOUBLE_TAP_INTERVAL_MS = 2500

    const val SWIPE_UP_CONFIRM_TOAST = 0
    const val LONG_PRESS_OR_SCALE_CONFIRM_TOAST = 1

    const val TOAST_SHOW = 0
    const val TOAST_HIDDEN = 1

    private var toast: Toast? = null
    /**
     * Both fields stay -1 until the first toast is shown, and showToastOnce reads them to avoid
     * showing the same toast again.
     */
    var lastToastType = -1
    var lastToastState = -1

    fun showToast(ctx: Context, type: Int) {
        Executors.MAIN_EXECUTOR.execute {
            cancel()
            showToastImpl(ctx, type)
        }
    }

    fun showToastOnce(ctx: Context, type: Int) {
        Executors.MAIN_EXECUTOR.execute {
            // A toast of the same type that has not yet reported hidden is left in place, and no
            // new toast is created.
            if (lastToastType == type && lastToastState == TOAST_SHOW) {
                return@execute
            }
            cancel()
            showToastImpl(ctx, type)
        }
    }

    /**
     * @return true if should show toast, false if not need to show and should trigger finished
     */
    fun tryShowSwipeUpToastForCurrent(ctx: Context, current: Long): Boolean {
        // The difference is compared with a value in milliseconds, so current should be in ms. For
        // example, last 1000 and current 3000 give 2000 <= 2500, which returns false and resets.
        // Current 4000 gives 3000, which starts a new pair.
        val lastSwipeUpTime = swipeUpTime.get()
        return when {
            lastSwipeUpTime == 0L -> {
                swipeUpTime.set(current)
                showToast(ctx, SWIPE_UP_CONFIRM_TOAST)
                true
            }
            current - lastSwipeUpTime <= SWIPE_UP_DOUBLE_TAP_INTERVAL_MS -> {
                swipeUpTime.set(0L)
                false
            }
            else -> {
                swipeUpTime.set(current)
                showToast(ctx, SWIPE_UP_CONFIRM_TOAST)
                true
            }
        }
    }

    fun forceSetSwipeUpTime(current: Long) {
        swipeUpTime.set(current)
    }

    /**
     * Runs on the calling thread. The show methods call it from inside their main-executor tasks.
     */
    fun cancel() {
        toast?.cancel()
        toast = null
    }

    private val swipeUpTime = AtomicLong(0L)

    private fun showToastImpl(context: Context, toastType: Int) {
        // An unsupported type logs and returns before any state or timestamp is changed.
        val content = getToastContent(context, toastType) ?: run {
            LogUtils.e(TAG, "not support type : $toastType")
            return
        }

        // Any other toast type clears the swipe timestamp, so the next swipe-up starts a new
        // confirmation pair.
        if (toastType != SWIPE_UP_CONFIRM_TOAST) {
            swipeUpTime.set(0L)
        }
        lastToastType = toastType

        toast = ToastUtils.toast(
            context.applicationContext,
            content,
            Toast.LENGTH_SHORT,
        ) {
            it.addCallback(object : Toast.Callback() {
                override fun onToastHidden() {
                    lastToastState = TOAST_HIDDEN
                    // The field is cleared only if the hidden toast is still the current one, so a
                    // late hide from a replaced toast cannot drop the newer one.
                    if (toast == it) {
                        toast = null
                    }
                }
            })
        }
        // Set after ToastUtils.toast returns, so the hidden callback can later change it to
        // TOAST_HIDDEN.
        lastToastState = TOAST_SHOW
    }

    /**
     * The swipe-up text depends on whether a navigation bar is present, and any unknown type
     * returns null.
     */
    private fun getToastContent(context: Context, toastType: Int): String? = when (toastType) {
        SWIPE_UP_CONFIRM_TOAST -> context.getString(
            if (DisplayController.hasNavigationBar()) {
                R.string.flexible_window_home_key_exit_confirm
            } else {
                R.string.flexible_window_gesture_swipeup_exit_confirm
            }
        )
        LONG_PRESS_OR_SCALE_CONFIRM_TOAST -> context.getString(R.string.flexible_window_tap_to_restore)
        else -> null
    }
}
