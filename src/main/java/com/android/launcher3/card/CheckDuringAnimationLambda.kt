package com.android.launcher3.card

import com.oplus.quickstep.utils.TracePrintUtil

/**
 * Lambda function for checking if close app during animation
 */
internal object CheckDuringAnimationLambda : Function1<TracePrintUtil.Type?, Boolean> {
    /**
     * True when the trace type is one of the launcher's close-app types; a null type is looked up
     * like any other value.
     */
    override fun invoke(type: TracePrintUtil.Type?): Boolean {
        return LauncherCardUtil.LAUNCHER_CLOSE_APP.contains(type)
    }
}
