/*
 * Resizes a view by writing two dimension resources, converted to pixels, into its existing layout
 * params in place.
 */
package com.oplus.quickstep.views

import android.content.res.Resources
import android.view.View

object OplusTaskHeaderIconLayout {

    fun setViewWidthAndHeight(view: View, resource: Resources, resIdWidth: Int, resIdHeight: Int) {
        view.layoutParams.also {
            it.width = resource.getDimensionPixelSize(resIdWidth)
            it.height = resource.getDimensionPixelSize(resIdHeight)
        }
    }
}
