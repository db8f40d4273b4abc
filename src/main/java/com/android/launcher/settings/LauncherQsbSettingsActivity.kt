/*
 * Hosts the bottom search (QSB) settings fragment in the preference layout and closes itself on
 * two outside signals. The first is a CLOSE_ACTIVITY broadcast whose "className" extra matches
 * this activity's component name. The second is a fold-state change while the fold screen reports
 * as expanded. onCreate registers both the receiver and the fold callback, and onDestroy removes
 * both, so each is active for the activity's lifetime.
 */
package com.android.launcher.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.commit

import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.common.util.ToolbarUtils
import com.android.launcher.OplusBaseAppCompatActivity
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

class LauncherQsbSettingsActivity : OplusBaseAppCompatActivity(),
    OplusFoldStateHelper.OnFoldStateChangeCallback {

    var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val className = intent.getStringExtra("className")
            // ComponentName.toString() gives the "ComponentInfo{package/class}" form, so a sender
            // must put exactly that string in the extra, not the bare class name.
            val componentNameString = componentName.toString()
            LogUtils.d(TAG, "onReceive,,extra:${className}className:$componentNameString")
            // componentNameString is never null, so a broadcast without the extra never matches.
            if (TextUtils.equals(className, componentNameString)) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this)
        // On recreation the fragment manager restores the earlier fragment, so it is only added on
        // a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit(allowStateLoss = false) {
                add(R.id.fragment_container, LauncherQsbSettingsFragment())
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.android.launcher.intent.action.CLOSE_ACTIVITY")
        registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        LauncherSettingsUtils.initNavigationBar(this, window)
        LauncherSettingsUtils.initToolbarWindow(this, false, true)
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container))
        OplusFoldStateHelper.getInstance().addCallBack(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiver)
        OplusFoldStateHelper.getInstance().removeCallback(this)
    }

    override fun onFoldStateChange(isFold: Boolean) {
        // The isFold argument is not read; the decision rests on
        // ScreenUtils.isFoldScreenExpanded() alone.
        if (ScreenUtils.isFoldScreenExpanded()) {
            finish()
        }
    }

    companion object {
        private const val TAG = "LauncherQsbSettingsActivity"
    }
}
