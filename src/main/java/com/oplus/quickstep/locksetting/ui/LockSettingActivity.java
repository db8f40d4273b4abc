/*
 * Hosts the lock settings screen. It builds its own launch intent, inflates the preference layout,
 * places a LockSettingFragment in its container on first creation, records an entry statistic, and
 * styles the status bar, navigation bar and toolbar.
 */
package com.oplus.quickstep.locksetting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.common.util.ToolbarUtils;
import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.R;
import com.android.statistics.ButtonGesturesStatisticsManager;

public class LockSettingActivity extends OplusBaseAppCompatActivity {
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, LockSettingActivity.class);
        intent.addFlags(270565376);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preference);
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The transaction is committed without allowing state loss. A fresh fragment is added only
        // on a first create; a recreated activity keeps the fragment the manager restored.
        if (bundle == null) {
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, new LockSettingFragment(), null);
            transaction.commit();
        }
        // The entry statistic is recorded on every onCreate, including when the activity is
        // recreated.
        ButtonGesturesStatisticsManager.getInstance().statEnterLockSettings();
        // Window styling runs after setContentView because adjustNavigationBar looks up the
        // fragment container view, which exists only once the layout has been set.
        LauncherSettingsUtils.initNavigationBar(this, getWindow());
        LauncherSettingsUtils.initToolbarWindow(this, false, true);
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container), true);
    }
}
