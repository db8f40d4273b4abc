/*
 * Resets the system setting "system_tokyo_search_ai_enable" to 0 whenever the region-changed
 * broadcast arrives, then logs the reset.
 */
package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.basecommon.log.LogUtils;

public class RegionChangedReceiver extends BroadcastReceiver {
    private static final String ACTION_OPLUS_REGION_CHANGED = "android.settings.OPLUS_REGION_CHANGED";
    private static final String TAG = "RegionChangedReceiver";

    /**
     * Value written on every matching broadcast.
     */
    private static final int TOKYO_SEARCH_AI_DISABLE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        // Any other action leaves the setting untouched.
        if (!ACTION_OPLUS_REGION_CHANGED.equals(intent.getAction())) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(),
                "system_tokyo_search_ai_enable", TOKYO_SEARCH_AI_DISABLE);
        LogUtils.d(TAG, "region changed: reset system_tokyo_search_ai_enable to 0");
    }
}
