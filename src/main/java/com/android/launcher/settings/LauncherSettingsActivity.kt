/*
 * Hosts the main launcher settings fragment under a fixed tag, so a recreated activity reuses the
 * restored fragment instead of adding another. It forwards new intents and window-focus
 * highlighting to that fragment and ties SimpleModeSettingsPresenter to create and destroy. Back
 * presses within 500 ms of resuming are ignored, unless the activity was started through
 * newIntent, which sets the main-page extra.
 */
package com.android.launcher.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit

import com.android.common.config.FeatureOption
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IntentUtils

class LauncherSettingsActivity : OplusBaseAppCompatActivity() {
    private lateinit var mPresenter: SimpleModeSettingsPresenter
    private var mFragment: LauncherSettingsFragment? = null
    /**
     * SystemClock.uptimeMillis() at the latest onResume; it stays 0 until the first resume.
     */
    private var mResumeTime: Long = 0
    private lateinit var mSupportFragmentManager: FragmentManager

    companion object {
        private const val TAG = "LauncherSettingsActivity"
        private const val FRAGMENT_TAG = "SETTINGS_FRAGMENT"

        const val EXTRA_OPLUS_FROM_MAIN_PAGE = ":settings:oplus_from_main_page"
        private const val FAST_CLICK_BACK_THRESHOLD = 500

        fun newIntent(context: Context): Intent {
            val intent =
                Intent(context, LauncherSettingsActivity::class.java)
            // CLEAR_TASK only clears the target task when the caller also sets
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_OPLUS_FROM_MAIN_PAGE, true)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onBackPressed() {
        val fromMainPage = IntentUtils.getBooleanExtra(intent, EXTRA_OPLUS_FROM_MAIN_PAGE, false)
        LogUtils.d(TAG, "onBackPressed(), fromMainPage=$fromMainPage")
        // Example: resumed at 10000 ms, a back at 10300 ms (300 < 500) is ignored, while one at
        // 10600 ms goes through; a main-page start skips this check.
        if (fromMainPage || SystemClock.uptimeMillis() - mResumeTime >= FAST_CLICK_BACK_THRESHOLD) {
            super.onBackPressed()
        } else {
            LogUtils.i(TAG, "onBackPressed duration < FAST_CLICK_BACK_THRESHOLD return")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        mSupportFragmentManager = supportFragmentManager
        // Reuses the fragment the manager restored under FRAGMENT_TAG, and otherwise creates a new
        // one.
        mFragment =
            if (mSupportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
                mSupportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as LauncherSettingsFragment
            } else {
                LauncherSettingsFragment()
            }

        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)
        LauncherSettingsUtils.initNavigationBar(this@LauncherSettingsActivity, window)
        LauncherSettingsUtils.initToolbarWindow(this, false, true)
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container))
        // A fragment that the manager already holds is not added again.
        if (mFragment?.isAdded != true) {
            mSupportFragmentManager.commit {
                // mFragment was assigned just above, and the tag lets later recreations find this
                // instance.
                add(R.id.fragment_container, mFragment!!, FRAGMENT_TAG)
            }
        }
        // The presenter is created after the fragment is committed, and onDestroy calls its
        // onDestroy before the base teardown.
        mPresenter = SimpleModeSettingsPresenter(this)
        mPresenter.onCreate()
    }

    override fun onDestroy() {
        mPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent goes to the fragment with null as the first argument.
        mFragment?.let { fragment -> fragment.handleNewIntentData(null, intent) }
    }

    override fun onResume() {
        super.onResume()
        mResumeTime = SystemClock.uptimeMillis()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Highlighting runs only in FeatureOption.isExp builds, each time the window gains
            // focus.
            if (FeatureOption.isExp) {
                mFragment?.highlightPreferenceIfNeeded()
            }
        }
    }
}
