/*
 * Bundles the search bar's rectangles, its hint text and colour, and two flags for seamless
 * animation and colour filter support.
 */
package com.android.launcher3.allapps.branch

import android.graphics.Rect

data class SearchBoundsInfo(val searchBarBounds : Rect, val searchIconBounds : Rect,
        val hintWordBounds : Rect, val colorFilterIconBounds : Rect,
        val colorFilterBackgroundBounds : Rect, val hintText : CharSequence?,
        val hintTextColor : Int, val supportSeamlessAnimation : Boolean,
        val supportColorFilter : Boolean)
