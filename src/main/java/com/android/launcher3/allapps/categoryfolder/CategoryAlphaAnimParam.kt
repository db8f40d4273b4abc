/*
 * Holds per-position alpha values for icon, dot, text and icon-change.
 */
package com.android.launcher3.allapps.categoryfolder

data class CategoryAlphaAnimParam(var position : Int, var mIconAlpha : Float,
        var mDotAlpha : Float, var mTextAlpha : Float, var mIconChangeAnimAlpha : Int)
