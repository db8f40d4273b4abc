/*
 * Keeps the WELL_BEING_ASSISTANT_MODE flag in the shared SpecialSceneHelper in step with a system
 * setting. Both initState and onChange call onStateChange, which reads the value, logs it, sets or
 * clears the flag and returns the value for mState.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper.SpecialScene

/**
 * 无暇模式，开启时添加特殊场景标记，关闭时移除
 */
class WellBeingAssistantModeObserver : OplusAbstractObserver() {
    override fun getKey(): String = "key_well_being_assistant_mode_state"

    override fun getUri(context: Context): Uri = AbstractObserver.toSystemUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = onStateChange(context)

    private fun isInWellBeingAssistantMode(state: Int): Boolean = state == 1

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        // super.onChange is not called, so a change updates only the flag and mState; with a null
        // context neither happens.
        context?.apply {
            mState = onStateChange(this)
        }
    }

    private fun onStateChange(context: Context): Int {
        val state = CommonSettingsValueProxy.getWellBeingAssistantModeState(context)
        ConfigLogUtils.logValue(state,"onStateChange: state = ", LOG_TAG)
        if (isInWellBeingAssistantMode(state)) {
            SpecialSceneHelper.INSTANCE.get().addFlag(SpecialScene.WELL_BEING_ASSISTANT_MODE)
        } else {
            // Clearing is guarded by hasFlag, so a value other than 1, for example 0 read at
            // startup, removes nothing unless the flag was already set.
            if (SpecialSceneHelper.INSTANCE.get().hasFlag(SpecialScene.WELL_BEING_ASSISTANT_MODE)) {
                SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialScene.WELL_BEING_ASSISTANT_MODE)
            }
        }
        return state
    }
}
