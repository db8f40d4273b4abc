/*
 * Pairs an integer request id with an ordered list of ReplaceAction entries.
 */
package com.android.launcher3.card.theme.data

data class TransFromRequest(
    val requestId: Int,
    val replaceActions: List<ReplaceAction>
)
