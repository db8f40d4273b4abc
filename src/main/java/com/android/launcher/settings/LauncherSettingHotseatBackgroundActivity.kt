/*
 * Shows the hotseat background settings screen: it lays out a preference container, puts the
 * hotseat background fragment into it, then sets the status bar, navigation bar and toolbar. The
 * fragment must be placed before the last call, which looks up fragment_container to adjust the
 * navigation bar around it.
 */
package com.android.launcher.settings

import android.os.Bundle
import android.view.View
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R

class LauncherSettingHotseatBackgroundActivity : OplusBaseAppCompatActivity() {
    companion object {
        const val FRAGMENT_TAG = "SETTING_HOTSEAT_BACKGROUND_FRAGMENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)

        // Uses a fragment already registered under FRAGMENT_TAG, such as one restored after
        // recreation, instead of building a second one; otherwise it creates a new one.
        val mHotseatBackgroundFragment = if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
            supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as LauncherSettingHotseatBackgroundFragment
        } else {
            LauncherSettingHotseatBackgroundFragment()
        }

        // The replace call puts this fragment in place of whatever fragment_container currently
        // holds.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mHotseatBackgroundFragment)
                .commit()

        LauncherSettingsUtils.initNavigationBar(this, window)
        LauncherSettingsUtils.initToolbarWindow(this, isMainActivity = false, isFullScreen = true)
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById<View>(R.id.fragment_container))
    }
}
