/*
 * Callback that runs abort side effects for a reason and preserve flag.
 */
package com.oplus.quickstep.utils.tilecardfirst

interface TileCardFirstAbortHost {
    fun performAbortSideEffects(reason: TileCardFirstAbortReason, preserveCardFirstAnim: Boolean)
}
