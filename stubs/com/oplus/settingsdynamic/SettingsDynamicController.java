// Stand-in for the phone maker's settings SDK (com.oplus.settingsdynamic): a controller that
// answers the settings app for one page, named by its action.
package com.oplus.settingsdynamic;

import android.content.Context;
import android.os.Handler;

import androidx.preference.PreferenceScreen;

public abstract class SettingsDynamicController {
    private final Context mContext;
    private final Handler mHandler;

    public SettingsDynamicController(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public abstract String getAction();

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    // The page's dynamic entries come from other apps through the settings SDK; the stand-in
    // has none to add, so the lifecycle calls change nothing.
    public void onCreatePreference(PreferenceScreen screen) {
    }

    public void onResumePreference() {
    }

    public void onStopPreference() {
    }

    public void onDestroyPreference() {
    }
}
