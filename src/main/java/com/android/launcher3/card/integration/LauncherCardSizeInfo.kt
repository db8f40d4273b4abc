/*
 * Bundles card radii, per-span sizes and grid dimensions for JSON storage.
 */
package com.android.launcher3.card.integration

data class LauncherCardSizeInfo(val radius: Float, val onePlusTwoCardRadius: Float, val cardSizeInfo: ArrayList<CardSizeInfo>, val numColumns: Int, val numRows: Int)
