/*
 * Sets this text view's color to the coui_color_primary_neutral resource, resolved through the
 * given context.
 */
package com.android.launcher.wallpaper

import android.content.Context
import android.widget.TextView
import com.android.launcher3.R

private suspend fun TextView.setTextColorPrimaryNeutral(context: Context) {
    setTextColor(context.getColor(R.color.coui_color_primary_neutral))
}
