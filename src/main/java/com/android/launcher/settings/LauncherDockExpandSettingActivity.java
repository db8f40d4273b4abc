/*
 * Hosts LauncherDockExpandFragment in the shared preference container layout and sets up the
 * status bar, navigation bar and toolbar window.
 */
package com.android.launcher.settings;

import android.os.Bundle;

import com.android.common.util.ToolbarUtils;
import com.android.launcher.OplusBaseAppCompatActivity;
import com.android.launcher3.R;

public class LauncherDockExpandSettingActivity extends OplusBaseAppCompatActivity {

    private static final String TAG = "LauncherDockExpandSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        ToolbarUtils.setStatusBarTransparentAndBlackFont(this);
        // Only a fresh start adds the fragment. On recreation the fragment manager restores the
        // existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LauncherDockExpandFragment())
                    .commit();
        }
        LauncherSettingsUtils.initNavigationBar(this, getWindow());
        LauncherSettingsUtils.initToolbarWindow(this, false, true);
        LauncherSettingsUtils.adjustNavigationBar(this, findViewById(R.id.fragment_container));
    }

}
