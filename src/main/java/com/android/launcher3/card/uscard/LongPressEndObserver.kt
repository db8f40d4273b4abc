/*
 * Observer that resumes a waiting coroutine with 0 once the observed Boolean becomes false; true
 * values are ignored.
 */
package com.android.launcher3.card.uscard

import androidx.lifecycle.Observer
import com.android.common.debug.LogUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class LongPressEndObserver(
    private val continuation: CancellableContinuation<Int>,
) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        // The isActive check stops later false values, or values arriving after cancellation, from
        // resuming the continuation again.
        if (continuation.isActive && !value) {
            if (LogUtils.isLogOpen()) {
                LogUtils.usDebug(
                    "LauncherCardView-USCardContainerView",
                    "awaitRefreshAnimOnLongPressEnd: "
                )
            }
            continuation.resume(0)
        }
    }
}
