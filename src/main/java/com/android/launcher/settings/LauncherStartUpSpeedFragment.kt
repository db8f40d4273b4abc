/*
 * Shows a preference screen for the app start-up animation speed and writes the chosen level to a
 * secure setting. onCreate applies the theme, calls super.onCreate, then looks up the speed
 * preference and wires its click callback. If the key is not found, no callback is set. The
 * fragment also listens on the event bus so UI refresh events make the preference reload its
 * level, and it unregisters in onDestroy.
 */
package com.android.launcher.settings

import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import androidx.preference.Preference
import com.android.common.util.AppFeatureUtils
import com.android.launcher.breeno.UIRefreshEvent
import com.android.launcher3.R
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.quickstep.events.EventBus
import androidx.lifecycle.viewmodel.CreationExtras

class LauncherStartUpSpeedFragment : BaseSettingsFragment() {
    companion object {
        private const val KEY_LAUNCHER_START_UP_SPEED_PREF = "key_launcher_start_up_speed_pref"

        /**
         * Stores the level as decimal text, so level 2 is written as "2".
         */
        private fun writeAnimSpeed(fragment: LauncherStartUpSpeedFragment, i: Int) {
            val context = fragment.context
            Settings.Secure.putString(
                context?.contentResolver,
                "setting_app_startup_anim_speed",
                i.toString()
            )
        }
    }

    private var mLauncherStartUpSpeedPreference: LauncherStartUpSpeedPreference? = null

    private fun initPreference() {
        val preference = findPreference<LauncherStartUpSpeedPreference>(KEY_LAUNCHER_START_UP_SPEED_PREF)
        this.mLauncherStartUpSpeedPreference = preference
        if (preference != null) {
            preference.setClickListener { i ->
                writeAnimSpeed(this, i)
            }
        }
    }

    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        // Returns empty extras instead of any defaults the base class would supply.
        return CreationExtras.Empty
    }

    override fun getTitle(): String {
        // Uses the activity title unless the humming feature is enabled, in which case the preview
        // string replaces it.
        var s = activity?.title.toString()
        if (AppFeatureUtils.isHummingEnabled()) {
            s = getString(R.string.humming_anim_preview)
        }
        return s
    }

    fun onBusEvent(event: UIRefreshEvent) {
        this.mLauncherStartUpSpeedPreference?.refreshSpeedLevelByEvent()
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    override fun onCreate(icicle: Bundle?) {
        // The overlay and forced dark style are set before super.onCreate so views created
        // afterwards use them.
        COUIThemeOverlay.d().a(activity)
        activity?.setTheme(R.style.DarkForceStyle)
        super.onCreate(icicle)
        initPreference()
        EventBus.getDefault().register(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.launcher_start_up_speed_settings)
    }

    override fun onDestroy() {
        // Unregistering first stops the bus from delivering refresh events to a fragment being
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        super.onResume()
        highlightPreferenceIfNeeded()
    }
}
