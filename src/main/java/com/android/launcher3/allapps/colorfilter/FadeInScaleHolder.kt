/*
 * Animation value holder that copies each value into the sub button's updateAnimScale, which
 * multiplies the drawn radius, and then redraws the sub buttons.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class FadeInScaleHolder(
    private val info: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(value: Float) {
        super.setValue(value)
        info.updateAnimScale = value
        manager.host.invalidateSubButtons()
    }
}
