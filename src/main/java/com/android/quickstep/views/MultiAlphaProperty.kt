/*
 * Reads any view's alpha, with 0 for null, but writes only to OplusPanoramaLayout through
 * setAlphaInner.
 */
package com.android.quickstep.views

import android.util.FloatProperty
import android.view.View

class MultiAlphaProperty : FloatProperty<View> {

    constructor() : super("OplusPanoramaLayout")

    override fun get(view: View?): Float {
        return view?.alpha ?: 0f
    }

    override fun setValue(view: View?, alpha: Float) {
        (view as? OplusPanoramaLayout)?.setAlphaInner(alpha)
    }
}
