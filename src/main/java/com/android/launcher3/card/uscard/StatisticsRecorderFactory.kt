/*
 * Singleton factory that holds no state and returns a new StatisticsRecorder on every invocation.
 */
package com.android.launcher3.card.uscard

import com.android.launcher3.card.seed.StatisticsRecorder

private object StatisticsRecorderFactory : () -> StatisticsRecorder {
    override fun invoke(): StatisticsRecorder {
        return StatisticsRecorder()
    }
}
