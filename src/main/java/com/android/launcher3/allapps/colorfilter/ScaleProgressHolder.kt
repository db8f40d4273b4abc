/*
 * Spring value holder that drives one sub button's scale. Each progress value is stored on the
 * SubButtonInfo and mapped through animManager into a scale between 1.0 and 1.5. It then redraws
 * whichever sub-button view the device's animation level uses.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.common.util.LauncherAnimConfig

class ScaleProgressHolder(private val subButtonInfo: SubButtonInfo,
                          private val containerView: OplusColorFilterContainerView
) : FloatValueHolder() {
    override fun setValue(value: Float) {
        super.setValue(value)
        subButtonInfo.scaleProgress = value
        subButtonInfo.currentScale = containerView.animManager.getTargetValueByProgress(1.0f, 1.5f, value)
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            containerView.subBtnsView.invalidate()
        } else {
            containerView.lowEndDeviceSubBtnsAndBgView.invalidate()
        }
    }

}
