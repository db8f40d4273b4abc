/*
 * Decides how shell transitions behave while a foldable device changes fold state, and builds the
 * animations for that switch. Two sources feed it. A DeviceStateManager callback, registered in
 * the constructor, stores the device-state identifier under a lock, and getDeviceFolded reads it.
 * A fold-switch observer, active only after registerOplusFoldSwitchStateObserver, updates the
 * folding flag. Each transition's fold change type comes from ReflectionHelper and decides whether
 * to cancel, skip or pre-scale the transition.
 */
package com.oplus.foldswitch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.OplusWindowManager;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.window.TransitionInfo;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.oplus.transition.OplusShellLightOSTransition;

public class OplusFoldingSwitchAnimationController {
    public static final String TAG = "FSS_OplusFoldSwitchStateObserver";

    /**
     * Returned when the fold change type cannot be read, for example when the TransitionInfo is
     * null.
     */
    public static final int FOLD_SWITCHING_TRANSITION_INVALID = -1;
    public static final int FOLD_SWITCHING_TRANSITION_CLOSE = 1;
    public static final int FOLD_SWITCHING_TRANSITION_OPEN = 2;

    private static final long RESET_TIME_OUT = 1500;
    private static final float FOLD_SWITCHING_ANIMATION_SCALE = 1.2f;

    /**
     * Bundles without the "FSS_deviceFolding" key are ignored, so updates about other things leave
     * mDeviceFolding unchanged.
     */
    private final OplusFoldSwitchStateObserver mFoldSwitchStateObserver =
            new OplusFoldSwitchStateObserver() {
                public void onFoldingSwitchStateChanged(Bundle bundle) {
                    if (!bundle.containsKey("FSS_deviceFolding")) {
                        return;
                    }
                    boolean folding = bundle.getBoolean("FSS_deviceFolding");
                    updateDeviceFolding(folding);
                }
            };

    private Context mContext;
    private ShellExecutor mMainExecutor;
    private final OplusWindowManager mOplusWindowManager;

    public static final int DEVICE_STATE_CLOSE = 0;
    public static final int DEVICE_STATE_TENT = 1;
    public static final int DEVICE_STATE_CLOSE_ALL = 100;

    /**
     * The lock is static, so every instance shares it; it guards mDeviceState between the callback
     * executor and callers of getDeviceFolded.
     */
    private static final Object DEVICE_STATE_LOCK = new Object();

    private boolean mDeviceFolding = false;

    /**
     * Stays -1 until the first callback; -1 is not a folded state, so getDeviceFolded returns
     * false until then.
     */
    private int mDeviceState = -1;

    /**
     * Registration can use mDeviceStateCallback even though it is declared further down, because
     * Java runs field initializers before the constructor body.
     */
    public OplusFoldingSwitchAnimationController(Context context, ShellExecutor executor) {
        this.mContext = context;
        this.mMainExecutor = executor;
        mOplusWindowManager = new OplusWindowManager();
        registerDeviceStateCallback();
    }

    private final DeviceStateManager.DeviceStateCallback mDeviceStateCallback =
            new DeviceStateManager.DeviceStateCallback() {
                @Override
                public void onDeviceStateChanged(DeviceState state) {
                    Log.d(TAG, "onStateChanged: state = " + state);
                    // A null state is ignored, and the last known identifier is kept.
                    if (state == null) {
                        return;
                    }
                    setDeviceState(state.getIdentifier());
                }
            };

    /**
     * Only identifiers 0, 1 and 100, the DEVICE_STATE_ constants above, count as folded.
     */
    private boolean isFoldedDeviceState(int state) {
        if (state == 0
                || state == 1
                || state == 100) {
            return true;
        }
        return false;
    }

    /**
     * Counts a state as folded only on a fold device that is not a flip device; on a flip device,
     * state 0 still gives false.
     */
    private boolean isFoldedState(int state) {
        if (TransitionAnimationUtil.isFoldDevice()
                && !TransitionAnimationUtil.isFlipDevice()
                && isFoldedDeviceState(state)) {
            return true;
        }
        return false;
    }

        private void registerDeviceStateCallback() {
        DeviceStateManager deviceStateManager =
                (DeviceStateManager) mContext.getSystemService("device_state");
        deviceStateManager.registerCallback(mMainExecutor, mDeviceStateCallback);
    }

    private void setDeviceState(int state) {
        synchronized (DEVICE_STATE_LOCK) {
            mDeviceState = state;
        }
    }

    /**
     * Acts only for OPEN transitions. It scales the surface by 1.2 and moves it by (1 - 1.2) * 0.5
     * = -0.1 of its size, which keeps the centre in place. For a 1000x2000 start, the position is
     * (-100, -200) and the scaled size is 1200x2400, still centred at (500, 1000). Only the scale
     * entries of the matrix are non-zero, so the skew arguments pass 0.
     */
    private void setScale(
            SurfaceControl.Transaction transaction,
            SurfaceControl surface,
            TransitionInfo info,
            int startWidth,
            int startHeight) {
        int changeType = getFoldChangeType(info);
        if (changeType == FOLD_SWITCHING_TRANSITION_OPEN) {
            Matrix matrix = new Matrix();
            float[] values = new float[9];
            matrix.setScale(FOLD_SWITCHING_ANIMATION_SCALE, FOLD_SWITCHING_ANIMATION_SCALE);
            matrix.getValues(values);
            float position = (1.0f - FOLD_SWITCHING_ANIMATION_SCALE)
                    * 0.5f;
            float px = startWidth * position;
            float py = startHeight * position;
            Log.d(TAG, "setScale: x = " + px + ", y = " + py +
                    ", startWidth = " + startWidth + ", startHeight = " + startHeight);
            transaction.setPosition(surface, px, py);
            transaction.setMatrix(surface, values[0], values[3], values[1], values[4]);
        }
    }

    /**
     * Gives -1 when the TransitionInfo is null or its extension cannot be read.
     */
    public int getFoldChangeType(TransitionInfo info) {
        return ReflectionHelper.oplusTransitionExtendedInfoGetFoldChangeType(info);
    }

    private void updateDeviceFolding(boolean folding) {
        if (mDeviceFolding == folding) {
            return;
        }
        Log.d(TAG, "updateDeviceFolding old = " + mDeviceFolding + ", new = " + folding);
        mDeviceFolding = folding;
    }

    /**
     * Returns true for CLOSE, and also when flag bit 0x400 is set and the type is not OPEN. For
     * example, the flag with type -1 gives true, and the flag with OPEN gives false.
     */
    public boolean cancelAnimationIfNeedWhenFolding(TransitionInfo info) {
        int changeType = getFoldChangeType(info);
        Log.d(TAG, "cancelAnimationIfNeedWhenFolding: foldChangeType = " + changeType);
        return ((info.getFlags() & 0x400) != 0
                        && changeType != FOLD_SWITCHING_TRANSITION_OPEN)
                || changeType == FOLD_SWITCHING_TRANSITION_CLOSE;
    }

    /**
     * Reads under the lock so the identifier and the folded check use one consistent value.
     */
    public boolean getDeviceFolded() {
        synchronized (DEVICE_STATE_LOCK) {
            return isFoldedState(mDeviceState);
        }
    }

    /**
     * Returns the observer's last report, or false if no report has arrived yet.
     */
    public boolean getDeviceFolding() {
        TransitionLog.debug("getDeviceFolding: mDeviceFolding = " + mDeviceFolding);
        return mDeviceFolding;
    }

    /**
     * Returns two sets, and callers depend on this order. Index 0 fades from 1 to 0 over 100 ms
     * after a 100 ms delay. Index 1 runs for 600 ms: it keeps alpha at 1, keeps a fixed clip and,
     * unless the device is folded, scales from 1.2 to 1 about the centre. delta, originWidth and
     * originHeight only appear in the log.
     */
    public Animation[] getDeviceFoldingRotationAnimations(
            int delta, int originWidth, int originHeight, int finalWidth, int finalHeight) {
        TransitionLog.debug("getDeviceFoldingRotationAnimations ==> delta =:" + delta + ",originWidth =:" + originWidth + ",originHeight =:"
                + originHeight + ",finalWidth =:" + finalWidth + ",finalHeight =:" + finalHeight);
        PathInterpolator xInterpolator = new PathInterpolator(0.30f, 0.0f, 0.10f, 1.00f);
        PathInterpolator yInterpolator = new PathInterpolator(0.30f, 0.0f, 0.10f, 1.00f);

        AnimationSet opacitySet = new AnimationSet(false);
        opacitySet.setFillBefore(true);
        opacitySet.setFillAfter(true);
        opacitySet.setFillEnabled(true);
        AlphaAnimation opacityAnimation =
                new AlphaAnimation(1.0f, 0.0f) {
                    {
                        setDuration(100);
                    }
                };
        opacitySet.addAnimation(opacityAnimation);
        opacitySet.setStartOffset(100);

        AnimationSet rotationSet = new AnimationSet(false);
        rotationSet.setFillBefore(true);
        rotationSet.setFillAfter(true);
        rotationSet.setFillEnabled(true);

        Animation opacityStartAnimation = new AlphaAnimation(1.0f, 1.0f);
        opacityStartAnimation.setDuration(600);
        opacityStartAnimation.setInterpolator(xInterpolator);

        // The start and end rects are equal, so the clip stays at the final size for the whole 600
        // ms.
        ClipRectAnimation clipRect =
                new ClipRectAnimation(
                        new Rect(0, 0, finalWidth, finalHeight),
                        new Rect(0, 0, finalWidth, finalHeight));
        clipRect.setDuration(600);
        rotationSet.addAnimation(clipRect);

        Animation scaleAnimation =
                new ScaleAnimation(
                        FOLD_SWITCHING_ANIMATION_SCALE,
                        1,
                        FOLD_SWITCHING_ANIMATION_SCALE,
                        1,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setInterpolator(yInterpolator);

        rotationSet.addAnimation(opacityStartAnimation);

        // The scale is left out when the device-state identifier is folded; an unknown state (-1)
        // still gets it.
        if (!getDeviceFolded()) {
            rotationSet.addAnimation(scaleAnimation);
        }

        // Rounded corners are applied to both sets except on LightOS.
        TransitionAnimationUtil.setAnimationHasRoundedCorners(
                opacitySet, !OplusShellLightOSTransition.IS_LIGHTOS);
        TransitionAnimationUtil.setAnimationHasRoundedCorners(
                rotationSet, !OplusShellLightOSTransition.IS_LIGHTOS);

        return new Animation[] {opacitySet, rotationSet};
    }

    /**
     * Applies the same 1.2 factor the scale animation starts from, and only for OPEN transitions.
     */
    public void initAnimLayerWhenFolding(
            SurfaceControl.Transaction transaction,
            SurfaceControl surface,
            TransitionInfo info,
            int startWidth,
            int startHeight) {
        setScale(transaction, surface, info, startWidth, startHeight);
    }

    /**
     * A failed registration is only logged; mDeviceFolding then stays at its last value.
     */
    public void registerOplusFoldSwitchStateObserver() {
        try {
            this.mOplusWindowManager.registerFoldSwitchStateObserver(mFoldSwitchStateObserver);
        } catch (RemoteException e) {
            Log.d(TAG, "failed to register fold switch observer, error = " + e);
        }
    }

    /**
     * Skips only when flag bit 0x400 is set, the type is OPEN and the change carries flag 512; any
     * other combination keeps the default transition.
     */
    public boolean skipDefaultTransitionIfNeed(TransitionInfo info, TransitionInfo.Change change) {
        int foldChangeType = getFoldChangeType(info);
        if ((info.getFlags() & 0x400) != 0
                && foldChangeType == FOLD_SWITCHING_TRANSITION_OPEN
                && change.hasFlags(512)) {
            Log.d(TAG, "skip DefaultTransition");
            return true;
        }
        return false;
    }

    /**
     * Must receive the same observer instance as the one registered; a failure is only logged.
     */
    public void unregisterOplusFoldSwitchStateObserver() {
        try {
            this.mOplusWindowManager.unregisterFoldSwitchStateObserver(mFoldSwitchStateObserver);
        } catch (RemoteException e) {
            Log.d(TAG, "failed to unregister fold switch observer, error = " + e);
        }
    }
}
