/*
 * With id 1 it calls RecentsViewAnimUtil.requestRateTimeOut; any other id does nothing.
 */
package com.android.launcher

import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * A delayed fallback picked by [id]: 1 ends the raised refresh rate of a swipe to recents when
 * the matching stop request never arrived.
 */
class FallbackFinishRunnable(private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            1 -> RecentsViewAnimUtil.requestRateTimeOut()
        }
    }
}
