/*
 * Receiver singleton that, on each user switch, re-reads the current user's split-screen and
 * two-finger settings and dismisses the split-screen guide dialog.
 */
package com.oplus.splitscreen.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;

import com.oplus.splitscreen.SplitScreenGuideManager;
import com.oplus.splitscreen.util.LogUtil;

public class MultiUserObserver extends BroadcastReceiver {
    private static final MultiUserObserver sInstance = new MultiUserObserver();
    private static final String TAG = "MultiUserObserver";

    public static MultiUserObserver getInstance() {
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debugD(TAG, "multi user switch");
        SplitScreenObserver.getInstance().userSwitch(context);
        SplitScreenFingersObserver.getInstance().userSwitch(context);
        SplitScreenGuideManager.getInstance()
                .dismissGuidDialog("ACTION_USER_SWITCHED");
    }

    public void registerObserver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_SWITCHED);
        // Registered for all users with no permission and a null scheduler, so onReceive runs on
        // the main thread.
        context.registerReceiverAsUser(this, UserHandle.ALL, filter, null, null);
        LogUtil.debugD(TAG, "multi user observer registered");
    }
}
