/*
 * Holds a dismiss consumer and a success flag, and passes that flag to the consumer's onEnd each
 * time it runs.
 */
package com.android.quickstep

import com.oplus.quickstep.utils.DismissAnimationAsGridEndConsumer

/**
 * Ends a grid dismiss animation once the recents animation it waited for has finished.
 */
class SplitFinishRunnable(
    private val consumer: DismissAnimationAsGridEndConsumer,
    private val success: Boolean
) : Runnable {
    override fun run() {
        consumer.onEnd(success)
    }
}
