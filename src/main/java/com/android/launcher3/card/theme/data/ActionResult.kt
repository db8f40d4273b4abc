package com.android.launcher3.card.theme.data

/**
 * Encapsulation of an action result.
 */
data class ActionResult(val status: Int,
                        val targetItemId: Int = 0,
                        val targetProviderName: String = "")
