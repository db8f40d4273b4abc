/*
 * Drives a repeating callback on a Handler through a prepare, start, stop lifecycle. While
 * started, a runnable calls refreshCallback every refreshRate milliseconds and reposts itself.
 * Every state change and each tick run while synchronized on the timer instance. nodeListener is
 * told about each actual state change.
 */
package com.oplus.quickstep.utils

import android.os.Debug
import android.os.Handler
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

class UnscheduledTimer(
    private val handler: Handler,
    private val refreshCallback: Consumer<UnscheduledTimer>,
) {
    /**
     * isStarted is checked both before and after the callback, so stop(), even from inside the
     * callback, ends the chain. refreshRate is read after the callback, so the callback can change
     * the next interval.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            synchronized(this@UnscheduledTimer) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.d(TAG, "refreshCallback-isStarted:$isStarted")
                }
                if (!isStarted) {
                    return
                }

                refreshCallback.accept(this@UnscheduledTimer)
                LogUtils.d(TAG, "refreshCallback.accept(this@UnscheduledTimer)")
                if (!isStarted){
                    return
                }
                LogUtils.i(TAG, "refresh run; refreshRate=$refreshRate")
                handler.postDelayed(this, refreshRate)
            }
        }
    }

    val isBeingPrepared: Boolean
        get() = _isBeingPrepared

    val isStarted: Boolean
        get() = _isStarted

    /**
     * Delay in milliseconds between ticks. stop() resets it to 500. Changing it affects only the
     * next post, not one already queued.
     */
    var refreshRate = DEFAULT_REFRESH_RATE

    var nodeListener: Consumer<UnscheduledTimer>? = null

    private var _isBeingPrepared = false
    private var _isStarted = false

    companion object {
        private const val TAG = "UnscheduledTimer"
        private const val DEFAULT_REFRESH_RATE = 500L
    }

    /**
     * Moves an idle timer into the prepared state. It does nothing if the timer is already
     * prepared or started.
     */
    fun prepare() {
        synchronized(this) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "prepare; isBeingPrepared:" + _isBeingPrepared +
                            "; isStarted:" + _isStarted + "; caller:" + Debug.getCallers(3),
                )
            }
            if (_isBeingPrepared || _isStarted) {
                return
            }
            _isBeingPrepared = true
            nodeListener?.accept(this)
        }
    }

    /**
     * Starts only from the prepared state. The first tick runs after refreshRate, not immediately.
     */
    fun start() {
        synchronized(this) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "start; isStarted:" + _isStarted +
                            "; isBeingPrepared:" + _isBeingPrepared + "; refreshRate=" + refreshRate +
                            "; caller:" + Debug.getCallers(3),
                )
            }
            if (_isStarted || !_isBeingPrepared) {
                return
            }
            _isBeingPrepared = false
            _isStarted = true
            handler.postDelayed(refreshRunnable, refreshRate)
            nodeListener?.accept(this)
        }
    }

    /**
     * Always clears the prepared flag. The rate reset, runnable removal and listener call happen
     * only if the timer was started, so stopping a merely prepared timer notifies no one.
     */
    fun stop() {
        synchronized(this) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "stop; isBeingPrepared:" + _isBeingPrepared +
                            "; isStarted:" + _isStarted + "; refreshRate:" + refreshRate +
                            "; caller:" + Debug.getCallers(3),
                )
            }
            _isBeingPrepared = false
            if (_isStarted) {
                _isStarted = false
                refreshRate = DEFAULT_REFRESH_RATE
                handler.removeCallbacks(refreshRunnable)
                nodeListener?.accept(this)
            }
        }
    }
}
