package com.android.launcher.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ToolbarUtils;
import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher3.R;

/**
 * Hosts the taskbar settings fragment in the shared preference layout, sets up the status bar,
 * navigation bar and toolbar styling, and locks non-tablet devices to portrait.
 */
public class LauncherTaskbarSettingActivity extends OplusBaseAppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, new LauncherTaskbarSettingFragment(), null);
            transaction.commit();
        }
        // Bar and toolbar setup runs after setContentView because it looks up fragment_container.
        LauncherSettingsUtils.initNavigationBar(this, getWindow());
        LauncherSettingsUtils.initToolbarWindow(this, false, true);
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container), true);
        if (!AppFeatureUtils.isTablet()) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT.
            setRequestedOrientation(1);
        }
    }
}
