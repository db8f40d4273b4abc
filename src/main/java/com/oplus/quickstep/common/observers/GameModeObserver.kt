/*
 * Tracks the global debug_gamemode_value setting, using -1 as the lookup default, and reports game
 * mode when the value is 1. On each change it rereads the value and logs the previous and new
 * values when info logging is on. It then invokes changedAction with the new game mode flag, and
 * only after that calls the base onChange.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import androidx.recyclerview.widget.TwoValueLineStarter
import androidx.room.BooleanInfoLogAndAppender
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.AbstractObserver

class GameModeObserver : OplusAbstractObserver() {

    override fun getKey(): String = "debug_gamemode_value"

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        // preState is captured only for the log line.
        val preState = mState
        mState = AbsSettingsValueProxy.getGlobalIntValue(context, KEY, UNRECOGNIZED_VALUE)
        if (LogUtils.isLoggableInfo()) {
            BooleanInfoLogAndAppender.logInfo(TAG, TwoValueLineStarter.startLine(preState, mState, "onChange: pre=", ", new=", ", isGameMode="), isGameMode())
        }
        // changedAction runs synchronously within this call, before super.onChange; when it is
        // null, nothing is invoked.
        changedAction?.invoke(isGameMode())
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        val res = AbsSettingsValueProxy.getGlobalIntValue(context, KEY, UNRECOGNIZED_VALUE)
        return res
    }

    fun isGameMode(): Boolean = mState == GAME_MODE

    var changedAction: ((Boolean) -> Unit)? = null

    private companion object {
        // game mode status 1 means in game mode
        private const val GAME_MODE: Int = 1
        private const val UNRECOGNIZED_VALUE: Int = -1
        private const val KEY: String = "debug_gamemode_value"
        private const val TAG: String = "GameModeObserver"
    }
}
