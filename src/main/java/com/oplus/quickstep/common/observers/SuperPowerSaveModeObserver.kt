/*
 * Watches a system setting and keeps the SUPER_POWERSAVE_MODE special-scene flag in step with it,
 * storing the value it reads in mState. Both initState and onChange go through onStateChange,
 * which reads the setting, adds or removes the flag and returns the value. Only initState also
 * asks the window manager, on a background executor, to hide recents when the mode is already on.
 * Later changes update only the flag and mState, and do not call super.onChange.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.RemoteException
import android.os.UserHandle
import android.view.IWindowManager
import android.view.WindowManagerGlobal
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper.SpecialScene

/**
 * 超级省电模式，在超级省电模式开启时，需要主动隐藏任务视图
 */
class SuperPowerSaveModeObserver : OplusAbstractObserver() {
    /**
     * Window manager binder, looked up lazily on the first reset and reused afterwards.
     */
    private var mIwm: IWindowManager? = null

    override fun getKey(): String = "super_powersave_mode_state"

    override fun getUri(context: Context): Uri = AbstractObserver.toSystemUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int {
        val state = onStateChange(context)
        resetRecentsVisibilityIfNeeded(state)
        return state
    }

    private fun inSuperPowerSaveMode(state: Int): Boolean = state == 1

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply { mState = onStateChange(this) }
    }

    private fun onStateChange(context: Context): Int {
        // For any user other than the owner, 0 is returned without reading the setting or touching
        // the flag, so mState stays 0 and no recents reset is scheduled at init.
        val currentUser = UserHandle.myUserId()
        if (currentUser != UserHandle.USER_OWNER) {
            return 0
        }
        val state = CommonSettingsValueProxy.getSuperPowerSaveModeState(context)
        if (inSuperPowerSaveMode(state)) {
            LogUtils.d(LOG_TAG, "changeState -> add flag SUPER_POWERSAVE_MODE")
            SpecialSceneHelper.INSTANCE.get().addFlag(SpecialScene.SUPER_POWERSAVE_MODE)
        } else {
            if (SpecialSceneHelper.INSTANCE.get().hasFlag(SpecialScene.SUPER_POWERSAVE_MODE)) {
                LogUtils.d(LOG_TAG, "changeState -> remove flag SUPER_POWERSAVE_MODE")
                SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialScene.SUPER_POWERSAVE_MODE)
            }
        }
        return state
    }

    private fun resetRecentsVisibilityIfNeeded(state: Int) {
        if (inSuperPowerSaveMode(state)) {
            // The binder call runs off the calling thread, and only a state of exactly 1 schedules
            // it.
            OplusExecutors.BACKGROUND_EXECUTOR.submit(Runnable {
                resetRecentsVisibility(this@SuperPowerSaveModeObserver)
            })
        }
    }

    private fun resetRecentsVisibility(observer: SuperPowerSaveModeObserver) {
        try {
            if (observer.mIwm == null) {
                observer.mIwm = WindowManagerGlobal.getWindowManagerService()
            }
            LogUtils.d(observer.LOG_TAG, "resetRecentsVisibility on superPowerSaveMode init")
            observer.mIwm!!.setRecentsVisibility(false)
        } catch (e: RemoteException) {
            LogUtils.d(observer.LOG_TAG, "setRecentsVisibility false error")
        }
    }
}
