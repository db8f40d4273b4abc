/*
 * Keeps one switch preference in step with the stored boolean "key_docker_bg_switch", which is
 * false when unset. Creating the preferences and each onStart both read the stored value into the
 * switch. A change routes through syncSwitchStatus(false). That call flips the switch, saves the
 * result and, if a launcher is running, passes it to the workspace page indicator's bottom margin.
 */
package com.android.launcher.settings

import android.os.Bundle
import androidx.preference.Preference
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.garberex.appcompat.preference.COUISwitchPreference

class LauncherSettingHotseatBackgroundFragment : BaseSettingsFragment() {
    private var mBgSwitchPreference : COUISwitchPreference? = null
    override fun getTitle(): String {
        return activity!!.resources.getString(R.string.switch_enable_docker_bg_title)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_hotseat_bg_preference)
        mBgSwitchPreference =  findPreference<COUISwitchPreference>("key_docker_bg_switch")
        syncSwitchStatus(true)
        // The listener ignores the new value it receives and lets syncSwitchStatus decide the
        // state by flipping the current one.
        mBgSwitchPreference?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
             syncSwitchStatus(false)
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Reads the stored value again each time the fragment starts, so a value changed while it
        // was stopped is shown.
        syncSwitchStatus(true)
    }

    // methodIsGet: load the stored state into the switch; otherwise toggle it, store it and update the page indicator margin
    private fun syncSwitchStatus(methodIsGet : Boolean){
        mBgSwitchPreference?.also {
            if(methodIsGet){
                it.isChecked =  LauncherSharedPrefs.getBoolean(it.context, "key_docker_bg_switch", false)
            } else {
                // Example: the stored value is false, so the switch is off; a tap makes it true,
                // true is saved and updateBottomMargin(true) runs.
                it.isChecked = !it.isChecked
                LauncherSharedPrefs.putBoolean(it.context, "key_docker_bg_switch", it.isChecked)
                // If no LauncherAppState exists yet, only the preference is saved and no margin is
                // updated.
                LauncherAppState.getInstanceNoCreate()?.model?.let { model ->
                    model.launcher?.workspace?.pageIndicator?.let { indicator ->
                        val indicatorViewModel = indicator as OplusPageIndicator
                        indicatorViewModel.indicatorEntry?.updateBottomMargin(it.isChecked)
                    }
                }
            }
        }
    }
}
