/*
 * Receives fantasy window callbacks through an AIDL stub and records each reported package's mode
 * in static maps on OplusTaskHeaderView. The two parallel-version mode values become true or false
 * in parallelVersionMode; any other mode is stored as is in compatibleModeMap, overwriting an
 * earlier entry for that package.
 */
package com.oplus.quickstep.common.observers

import com.oplus.basecommon.log.LogUtils
import com.oplus.exsystemservice.fantasywindow.FantasyCallbackInfo
import com.oplus.exsystemservice.fantasywindow.IFantasyCallback
import com.oplus.quickstep.utils.CompatibleModeEnum
import com.oplus.quickstep.views.OplusTaskHeaderView

class CompatibleModeObserver : IFantasyCallback.Stub() {
    override fun onFantasyChange(
        @FantasyCallbackInfo.FantasyWindowType type: String,
        callbackInfo: List<FantasyCallbackInfo>?,
    ) {
        // A null list is ignored; an entry with a null packageName throws at the !! before that
        // entry's map write.
        callbackInfo?.forEach {
            val pkgName = it.packageName
            val mode = it.mode
            if (mode == CompatibleModeEnum.CompatibleParaVersionEnable.compatibleModeValue) {
                OplusTaskHeaderView.parallelVersionMode[pkgName!!] = true
            } else if (mode == CompatibleModeEnum.CompatibleParaVersionDisable.compatibleModeValue) {
                OplusTaskHeaderView.parallelVersionMode[pkgName!!] = false
            } else {
                OplusTaskHeaderView.compatibleModeMap[pkgName!!] = mode
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "CompatibleModeObserver < ${pkgName}, $mode >")
            }
        }
    }

    companion object {
        private const val TAG = "CompatibleModeObserver"
    }
}
