package com.android.launcher.touch;

import com.android.launcher3.taskbar.OplusTaskbarModelCallbacks;

/**
 * A step posted to the main thread for a taskbar's model callbacks. Step 2 starts the
 * callbacks' binding (the hotseat is bound again after the fold state changed).
 */
public class ChannelFlowOperator implements Runnable {

    private final OplusTaskbarModelCallbacks mCallbacks;
    private final int mStep;

    public ChannelFlowOperator(OplusTaskbarModelCallbacks callbacks, int step) {
        mCallbacks = callbacks;
        mStep = step;
    }

    @Override
    public void run() {
        if (mStep == 2 && mCallbacks != null) {
            mCallbacks.startBinding();
        }
    }
}
