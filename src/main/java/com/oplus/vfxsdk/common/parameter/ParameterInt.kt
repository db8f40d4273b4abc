/*
 * An Int parameter whose animator counts from the current value to endValue through
 * ParameterIntProperty.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

class ParameterInt(param: Param<Int>, update: IUpdate) : AbsParameter<Int>(param, update) {
    override fun createAnimator(endValue: Int): ObjectAnimator {
        return  ObjectAnimator.ofInt(this, ParameterIntProperty(), value, endValue)
    }

    /**
     * An Int cannot be mutated, so the value itself serves as the copy.
     */
    override fun copyValue() = value

}
