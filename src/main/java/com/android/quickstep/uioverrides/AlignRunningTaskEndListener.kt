/*
 * A callback taking a success value that, when called, clears detected-interaction flag 4 on the
 * to-recents animation record it was built with. It does the same whether the value is true or
 * false.
 */
package com.android.quickstep.uioverrides

import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.LauncherRecentsView
import java.util.function.Consumer

/**
 * Ends the alignment of the running task view that took over a to-recents animation: the
 * interaction flag set for it (4) is cleared once the alignment animation has ended.
 */
class AlignRunningTaskEndListener(
    private val record: ToRecentsAnimationRecord,
    private val recentsView: LauncherRecentsView
) : Consumer<Boolean> {
    override fun accept(success: Boolean) {
        record.clearDetectedInteractionFlag(4)
    }
}
