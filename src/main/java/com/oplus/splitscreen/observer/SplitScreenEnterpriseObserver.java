/*
 * Receiver singleton that exits split-screen mode when an enterprise disable broadcast carries a
 * true disableStatus extra; registerObserver installs it unexported on the given context.
 */
package com.oplus.splitscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenEnterpriseObserver extends BroadcastReceiver {
    private static final String TAG = "SplitScreenEnterpriseObserver";
    private static final String DISABLE_SPLITSCREEN_ACTION =
            "enterprise.intent.action.DISABLE_SPLITSCREEN";
    private static final String KEY_DISABLE_SPLITSCREEN_STATUS = "disableStatus";
    private static final SplitScreenEnterpriseObserver sInstance =
            new SplitScreenEnterpriseObserver();

    public static SplitScreenEnterpriseObserver getInstance() {
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debugD(TAG, "split screen enterprise observer receive");
        // An absent or false extra does nothing; nothing here re-enables split screen.
        boolean disable = intent.getBooleanExtra(KEY_DISABLE_SPLITSCREEN_STATUS, false);
        SplitToggleHelper splitToggleHelper = SplitToggleHelper.getInstance();
        if (disable && splitToggleHelper != null) {
            splitToggleHelper.exitSplitScreenMode(100);
        }
    }

    public void registerObserver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DISABLE_SPLITSCREEN_ACTION);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system or this app.
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        LogUtil.debugD(TAG, "split screen enterprise observer registered");
    }
}
