package com.android.launcher.touch;

import com.android.launcher3.taskbar.OplusTaskbarModelCallbacks;
import com.oplus.splitscreen.SplitToggleHelper;

/**
 * A step posted to the main thread. Step 2 starts a taskbar's model callbacks' binding (the
 * hotseat is bound again after the fold state changed); step 9 shows the split screen toggle
 * helper's three-finger hint outside the launcher.
 */
public class ChannelFlowOperator implements Runnable {

    private final Object mCallbacks;
    private final int mStep;

    public ChannelFlowOperator(Object callbacks, int step) {
        mCallbacks = callbacks;
        mStep = step;
    }

    @Override
    public void run() {
        if (mStep == 2 && mCallbacks != null) {
            ((OplusTaskbarModelCallbacks) mCallbacks).startBinding();
        } else if (mStep == 9) {
            SplitToggleHelper.runFlexibleThreeFingerOnAppExceptLauncherToast((SplitToggleHelper) mCallbacks);
        }
    }
}
