/*
 * Holds one card span label with its computed width and height.
 */
package com.android.launcher3.card.integration

data class CardSizeInfo(val type: String, val width: Int, val height: Int)
