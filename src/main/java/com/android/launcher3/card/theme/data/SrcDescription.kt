/*
 * Identifies the item being replaced; cardType and providerName may be null.
 */
package com.android.launcher3.card.theme.data

data class SrcDescription(
    val itemInfoId: Int,
    @ElementType val type: String,
    val cardType: Int?,
    val providerName: String?
)
