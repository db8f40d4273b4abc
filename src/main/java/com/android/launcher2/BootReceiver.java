/*
 * On a broadcast, checks whether the application holds a Launcher yet. If it does not, and
 * LauncherSettingPreferences reports no stored settings, it restores shared preferences through
 * PreferenceActivitySetting. When a Launcher already exists it only logs.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Launcher:Boot", "onReceive");

        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        if (app.getLauncher() == null) {
            Log.i("Launcher:Boot", "Launcher does not exist.");

            if (!LauncherSettingPreferences.exists()) {
                PreferenceActivitySetting.restoreSharedPreference(context);
            }
        } else {
            Log.i("Launcher:Boot", "Launcher exists.");
        }
    }
}
