/*
 * Reads the icon fall animation switch from the SharedPreferences passed to the constructor, and
 * falls back to LauncherIconFallenFragment's default value when the key has never been written.
 */
package com.android.launcher.breeno

import android.content.SharedPreferences
import com.android.launcher.settings.LauncherIconFallenFragment

/**
 * Obtain the status of Launcher's "Application Icon Fall Animation".
 */
class DealLauncherIconFallenGetter(private val sharedPreferences: SharedPreferences) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return sharedPreferences.getBoolean(
            "sp_key_icon_fallen_switch",
            LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE
        )
    }
}
