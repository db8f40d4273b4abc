/*
 * Tracks whether a foldable device is folded. On fold devices, registerDisplayFoldListener
 * attaches a FoldStateListener to DeviceStateManager. The listener maps each device state
 * identifier to folded or unfolded and passes only changes back to onFoldedStateChanged, which
 * stores the flag and resets DividerOrientation. The single instance is created lazily with
 * double-checked locking on the volatile sInstance.
 */
package com.oplus.splitscreen.observer;

import android.content.Context;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.util.Log;

import androidx.appcompat.widget.PrefixAndBooleanLog;

import com.android.internal.util.ArrayUtils;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.splitscreen.DividerOrientation;
import com.oplus.splitscreen.SplitToggleHelper;

import java.util.function.Consumer;

public class DisplayFoldObserver {

    private static final String TAG = "DisplayFoldObserver";
    private static final int STATE_CLOSED = 0;
    private static final int STATE_TINT = 1;
    private static final int STATE_HALF_OPENED = 2;
    private static final int STATE_OPENED = 3;
    private static final int STATE_CAMERA_SMALLSCREEN_SELFCAPTURE = 100;
    private static volatile DisplayFoldObserver sInstance;
    /**
     * Starts false, so isInnerScreen returns true on non-fold devices and before the first state
     * callback arrives.
     */
    private boolean mDisplayFolded = false;

    private DisplayFoldObserver() {
    }

    public static DisplayFoldObserver getInstance() {
        if (sInstance == null) {
            synchronized (DisplayFoldObserver.class) {
                if (sInstance == null) {
                    sInstance = new DisplayFoldObserver();
                }
            }
        }
        return sInstance;
    }

    private void onFoldedStateChanged(boolean folded) {
        PrefixAndBooleanLog.logBoolean("onFoldedStateChanged mDisplayFolded:", TAG, folded);
        mDisplayFolded = folded;

        // 折叠状态变化,需重置横竖屏方向
        DividerOrientation.reset();
    }

    public boolean isInnerScreen() {
        return !mDisplayFolded;
    }

    public void registerDisplayFoldListener(Context context, ShellExecutor executor) {
        if (!SplitToggleHelper.getInstance().isFoldDevice()) {
            Log.d(TAG, "No need registerDisplayFoldListener on non-fold device");
            return;
        }
        // Callbacks run on the given executor; each call registers a new listener with its own
        // change tracking.
        context.getSystemService(DeviceStateManager.class).registerCallback(executor,
                new FoldStateListener(context, this::onFoldedStateChanged));
    }

    public static class FoldStateListener implements DeviceStateManager.DeviceStateCallback {

        /**
         * Half-opened and opened are not listed, so those states count as unfolded.
         */
        private final int[] mFoldedDeviceStates = {STATE_CLOSED, STATE_TINT,
                STATE_CAMERA_SMALLSCREEN_SELFCAPTURE};

        private final Consumer<Boolean> mDelegate;

        /**
         * Null until the first state arrives, so the first state is always reported.
         */
        private Boolean lastResult;

        public FoldStateListener(Context context, Consumer<Boolean> delegate) {
            mDelegate = delegate;
        }

        @Override
        public final void onDeviceStateChanged(DeviceState state) {
            Log.d(TAG, "onStateChanged: state = " + state);
            if (state == null) {
                return;
            }
            final boolean result = ArrayUtils.contains(mFoldedDeviceStates, state.getIdentifier());
            // Example: states 3, 2, 0 in turn report false, then nothing, then true, because 3 and
            // 2 both map to unfolded.
            if (lastResult == null || !lastResult.equals(result)) {
                lastResult = result;
                mDelegate.accept(result);
            }
        }
    }
}
