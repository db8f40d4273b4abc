package com.oplus.quickstep.rapidreaction.widget

import android.view.View
import androidx.annotation.DimenRes

/**
 * Reads dimensions of the rapid reaction panel views.
 */
object RapidDimenUtils {

    /** The dimension in pixels, as a float, from the view's resources. */
    @JvmStatic
    fun getFloatDimen(view: View, @DimenRes id: Int): Float = view.resources.getDimension(id)
}
