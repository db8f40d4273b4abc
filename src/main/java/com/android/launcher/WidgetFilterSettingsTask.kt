package com.android.launcher

import com.android.launcher.settings.LauncherSettingsFragment

/**
 * A delayed task of the launcher settings page [fragment], picked by [id]: 1 highlights the
 * preference the page was opened for, once the list can show it.
 */
class WidgetFilterSettingsTask(private val fragment: LauncherSettingsFragment, private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            1 -> fragment.runHighlightCheck(fragment)
        }
    }
}
