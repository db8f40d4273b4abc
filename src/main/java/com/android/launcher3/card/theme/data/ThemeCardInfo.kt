/*
 * Immutable value holding a theme card's uri, data string, size and masterid.
 */
package com.android.launcher3.card.theme.data

data class ThemeCardInfo(
    val uri: String,
    val data: String,
    val size: Int,
    val masterid: Int
)
