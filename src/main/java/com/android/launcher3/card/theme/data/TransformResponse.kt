/*
 * Pairs an integer request id with ActionResult entries, with equality compared by value.
 */
package com.android.launcher3.card.theme.data

data class TransformResponse(
    val requestId: Int,
    val actionResults: List<ActionResult>
)
