/*
 * Animation value holder that copies each value into updateAnimScale, the drawn-radius multiplier,
 * and redraws the sub buttons.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class FadeOutScaleHolder(
    private val info: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) : FloatValueHolder() {

    override fun setValue(value: Float) {
        super.setValue(value)
        info.updateAnimScale = value
        manager.host.invalidateSubButtons()
    }
}
