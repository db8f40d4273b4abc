/*
 * Connects the base dynamic-settings controller to the launcher by supplying one fixed action
 * string through getAction; all other behavior comes from the superclass.
 */
package com.android.launcher.settings;

import android.content.Context;
import android.os.Handler;

import com.oplus.settingsdynamic.SettingsDynamicController;

public class LauncherSettingsDynamicController extends SettingsDynamicController {
    public LauncherSettingsDynamicController(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getAction() {
        return "com.android.launcher.ACTION_LAUNCHER_SETTINGS_PAGE";
    }
}
