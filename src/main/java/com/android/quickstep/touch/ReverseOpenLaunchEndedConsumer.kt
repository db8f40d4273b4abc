/*
 * Launch-end callback that only logs the success flag together with the to-recents animation id it
 * was built with.
 */
package com.android.quickstep.touch

import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

/**
 * Called when the multi reverse-open launch has ended.
 */
class ReverseOpenLaunchEndedConsumer(
    private val preAnimationId: Int
) : Consumer<Boolean> {
    override fun accept(success: Boolean) {
        LogUtils.i("TaskViewInterruptAnimTouchController", "findTaskViewToReverseOpen: multiReverseOpen launchEnd! success:$success,preAnimationId :$preAnimationId")
    }
}
