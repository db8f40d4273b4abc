package com.android.launcher3.folder

import android.content.Context
import com.android.launcher3.util.Themes

/** Reads the values of theme attributes. */
object OplusAttributeUtils {

    /** The colour the context's theme gives the colour attribute [attr] (0 when it gives none). */
    @JvmStatic
    fun getResourceColorRes(context: Context, attr: Int): Int = Themes.getAttrColor(context, attr)
}
