/*
 * Observer for the remove-scheme secure setting: each change triggers a re-read of the scheme on
 * UTILS_EXECUTOR into SupportGCRemoveUtils.gcRemoveScheme, in the same way as the enable-flag
 * observer.
 */
package com.android.launcher3.card.groupcard

import android.content.Context
import android.database.ContentObserver
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

class SupportGCRemoveObserver : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.a("onChange, selfChange: ", "SupportGCRemoveUtils", selfChange)
        }
        // The read happens off the notifying thread, and the selfChange flag is only logged.
        OplusExecutors.UTILS_EXECUTOR.submit {
            val context: Context = LauncherApplication.getAppContext()
            SupportGCRemoveUtils.gcRemoveScheme = SupportGCRemoveUtils.getGCRemoveScheme(context)
        }
    }
}
