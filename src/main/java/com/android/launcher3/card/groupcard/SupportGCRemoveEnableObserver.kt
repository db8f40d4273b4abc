/*
 * Observer for the remove-feature secure setting: on each change it re-reads the flag on
 * UTILS_EXECUTOR and stores it in SupportGCRemoveUtils.gcRemoveEnable.
 */
package com.android.launcher3.card.groupcard

import android.content.Context
import android.database.ContentObserver
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

class SupportGCRemoveEnableObserver : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.a(
                "onChange, supportGCRemoveEnableObserver selfChange: ",
                "SupportGCRemoveUtils",
                selfChange
            )
        }

        // With a null Handler, onChange runs on the notifying thread, so the settings read is
        // moved to UTILS_EXECUTOR.
        OplusExecutors.UTILS_EXECUTOR.submit {
            val context: Context = LauncherApplication.getAppContext()
            SupportGCRemoveUtils.gcRemoveEnable = SupportGCRemoveUtils.getGCRemoveEnable(context)
        }
    }
}
