package com.oplus.quickstep.rapidreaction.widget

import android.view.View
import androidx.annotation.DimenRes

/**
 * Resolves the dimensions of the rapid reaction background views.
 */
object DimensionResolver {

    /** The dimension in pixels from the view's resources. */
    @JvmStatic
    fun resolve(view: View, @DimenRes id: Int): Float = RapidDimenUtils.getFloatDimen(view, id)
}
