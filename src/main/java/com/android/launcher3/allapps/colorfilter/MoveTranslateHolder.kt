/*
 * Animation value holder that copies each value into translateX, which is added to the sub
 * button's X in both positioning paths, and redraws the sub buttons.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class MoveTranslateHolder(
    private val info: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(value: Float) {
        super.setValue(value)
        info.translateX = value
        manager.host.invalidateSubButtons()
    }
}
