/*
 * Passes every non-null motion event to the recents view's non-down handler. Every action except
 * ACTION_MOVE is logged, which keeps the frequent move events out of the log, and null events are
 * dropped.
 */
package com.android.quickstep.inputconsumers

import android.view.MotionEvent
import com.android.quickstep.InputConsumer
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils

class NonDownEventInputConsumer(
    val recentsView: OplusRecentsViewImpl<*, *>
) : InputConsumer {

    companion object {
        const val LOG_TAG: String = "NonDownEventInputConsumer"
    }

    override fun getType(): Int {
        return 524288
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        if(ev != null){
            if(ev.action != MotionEvent.ACTION_MOVE) {
                LogUtils.d(LOG_TAG, "NonDownEventInputConsumer onMotionEvent:$ev")
            }
            recentsView.onNonDownMotionEvent(ev)
        }
    }
}
