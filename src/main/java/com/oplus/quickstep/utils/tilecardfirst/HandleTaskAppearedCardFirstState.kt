/*
 * Holds whether a card-first launch is real and its launching task id.
 */
package com.oplus.quickstep.utils.tilecardfirst

data class HandleTaskAppearedCardFirstState(
    val tileCardFirstRealLaunch: Boolean,
    val cardFirstLaunchingTaskId: Int
)
