/*
 * Handles an app-launch animation speed request keyed by the action string and fills the passed
 * Bundle with a select-type reply. An empty action lists the speeds around
 * AppLaunchAnimSpeedHandler.sSpeedLevel. Each of the two named actions writes its level as a
 * string to the secure setting setting_app_startup_anim_speed and rebuilds the list around that
 * level. A null or unknown action sets code 500.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import com.android.launcher3.R
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler

class StartAnimationSpeedAction(
    private val action: String?,
    private val context: Context,
    private val dynamicDataProvider: LauncherBreenoProvider,
    private val currentType: String
) : (Bundle) -> String {
    override fun invoke(bundle: Bundle): String {
        when (action) {
            "" -> {
                // Query only: the list is marked from the in-memory sSpeedLevel rather than the
                // secure setting, and nothing is written.
                val list = dynamicDataProvider.buildSpeedListItems(AppLaunchAnimSpeedHandler.sSpeedLevel)
                val title = context.getString(R.string.app_animation_speed_page)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, title, "set_app_start_animation_speed")
                return currentType
            }
            "增强" -> {
                // The setting stores the string "0" while the list is built from the int 0, so the
                // two must change together.
                Settings.Secure.putString(context.contentResolver, "setting_app_startup_anim_speed", "0")
                val list = dynamicDataProvider.buildSpeedListItems(0)
                val tip = context.getString(R.string.app_animation_speed_increase)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, tip, "set_app_start_animation_speed")
                // Returns the newly applied speed, named as currentType names it.
                return "增强"
            }
            "适中" -> {
                // Same pairing as the branch above: the string "1" is stored and the list is built
                // from the int 1.
                Settings.Secure.putString(context.contentResolver, "setting_app_startup_anim_speed", "1")
                val list = dynamicDataProvider.buildSpeedListItems(1)
                val tip = context.getString(R.string.app_animation_speed_fit)
                CommonLauncherBreenoLogic.buildSelectTypeShowValues(bundle, list, tip, "set_app_start_animation_speed")
                // Returns the newly applied speed, named as currentType names it.
                return "适中"
            }
            else -> {
                // Unrecognised action: report an error code and keep the current type
                bundle.putInt("apiproxy_biz_code", 500)
                return currentType
            }
        }
    }
}
