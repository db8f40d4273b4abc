/*
 * This show scene uses a 250 ms delay and makes verifyAllowFirst return false. Everything else is
 * inherited from FlexibleTaskShowScene.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ShowSceneUnprotect(
    wrapper: FlexibleTaskViewWrapper
) : FlexibleTaskShowScene(wrapper) {

    companion object {
        private const val TAG: String = "RFT_ShowScene_unprotect"
    }

    override fun delayMillis(): Long {
        return 250
    }

    override fun verifyAllowFirst(): Boolean {
        return false
    }
}
