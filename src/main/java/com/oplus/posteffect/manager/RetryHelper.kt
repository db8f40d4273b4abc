/*
 * Schedules one retry at a time on the given Handler. requestRetry asks retryDelayProvider for a
 * wait, based on the previous delay and the number of retries done so far, then posts doRetry
 * after that wait. doRetry clears the pending flag, counts the retry and calls onRetry. If a
 * success was recorded after a retry, a later request arriving at least resetRetryTimeInMillions
 * after the previous one starts again from zero retries. reset clears everything at once.
 */
package com.oplus.posteffect.manager

import android.os.Handler
import android.os.SystemClock
import com.oplus.posteffect.util.Log

/**
 * Help to perform retry
 *
 * THREAD SAFETY:
 * - This class isn't thread safe
 * - All members should be accessed in the same thread.
 */
class RetryHelper(
    private val resetRetryTimeInMillions: Long,
    private val callingThreadHandler: Handler,
    private val retryDelayProvider: (lastRetryDelayInMillions: Long, currentLoop: Int) -> Long,
    private val onRetry: (retryDelayInMillions: Long, retryTimes: Int) -> Unit,
) {

    private var retryTimes = 0
    private var retryDelayInMillions: Long = 0
    /**
     * Holds the delay of the posted retry and only becomes retryDelayInMillions when that retry
     * runs, so a retry cancelled by reset doesn't advance the backoff.
     */
    private var pendingRetryDelayInMillions: Long = 0
    private var retryRequested = false
    private var lastRequestTime: Long = 0
    private var retrySuccessful: Boolean = false
    private val retryRunnable = Runnable { doRetry() }

    fun isWaitForRetry(): Boolean {
        return retryRequested
    }

    fun notifyRetrySuccessful() {
        // Ignored while a retry is pending or before any retry has run, so only a success after at
        // least one retry can trigger a later reset.
        if (retryRequested || retryTimes == 0) {
            return
        }
        retrySuccessful = true
    }

    fun requestRetry() {
        if (retryRequested) {
            Log.w(TAG, "[requestRetry] already requested")
            return
        }
        retryRequested = true

        val currentTime: Long = SystemClock.uptimeMillis()
        // Must run before lastRequestTime is overwritten, since it measures the gap from the
        // previous request.
        checkReset(currentTime)
        lastRequestTime = currentTime
        retrySuccessful = false

        scheduleRetry(currentTime)
    }

    fun reset() {
        if (retryRequested) {
            retryRequested = false
            callingThreadHandler.removeCallbacks(retryRunnable)
        }
        retryTimes = 0
        retryDelayInMillions = 0
        lastRequestTime = 0
        retrySuccessful = false
    }


    private fun checkReset(currentTime: Long) {
        if (!retrySuccessful) {
            return
        }
        if (lastRequestTime == 0L) {
            return
        }
        val delayTime = (currentTime - lastRequestTime)
        if (delayTime >= resetRetryTimeInMillions) {
            Log.d(TAG, "[resetRetry]")
            retryTimes = 0
            retryDelayInMillions = 0
        }
    }

    private fun scheduleRetry(currentTime: Long) {
        lastRequestTime = currentTime
        // With newRatioRetryDelayProvider(1000, 2), retryTimes 0 gives 1000 ms; after two retries,
        // with the last delay at 2000 ms, it gives 4000 ms.
        pendingRetryDelayInMillions = retryDelayProvider(retryDelayInMillions, retryTimes)
        if (pendingRetryDelayInMillions < 0L) {
            Log.e(TAG, "[scheduleRetry] illegal delay=$pendingRetryDelayInMillions")
        }
        Log.d(TAG, "[scheduleRetry] times=${retryTimes + 1} delay=${pendingRetryDelayInMillions}ms")
        callingThreadHandler.postDelayed(retryRunnable, pendingRetryDelayInMillions)
    }

    private fun doRetry() {
        if (!retryRequested) {
            Log.e(TAG, "[doRetry] unexpected retry")
            return
        }
        retryRequested = false
        retryTimes++
        retryDelayInMillions = pendingRetryDelayInMillions
        Log.d(TAG, "[doRetry] times=${retryTimes} delay=${retryDelayInMillions}ms")
        onRetry(retryDelayInMillions, retryTimes)
    }


    companion object {
        private const val TAG = "RetryHelper"
    }
}
