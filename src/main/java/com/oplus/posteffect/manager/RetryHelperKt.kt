/*
 * Builds a backoff delay function: loop 0 waits startDelayInMillions, and each later loop
 * multiplies the previous delay by ratio, capped at maxDelayInMillions.
 */
@file:JvmName("RetryHelperKt")

package com.oplus.posteffect.manager

import kotlin.math.min

private const val TAG = "RetryHelper"

fun newRatioRetryDelayProvider(
    startDelayInMillions: Long,
    ratio: Int,
    maxDelayInMillions: Long = Long.MAX_VALUE,
): (lastRetryDelayInMillions: Long, currentLoop: Int) -> Long {
    return { lastRetryDelayInMillions, currentLoop ->
        if (currentLoop == 0) {
            startDelayInMillions
        } else {
            min(lastRetryDelayInMillions * ratio, maxDelayInMillions)
        }
    }
}
