/*
 * Singleton created through SingletonHolder that registers and unregisters a fixed set of scene
 * observers as one unit. Four are plain settings observers registered directly, and one is a
 * confine-mode observer handed to OplusConfineModeManager. The mRegistered flag turns repeated
 * register or unregister calls into no-ops.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import com.android.common.config.DebugLog2
import com.oplus.confinemode.OplusConfineModeManager
import com.oplus.quickstep.utils.SingletonHolder

class SpecialSceneObserverManager private constructor() {
    /**
     * Built once with the manager, so the same instances are reused across every register and
     * unregister cycle.
     */
    private val mObservers = arrayListOf<OplusAbstractObserver>(
        ChildrenModeObserver(),
        SuperPowerSaveModeObserver(),
        FocusModeObserver(),
        WellBeingAssistantModeObserver()
    )

    private val mConfineModeObservers = arrayListOf(
        StudyModeObserver(),
    )

    @Volatile
    private var mRegistered = false

    fun registerObserver(context: Context) {
        DebugLog2.logFlag("registerObserver: mRegistered = ", TAG, mRegistered)
        if (mRegistered) {
            return
        }
        // Set before registering, so a later call returns early without registering the observers
        // twice.
        mRegistered = true
        mObservers.forEach {
            it.register(context, false)
        }
        mConfineModeObservers.forEach {
            OplusConfineModeManager.getInstance().registerConfineModeObserver(context, it)
        }
    }

    fun unregisterObserver(context: Context) {
        DebugLog2.logFlag("unregisterObserver: mRegistered = ", TAG, mRegistered)
        if (!mRegistered) {
            return
        }
        mRegistered = false
        mObservers.forEach {
            it.unregister(context)
        }
        mConfineModeObservers.forEach {
            OplusConfineModeManager.getInstance().unregisterConfineModeObserver(context, it)
        }
    }

    companion object INSTANCE :
        SingletonHolder<SpecialSceneObserverManager>(::SpecialSceneObserverManager) {
        private const val TAG = "SpecialSceneObserverManager"
    }
}
