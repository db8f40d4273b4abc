/*
 * Hosts the drawer mode settings screen by placing a single settings fragment in the preference
 * layout. It creates a presenter whose lifecycle follows the activity's onCreate and onDestroy,
 * and asks the fragment to highlight a preference on each resume.
 */
package com.android.launcher.settings

import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentManager

import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R

class LauncherDrawerModeSettingsActivity : OplusBaseAppCompatActivity() {
    private var mPresenter: SimpleModeSettingsPresenter? = null
    private var mFragment: LauncherDrawerModeSettingsFragment? = null
    private var mSupportFragmentManager: FragmentManager? = null
    private var mHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        mSupportFragmentManager = supportFragmentManager
        // After recreation the fragment manager already holds the fragment under FRAGMENT_TAG, so
        // that instance is reused instead of a new one being created.
        mFragment =
            if (mSupportFragmentManager?.findFragmentByTag(FRAGMENT_TAG) != null) mSupportFragmentManager?.findFragmentByTag(FRAGMENT_TAG) as LauncherDrawerModeSettingsFragment else LauncherDrawerModeSettingsFragment()
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, mFragment!!, FRAGMENT_TAG
        ).commit()
        mHandler = Handler(mainLooper)
        mPresenter = SimpleModeSettingsPresenter(this@LauncherDrawerModeSettingsActivity)
        mPresenter!!.onCreate()
    }

    override fun onDestroy() {
        // The presenter is released before super.onDestroy, mirroring its creation after the
        // fragment was placed.
        if (mPresenter != null) {
            mPresenter!!.onDestroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mFragment?.highlightPreferenceIfNeeded()
    }

    companion object {
        const val FRAGMENT_TAG = "DRAWERMODE_SETTINGS_FRAGMENT"
    }
}
