/*
 * Declares the contract for a page indicator decoration: attach and detach against an
 * OplusPageIndicator, then take bounds, alpha, brightness, blur and animation calls, where
 * defaulted methods do nothing unless overridden.
 */
package com.android.launcher.pageindicators.decorate

import android.graphics.Canvas

import com.android.launcher.pageindicators.OplusPageIndicator

interface ConcreteIndicatorDecorator : DebugApi {
    override fun getModule(): String = "IndicatorDec"
    fun attach(parent: OplusPageIndicator)
    fun detach(parent: OplusPageIndicator)
    fun bringToFront()
    fun onDraw(canvas: Canvas) {}

    fun onBrightnessChange(isBright : Boolean) {}

    fun onBlurStateChange(isBlurEnable : Boolean) {}

    fun startBreenoIndicatorAnim() {}

    fun cancelBreenoIndicatorAnim() {}

    fun updateLeftTopRightBottom (left: Int,top: Int, right: Int, bottom: Int)

    fun setDecoratorAlpha(alpha: Float)
}
