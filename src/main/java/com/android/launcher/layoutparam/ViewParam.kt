/*
 * Holds a padding rect and a margin rect for a view, both starting at zero.
 */
package com.android.launcher.layoutparam

import android.graphics.Rect

class ViewParam {

    val mPadding: Rect = Rect(0, 0, 0, 0)
    val mMargin: Rect = Rect(0, 0, 0, 0)
}
