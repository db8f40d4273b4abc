// Stand-in for the phone maker's com.oplus.settings.OplusSettingsChangeListener: told when a
// configuration file kept by OplusSettings changes.
package com.oplus.settings;

import android.os.Handler;

public abstract class OplusSettingsChangeListener {
    final Handler mHandler;

    public OplusSettingsChangeListener(Handler handler) {
        mHandler = handler;
    }

    public void onSettingsChange(boolean selfChange, String path, int userId) {
    }
}
