/*
 * Animatable scale for any View: it reads scaleX and writes the value to both axes. For the
 * container view it first moves the X pivot to the main button's center.
 */
package com.android.launcher3.allapps.colorfilter

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

class ScaleProperty: FloatPropertyCompat<View>("scale") {
    override fun getValue(view: View): Float {
        return view.scaleX
    }

    override fun setValue(view: View, value: Float) {
         if(view is OplusColorFilterContainerView){
         view.setPivotX(view.getMainButtonCenterX())
         }

        view.scaleX= value
        view.scaleY=value
    }
}
