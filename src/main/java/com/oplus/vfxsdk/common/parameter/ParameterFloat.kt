/*
 * A Float parameter whose animator goes from the current value to endValue through
 * ParameterFloatProperty.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

class ParameterFloat(param: Param<Float>, update: IUpdate) : AbsParameter<Float>(param, update) {
    override fun createAnimator(endValue: Float): ObjectAnimator {
        // The start value is read once here, so later changes to value do not move this animator's
        // start.
        return  ObjectAnimator.ofFloat(this, ParameterFloatProperty(), value, endValue)
    }

    /**
     * A Float cannot be mutated, so the value itself serves as the copy.
     */
    override fun copyValue() = value

}
