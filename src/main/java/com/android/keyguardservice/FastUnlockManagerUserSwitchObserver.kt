/*
 * Forwards finished user switches to the current launcher's FastUnlockManager, found through
 * CommonUtils.getLauncher. Only when the new user matches this process's user does it request a
 * lock state update with needCheckByRemote true; switching events are only logged.
 */
package com.android.keyguardservice

import android.app.UserSwitchObserver
import android.os.IRemoteCallback
import android.os.UserHandle

import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.basecommon.log.LogUtils

class FastUnlockManagerUserSwitchObserver : UserSwitchObserver() {
    override fun onUserSwitchComplete(newUserId: Int) {
        super.onUserSwitchComplete(newUserId)
        if (newUserId == UserHandle.myUserId()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("FastUnlockManager", "onUserSwitchComplete,newUserId: $newUserId, requestUpdateScreenLockState")
            }
            // Nothing happens if there is no launcher or manager.
            CommonUtils.getLauncher()?.mFastUnlockManager?.requestUpdateScreenLockState(true)
        }
    }

    override fun onUserSwitching(newUserId: Int, reply: IRemoteCallback) {
        super.onUserSwitching(newUserId, reply)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("FastUnlockManager", "onUserSwitching,UserId:${UserHandle.myUserId()} --> $newUserId")
        }
    }
}
