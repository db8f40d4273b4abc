/*
 * Spring value holder that drives one sub button's blow alpha. Each progress value is stored on
 * the SubButtonInfo and mapped through animManager into an alpha between 0 and 255. It then
 * redraws whichever sub-button view the device's animation level uses.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.common.util.LauncherAnimConfig

class BlowAlphaProgressHolder(private val subButtonInfo: SubButtonInfo,
                              private val containerView: OplusColorFilterContainerView
) : FloatValueHolder() {
    override fun setValue(value: Float) {
        super.setValue(value)
        subButtonInfo.blowAlphaProgress = value
        subButtonInfo.currentBlowAlpha = containerView.animManager.getTargetValueByProgress(0.0f, 255.0f, value)
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            containerView.subBtnsView.invalidate()
        } else {
            containerView.lowEndDeviceSubBtnsAndBgView.invalidate()
        }
    }

}
