/*
 * Animation value holder that stores progress and has the manager turn it into currentAlpha from
 * endpoints 0 and 255. It then invalidates the whole host rather than only the sub buttons.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class HighEndSubButtonAlphaHolder(
    private val subButtonInfo: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(progress: Float) {
        super.setValue(progress)
        subButtonInfo.alphaProgress = progress
        subButtonInfo.currentAlpha = manager.getTargetValueByProgress(0.0f, 255.0f, progress)
        manager.host.invalidate()
    }
}
