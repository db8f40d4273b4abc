/*
 * Maps the three display states onto two engine states: both compact variants become COMPACT, and
 * SPREAD stays SPREAD.
 */
@file:JvmName("CardDisplayStateKt")

package com.android.launcher3.card.appsuggestnopadding

fun CardDisplayState.toEngineState(): CardDisPlayStateForEngine {
    return when (this) {
        CardDisplayState.SPREAD -> CardDisPlayStateForEngine.SPREAD
        CardDisplayState.COMPACT,
        CardDisplayState.COMPACT_NO_TITLE -> CardDisPlayStateForEngine.COMPACT
    }
}
