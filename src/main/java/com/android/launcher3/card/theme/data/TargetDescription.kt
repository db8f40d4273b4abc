/*
 * Immutable card target description; cardType, providerName and themeInfo may be null, while the
 * other fields never are.
 */
package com.android.launcher3.card.theme.data

data class TargetDescription(
    val type: String,
    val cardType: String?,
    val providerName: String?,
    val themeInfo: ThemeCardInfo?,
    val forThemeInfo: String,
    val editable: Int,
    val title: String   // card title
)
