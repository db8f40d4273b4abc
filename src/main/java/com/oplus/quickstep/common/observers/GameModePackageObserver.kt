/*
 * Tracks the global debug_gamemode_savegame string setting as a package name instead of an integer
 * state. initState and onChange both refresh mGamePackageName through updateGamePackageName, and
 * initState returns the constant LOADED_STATE rather than a value read from settings.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.AbstractObserver

class GameModePackageObserver : OplusAbstractObserver() {
    /**
     * Stays an empty string until loaded, or when the setting is absent, since that is the default
     * passed to the lookup; only this class can write it.
     */
    var mGamePackageName: String = ""
        private set

    override fun getKey(): String = "debug_gamemode_savegame"

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        val preGamePackageName = mGamePackageName
        updateGamePackageName(context)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onChange: pre=$preGamePackageName, new=$mGamePackageName")
        }
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        updateGamePackageName(context)
        return LOADED_STATE
    }

    private fun updateGamePackageName(context: Context) {
        mGamePackageName = AbsSettingsValueProxy.getGlobalStringValue(context, KEY, "")
    }

    private companion object {
        private const val KEY: String = "debug_gamemode_savegame"
        private const val TAG: String = "GameModePackageObserver"
        private const val LOADED_STATE: Int = 1
    }
}
