/*
 * This show scene overrides the delay to 1000 ms and makes verifyAllowFirst return false. All
 * other show behaviour comes from FlexibleTaskShowScene.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ShowSceneAttachRecent(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskShowScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ShowScene_Attach"

        /**
         * This is the longest delay among the show scenes here, five times the 200 ms in
         * ShowSceneEnterRecent.
         */
        private const val DELAY_SHOW_MSG_TIME_LONG: Long = 1000
    }

    override fun delayMillis(): Long {
        return DELAY_SHOW_MSG_TIME_LONG
    }

    override fun verifyAllowFirst(): Boolean {
        return false
    }
}
