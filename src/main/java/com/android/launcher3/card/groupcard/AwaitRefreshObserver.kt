/*
 * Observer that resumes a suspended wait with 0 when it sees false while the continuation is still
 * active. True values and values that arrive after the wait has ended are ignored.
 */
package com.android.launcher3.card.groupcard

import androidx.lifecycle.Observer
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private class AwaitRefreshObserver(
    private val continuation: CancellableContinuation<Int>
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (continuation.isActive && !value) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.usDebug("GroupCardView", "awaitRefreshAnimOnLongPressEnd: ")
            }
            continuation.resume(0)
        }
    }
}
