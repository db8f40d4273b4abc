/*
 * Declares an animatable value with hooks to build and run an ObjectAnimator toward an end value,
 * cancel or reset it, listen for start and end, and snapshot the value.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.ObjectAnimator

interface IParameter<T> {

    var value: T

    fun updateValue(value: T)
    fun createAnimator(endValue: T): ObjectAnimator

    fun getAnimator(): ObjectAnimator

    fun animate(endValue: T): IParameter<T>

    fun start()

    fun start(duration: Long)

    fun cancel()

    fun setAnimStartListener(cb: () -> Unit)

    fun setAnimEndListener(cb: () -> Unit)

    fun reset(): IParameter<T>

    @Throws(CloneNotSupportedException::class)
    fun copyValue(): T
}
