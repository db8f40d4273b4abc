/*
 * A model callback task that only writes a debug line naming the callbacks object; it changes no
 * state.
 */
package com.android.launcher.layout;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.BgDataModel;
import com.oplus.basecommon.log.LogUtils;

/**
 * Runs for every bound callbacks once the hotseat finished binding; it notes that in the log.
 */
public class DebugRectLogger implements LauncherModel.CallbackTask {

    private static final String TAG = "DebugRectLogger";

    @Override
    public void execute(BgDataModel.Callbacks callbacks) {
        // The callbacks object is printed through its toString.
        LogUtils.d(TAG, "finishBindHotSeat: callbacks=" + callbacks);
    }
}
