/*
 * Closed set of card-first abort reasons, each carrying the name used in logs, with a parser that
 * turns legacy strings back into reasons.
 */
package com.oplus.quickstep.utils.tilecardfirst

import kotlin.jvm.JvmStatic

sealed class TileCardFirstAbortReason private constructor(val logName: String) {
    data object RecentsAnimationStart : TileCardFirstAbortReason("onRecentsAnimationStart")
    data object GestureStarted : TileCardFirstAbortReason("onGestureStarted")
    data object CardSpringCancel : TileCardFirstAbortReason("cardSpringCancel")
    data object MultiInterruptChain : TileCardFirstAbortReason("multiInterruptChain")
    data object NewTaskConnectFailed : TileCardFirstAbortReason("newTaskConnectFailed")

    /**
     * The log name is the prefix plus the target, so fromLegacyString rebuilds an equal instance
     * from it.
     */
    data class GestureEndTargetOther(val target: String) :
        TileCardFirstAbortReason("gestureEndTarget=$target")

    companion object {
        @JvmStatic
        fun fromLegacyString(reason: String): TileCardFirstAbortReason = when {
            reason == RecentsAnimationStart.logName -> RecentsAnimationStart
            reason == GestureStarted.logName -> GestureStarted
            reason == CardSpringCancel.logName -> CardSpringCancel
            reason == MultiInterruptChain.logName -> MultiInterruptChain
            reason == NewTaskConnectFailed.logName -> NewTaskConnectFailed
            reason.startsWith("gestureEndTarget=") ->
                GestureEndTargetOther(reason.substringAfter("gestureEndTarget="))
            else -> GestureEndTargetOther(reason)
        }
    }
}
