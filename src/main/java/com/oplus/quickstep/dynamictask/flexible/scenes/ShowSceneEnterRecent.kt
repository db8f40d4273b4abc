/*
 * This show scene overrides only delayMillis, setting it to 200 ms. It keeps the inherited
 * verifyAllowFirst and allowInTask from FlexibleTaskShowScene.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ShowSceneEnterRecent(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskShowScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ShowScene_Enter"

        private const val DELAY_SHOW_MSG_TIME_LONG: Long = 200
    }

    override fun delayMillis(): Long {
        return DELAY_SHOW_MSG_TIME_LONG
    }
}
