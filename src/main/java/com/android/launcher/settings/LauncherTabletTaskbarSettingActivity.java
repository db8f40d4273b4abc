/*
 * Tablet entry point that reuses the taskbar settings activity unchanged; onCreate only delegates
 * to the parent.
 */
package com.android.launcher.settings;

import android.os.Bundle;

public class LauncherTabletTaskbarSettingActivity extends LauncherTaskbarSettingActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
