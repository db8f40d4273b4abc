/*
 * Animation value holder that copies each value into the sub button's updateAnimAlpha and then
 * redraws the sub buttons.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class FadeInAlphaHolder(
    private val info: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(value: Float) {
        super.setValue(value)
        info.updateAnimAlpha = value
        manager.host.invalidateSubButtons()
    }
}
