/*
 * Value holder for a card's no-padding layout settings: title text and shadow, card padding and
 * corner radius, grid columns and rows, and icon and badge offsets.
 */
package com.android.launcher3.card.appsuggestnopadding

/**
 * titleFont is the only mutable property. cardPadding and titleShadow may be null, and
 * cardDisplayState is a plain Int, not a CardDisplayState.
 */
data class NoPaddingParam(val isWordlessMode: Boolean,
                          val titleSize: Int, var titleFont: String, val titleColor: String, val iconNameSpacing: Float,
                          val cardPadding: LauncherPaddingParam?, val cardRadius: Float, val cardSmoothRadiusWeight: Float, val cardUseSmoothRadius: Boolean,
                          val isSupportNoPadding: Boolean, val cardDisplayState: Int,
                          val layoutColumns: Int, val layoutRows: Int, val titleShadow: TitleShadowParam?,
                          val bubbleTextViewPaddingTop: Float, val iconSize: String, val badgeNumberOffsetX: Float, val badgeNumberOffsetY: Float)
