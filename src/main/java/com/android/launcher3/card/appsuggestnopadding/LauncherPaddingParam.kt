/*
 * Immutable padding for four sides as floats, used as NoPaddingParam's optional card padding.
 */
package com.android.launcher3.card.appsuggestnopadding

data class LauncherPaddingParam(val left: Float, val top: Float, val right: Float, val bottom: Float)
