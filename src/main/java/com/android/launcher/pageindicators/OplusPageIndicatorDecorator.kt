/*
 * Gives a page indicator one CustomBorderViewDecorator and forwards each attach, detach, draw,
 * bounds, alpha, blur, brightness and animation call to it unchanged, so the indicator talks only
 * to this wrapper. The decorator is created with the wrapper and lives as long as it does.
 */
package com.android.launcher.pageindicators

import android.graphics.Canvas

import com.android.launcher.pageindicators.decorate.ConcreteIndicatorDecorator
import com.android.launcher.pageindicators.decorate.CustomBorderViewDecorator

class OplusPageIndicatorDecorator(private val indicator: OplusPageIndicator) {

    private val mDecorator: ConcreteIndicatorDecorator = CustomBorderViewDecorator()

    fun attachToHost() {
        // Indicators hosted in a folder get no decorator attached, while detachFromHost still
        // forwards for them.
        if(indicator.isFolderHost()) return
        mDecorator.attach(indicator)
    }

    fun bringToFront() {
        mDecorator.bringToFront()
    }

    fun cancelBreenoAnim() {
        mDecorator.cancelBreenoIndicatorAnim()
    }

    fun detachFromHost() {
        mDecorator.detach(indicator)
    }

    fun onBlurEnableStateChanged(isEnable: Boolean) {
        mDecorator.onBlurStateChange(isEnable)
    }

    fun onDraw(canvas: Canvas) {
        mDecorator.onDraw(canvas)
    }

    fun onWallpaperBrightnessChanged(isBright: Boolean) {
        mDecorator.onBrightnessChange(isBright)
    }

    fun setDecoratorAlpha(alpha: Float) {
        mDecorator.setDecoratorAlpha(alpha)
    }

    fun setLeftTopRightBottom(left: Int, top: Int, right: Int, bottom: Int) {
        mDecorator.updateLeftTopRightBottom(left, top, right, bottom)
    }

    fun startBreenoAnim() {
        mDecorator.startBreenoIndicatorAnim()
    }
}
