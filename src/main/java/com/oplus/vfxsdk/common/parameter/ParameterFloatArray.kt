/*
 * A FloatArray parameter whose animator blends each element from the current array to endValue
 * with FloatArrayEvaluator.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.FloatArrayEvaluator
import android.animation.ObjectAnimator

class ParameterFloatArray(param: Param<FloatArray>, update: IUpdate) : AbsParameter<FloatArray>(param, update) {
    override fun createAnimator(endValue: FloatArray): ObjectAnimator {
        return ObjectAnimator.ofObject(this, ParameterFloatArrayProperty(), FloatArrayEvaluator(), value, endValue)
    }

    /**
     * Clones so the caller gets its own array rather than the live one held by this parameter.
     */
    @Throws(CloneNotSupportedException::class)
    override fun copyValue() = value.clone()
}
