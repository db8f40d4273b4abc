/*
 * Animation value holder that turns progress into currentBlowAlpha using endpoints 0 and 255.
 * While this value is above zero the drop and inner shadows are drawn, and it scales their alpha.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class SubButtonBlowAlphaHolder(
    private val newInfo: SubButtonInfo,
    private val manager: ColorFilterAnimManager,
) :
    FloatValueHolder() {

    override fun setValue(progress: Float) {
        super.setValue(progress)
        newInfo.blowAlphaProgress = progress
        newInfo.currentBlowAlpha = manager.getTargetValueByProgress(
            0.0f,
            255.0f,
            progress
        )
        manager.host.invalidateSubButtons()
    }
}
