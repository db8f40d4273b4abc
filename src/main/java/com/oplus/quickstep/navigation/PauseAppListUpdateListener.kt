/*
 * On each pause-app list update, logs the event and has PausedAppCacheUtil save the list of apps
 * that need pausing; the boolean argument is ignored.
 */
package com.oplus.quickstep.navigation

import com.android.common.util.PausedAppCacheUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener

class PauseAppListUpdateListener : IObserverListener {
    override fun onChange(selfChange: Boolean) {
        LogUtils.d(
            TAG,
            "Receive pause app list update"
        )
        PausedAppCacheUtil.saveNeedPausedAppList()
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
