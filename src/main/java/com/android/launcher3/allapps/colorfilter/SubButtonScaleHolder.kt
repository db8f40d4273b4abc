/*
 * Animation value holder that turns progress into currentScale using endpoints 1.0 and 1.5. This
 * value multiplies the sub button's drawn radius, and the sub buttons are then redrawn.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class SubButtonScaleHolder(
    private val newInfo: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(progress: Float) {
        super.setValue(progress)
        newInfo.scaleProgress = progress
        newInfo.currentScale = manager.getTargetValueByProgress(
            1.0f,
            1.5f,
            progress
        )
        manager.host.invalidateSubButtons()
    }
}
