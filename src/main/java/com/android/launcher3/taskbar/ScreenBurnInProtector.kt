/*
 * Moves a shared offset back and forth in steps so that registered callbacks can shift their
 * content and avoid screen burn-in. `init` registers a screen-on listener, picks the maximum
 * offset and resets the offset and direction, but it does not schedule a step itself. The chain
 * starts on the next screen-on event or on a manual trigger. After that, a main-looper handler
 * runs `moveToNext` once a minute, and each run reschedules the next one until screen-off or
 * `onDestroy` clears the handler. Callbacks are held through weak references, so an entry whose
 * referent is gone is skipped rather than called.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.ScreenOnTracker
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

object ScreenBurnInProtector {
    private const val TAG = "ScreenBurnInProtector"

    private const val MSG_MOVE_TO_NEXT = 1

    /**
     * Delay between steps, in milliseconds (one minute).
     */
    private const val INTERVAL_DURATION = 60000L

    private const val MAX_DISTANCE_NAVIGATION_BUTTON = 10f

    @JvmField
    val MOVE_DISTANCE = 1f

    private var inited = false
    private var ctx: Context? = null

    /**
     * The current offset, readable from outside. Only `moveToNext` and `init` write it, and the
     * manual trigger only re-sends it.
     */
    var currentMove = 0.0f
        private set

    private var movingDirectionNegative = true
    /**
     * Stays 0 until `init` runs. With 0, the limit check in `moveToNext` passes on every step, so
     * the offset just alternates between 0 and 1.
     */
    private var MAX_DISTANCE = 0f

    private val callbacks = CopyOnWriteArrayList<WeakReference<OnBurnInPreventCallback>>()

    private val screenOnChangeCallback by lazy {
        object : ScreenOnTracker.ScreenOnListener {
            override fun onScreenOnChanged(isScreenOn: Boolean) {
                if (isScreenOn) {
                    LogUtils.d(TAG, "screen on.")
                    // Schedules only when no step is pending, so repeated screen-on events cannot
                    // start a second parallel chain.
                    if (!uiHandler.hasMessages(MSG_MOVE_TO_NEXT)) {
                        uiHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_NEXT, INTERVAL_DURATION)
                    }
                } else {
                    LogUtils.d(TAG, "screen off.")
                    stop()
                }
            }
        }
    }

    private val uiHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_MOVE_TO_NEXT -> {
                        moveToNext()
                    }
                }
            }
        }
    }

    /**
     * Accepts any object and silently ignores anything that is not an `OnBurnInPreventCallback`.
     * Without `allowDuplicate`, an instance already present (by identity) is not added again.
     */
    fun addCallback(callback: Any?, allowDuplicate: Boolean = false) {
        if (callback is OnBurnInPreventCallback) {
            if (allowDuplicate) {
                addCallback(WeakReference(callback))
            } else {
                if (!hasCallback(callback)) {
                    addCallback(WeakReference(callback))
                }
            }
        }
    }

    fun removeCallback(callback: Any?) {
        if (callback is OnBurnInPreventCallback) {
            removeCallback(WeakReference(callback))
        }
    }

    private fun addCallback(callback: WeakReference<OnBurnInPreventCallback>) {
        callbacks.add(callback)
    }

    private fun removeCallback(callback: WeakReference<OnBurnInPreventCallback>) {
        // Removes every entry whose referent is the same instance, so duplicates added with
        // `allowDuplicate` all go at once. Entries whose referent has been cleared are not removed
        // here.
        callbacks.removeIf {
            it?.get() === callback.get()
        }
    }

    fun hasCallback(callback: OnBurnInPreventCallback): Boolean {
        return callbacks.find {
            it?.get() === callback
        } != null
    }

    /**
     * The direction flips when the offset reaches the limit, before stepping. Example with a limit
     * of 10: starting at 0 and moving negative, the offset goes -1, -2 … -10. At -10 it flips and
     * rises -9 … 10, then flips again. The offset therefore stays within -10..10 for a
     * whole-number limit.
     */
    private fun moveToNext() {
        if (abs(currentMove) >= MAX_DISTANCE) {
            movingDirectionNegative = !movingDirectionNegative
        }
        currentMove += if (movingDirectionNegative) -MOVE_DISTANCE else MOVE_DISTANCE
        LogUtils.d(TAG, "moveToNext: currentMove=$currentMove")
        callbacks.forEach { callback ->
            callback?.get()?.onBurnInPreventTrigger(currentMove)
        }
        // Reschedules itself, so steps continue until `stop()` removes the pending message.
        uiHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_NEXT, INTERVAL_DURATION)
    }

    /**
     * Re-sends the current offset without advancing it. If the screen is on and no step is
     * pending, it also starts the one-minute chain.
     */
    fun triggerBurnInPreventManually(context: Context) {
        ScreenOnTracker.INSTANCE.get(context).let {
            if (it.isScreenOn && !uiHandler.hasMessages(MSG_MOVE_TO_NEXT)) {
                LogUtils.d(TAG, "triggerBurnInPrevent immidiately, $currentMove")
                callbacks.forEach { callback ->
                    callback?.get()?.onBurnInPreventTrigger(currentMove)
                }
                uiHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_NEXT, INTERVAL_DURATION)
            }
        }
    }

    private fun stop() {
        // A null token removes every pending message and posted runnable on this handler.
        uiHandler.removeCallbacksAndMessages(null)
    }

    fun init(context: Context) {
        // Repeat calls do nothing until `onDestroy` clears `inited`. `ctx` keeps the context
        // passed to the first call.
        if (!inited) {
            ScreenOnTracker.INSTANCE.get(context).addListener(screenOnChangeCallback)
            inited = true
            ctx = context
            // Three-button navigation uses the fixed limit of 10. Otherwise the limit is the
            // stashed-handle offset dimension, in whole pixels.
            MAX_DISTANCE = if (DisplayController.INSTANCE.get(context).isInThreeButtonMode()) {
                MAX_DISTANCE_NAVIGATION_BUTTON
            } else {
                context.resources.getDimensionPixelSize(R.dimen.taskbar_stashed_handle_offset)
                    .toFloat()
            }
            currentMove = 0f
            movingDirectionNegative = true
            LogUtils.d(TAG, "burn protect inited.")
        }
    }

    fun onDestroy(context: Context) {
        if (inited) {
            ScreenOnTracker.INSTANCE.get(context).removeListener(screenOnChangeCallback)
            stop()
            inited = false
            ctx = null
            LogUtils.d(TAG, "burn protect onDestroy.")
        }
    }

    interface OnBurnInPreventCallback {
        fun onBurnInPreventTrigger(moveDistance: Float)
    }
}
