/*
 * Animation value holder that stores progress and has the manager turn it into curXDistToMainBtn,
 * using endpoints 0 and totalXDistToMainBtn. On A-level devices drawSingleSubButton uses this
 * distance to place the button, and the whole host is invalidated.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

class HighEndSubButtonPositionHolder(
    private val subButtonInfo: SubButtonInfo,
    private val manager: ColorFilterAnimManager
) :
    FloatValueHolder() {

    override fun setValue(progress: Float) {
        super.setValue(progress)
        subButtonInfo.positionProgress = progress
        subButtonInfo.curXDistToMainBtn = manager.getTargetValueByProgress(
            0.0f,
            subButtonInfo.totalXDistToMainBtn,
            progress
        )
        manager.host.invalidate()
    }
}
