/*
 * Hosts the start-up speed settings screen. onCreate inflates the shared preference layout and
 * places a new LauncherStartUpSpeedFragment in the fragment container. It then sets up the
 * navigation bar, toolbar window and bottom inset, which look up the same container by id.
 */
package com.android.launcher.settings

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R

class LauncherStartUpSpeedSettingActivity : OplusBaseAppCompatActivity(), OplusFoldStateHelper.OnFoldStateChangeCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)
        val fragmentManager: FragmentManager = supportFragmentManager
        fragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container, LauncherStartUpSpeedFragment(),
                null
            )
            .commit()
        LauncherSettingsUtils.initNavigationBar(this, window)
        LauncherSettingsUtils.initToolbarWindow(this, false, true)
        LauncherSettingsUtils.adjustNavigationBar(
            this, this.findViewById(
                R.id.fragment_container
            )
        )
    }

    /**
     * The activity finishes whenever a fold-state change leaves ScreenUtils reporting an expanded
     * screen, whatever isFold says.
     */
    override fun onFoldStateChange(isFold: Boolean) {
        if (ScreenUtils.isFoldScreenExpanded()) {
            finish()
        }
    }
}
