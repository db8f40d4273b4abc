/*
 * Tracks a foldable device's fold state from two sources and uses it to steer window transitions.
 * The constructor registers a device-state callback on the main executor, which stores the state
 * identifier under DEVICE_STATE_LOCK for getDeviceFolded. registerOplusFoldSwitchStateObserver
 * separately subscribes to fold-switch events, which drive mDeviceFolding and the timestamp
 * mPendingFoldAnimationTrigger. buildFoldAnimIfNeed and skipDefaultTransitionIfNeed read that
 * timestamp to decide whether a fold animation is still due, and onAnimationStart clears it.
 * getDeviceFoldingRotationAnimations builds an animation pair whose scale step depends on
 * getDeviceFolded.
 */
package com.oplus.foldswitch;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.OplusWindowManager;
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
import com.oplus.transition.OplusLightOSTransition;

public class OplusFoldingSwitchAnimationManager {

    public static final String TAG = "FSS_OplusFoldSwitchStateObserver";
    /**
     * Milliseconds after folding ends during which buildFoldAnimIfNeed still reports a pending
     * fold animation.
     */
    private static final long RESET_TIME_OUT = 1500;
    public static final int DEVICE_STATE_CLOSE = 0;
    public static final int DEVICE_STATE_TENT = 1;
    /**
     * Together with 0 and 1, this is one of the state identifiers that isFoldedDeviceState treats
     * as folded.
     */
    public static final int DEVICE_STATE_CLOSE_ALL = 100;
    private static final Object DEVICE_STATE_LOCK = new Object();
    private final OplusWindowManager mOplusWindowManager;
    private Context mContext;
    private ShellExecutor mMainExecutor;
    private boolean mDeviceFolding = false;
    /**
     * Stays -1 until the first callback arrives; -1 is not a folded state, so getDeviceFolded
     * returns false until then.
     */
    private int mDeviceState = -1;
    /**
     * Takes three values. 0 means nothing is pending. Long.MAX_VALUE means folding is in progress.
     * Otherwise it holds the wall-clock millis at which folding ended.
     */
    private long mPendingFoldAnimationTrigger = 0;
    private final OplusFoldSwitchStateObserver mFoldSwitchStateObserver = new OplusFoldSwitchStateObserver() {
        @Override
        public void onFoldingSwitchStateChanged(Bundle bundle) {
            // Bundle.getBoolean returns false when the key is absent, which is treated here as not
            // folding.
            boolean deviceFolding = bundle.getBoolean("FSS_deviceFolding");
            updateDeviceFolding(deviceFolding);
        }
    };
    private final DeviceStateManager.DeviceStateCallback mDeviceStateCallback =
            new DeviceStateManager.DeviceStateCallback() {
                @Override
                public void onDeviceStateChanged(DeviceState state) {
                    Log.d(TAG, "onStateChanged: state = " + state);
                    // A null state is ignored, keeping the last stored identifier.
                    if (state == null) {
                        return;
                    }
                    setDeviceState(state.getIdentifier());
                }
            };

    public OplusFoldingSwitchAnimationManager(Context context, ShellExecutor mainExecutor) {
        mContext = context;
        mMainExecutor = mainExecutor;
        mOplusWindowManager = new OplusWindowManager();
        registerDeviceStateCallback();
    }

    private boolean isFoldedDeviceState(int state) {
        return state == DEVICE_STATE_CLOSE
                || state == DEVICE_STATE_TENT
                || state == DEVICE_STATE_CLOSE_ALL;
    }

    private boolean isFoldedState(int state) {
        // On devices that are not fold devices, and on flip devices, this is false whatever the
        // state.
        return TransitionAnimationUtil.isFoldDevice() && !TransitionAnimationUtil.isFlipDevice() &&
                isFoldedDeviceState(state);
    }

    private void registerDeviceStateCallback() {
        ((DeviceStateManager) mContext.getSystemService(Context.DEVICE_STATE_SERVICE))
                .registerCallback(mMainExecutor, mDeviceStateCallback);
    }

    private void setDeviceState(int state) {
        synchronized (DEVICE_STATE_LOCK) {
            mDeviceState = state;
        }
    }

    private void updateDeviceFolding(boolean folding) {
        // Repeated values are ignored, so a duplicate event cannot move the timestamp.
        if (mDeviceFolding == folding) {
            return;
        }
        if (folding) {
            mPendingFoldAnimationTrigger = Long.MAX_VALUE;
        } else if (mPendingFoldAnimationTrigger == Long.MAX_VALUE) {
            mPendingFoldAnimationTrigger = System.currentTimeMillis();
        }
        Log.d(TAG, "updateDeviceFolding old = " + mDeviceFolding + ", new = " + folding +
                ", mPendingFoldAnimationTrigger = " + mPendingFoldAnimationTrigger);
        mDeviceFolding = folding;
    }

    public boolean buildFoldAnimIfNeed() {
        // While folding, now minus Long.MAX_VALUE is negative, so the result is true. If folding
        // ended at t=10000, then at t=11200 the interval is 1200 and the result is true; at
        // t=11600 it is false. A reset value of 0 gives an interval about equal to the current
        // time, so the result is false.
        long intervals = System.currentTimeMillis() - mPendingFoldAnimationTrigger;
        boolean needPendingFoldAnim = intervals <= RESET_TIME_OUT;
        Log.d(TAG, "buildFoldAnimIfNeed: intervals = " + intervals +
                ", needPendingFoldAnim = " + needPendingFoldAnim);
        return needPendingFoldAnim;
    }

    public boolean getDeviceFolded() {
        synchronized (DEVICE_STATE_LOCK) {
            return isFoldedState(mDeviceState);
        }
    }

    public boolean getDeviceFolding() {
        Log.d(TAG, "getDeviceFolding: mDeviceFolding = " + mDeviceFolding);
        return mDeviceFolding;
    }

    public Animation[] getDeviceFoldingRotationAnimations(int delta,
                                                          int originWidth, int originHeight,
                                                          int finalWidth, int finalHeight) {
        TransitionLog.debug("getDeviceFoldingRotationAnimations ==> " +
                "delta =:" + delta + "," +
                "originWidth =:" + originWidth + "," +
                "originHeight =:" + originHeight + "," +
                "finalWidth =:" + finalWidth + "," +
                "finalHeight =:" + finalHeight);

        final PathInterpolator animationInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
        final PathInterpolator scaleInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1.0f);
        final Animation[] animations = new Animation[2];

        // First set: alpha held at 0 for 200 ms after a 200 ms start offset. With fill enabled
        // before and after, the zero alpha also applies before the offset and after the end.
        AnimationSet alphaAnimationSet = new AnimationSet(false /* shareInterpolator */);
        alphaAnimationSet.setFillBefore(true);
        alphaAnimationSet.setFillAfter(true);
        alphaAnimationSet.setFillEnabled(true);
        Animation alphaAlwaysAni = new AlphaAnimation(0.0f, 0.0f) {

            {
                setDuration(200);
            }
        };
        alphaAnimationSet.addAnimation(alphaAlwaysAni);
        alphaAnimationSet.setStartOffset(200);

        // Second set: 400 ms, with a clip rect fixed at the final size, alpha held at 1, and an
        // optional scale step.
        AnimationSet bigMoveAnimationSet = new AnimationSet(false /* shareInterpolator */);
        bigMoveAnimationSet.setFillBefore(true);
        bigMoveAnimationSet.setFillAfter(true);
        bigMoveAnimationSet.setFillEnabled(true);
        final Animation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(animationInterpolator);

        final ClipRectAnimation clipRectAnimation = new ClipRectAnimation(
                new Rect(0, 0, finalWidth, finalHeight),
                new Rect(0, 0, finalWidth, finalHeight));
        clipRectAnimation.setDuration(400);
        bigMoveAnimationSet.addAnimation(clipRectAnimation);
        final Animation scaleAnimations = new ScaleAnimation(0.8f, 1, 0.8f, 1,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimations.setDuration(400);
        scaleAnimations.setInterpolator(scaleInterpolator);
        bigMoveAnimationSet.addAnimation(alphaAnimation);
        // Scales from 80% to full size about the parent's center, but only when the device-state
        // callback does not report a folded state.
        if (!getDeviceFolded()) {
            bigMoveAnimationSet.addAnimation(scaleAnimations);
        }
        // Both sets get rounded corners unless the IS_LIGHTOS flag is set.
        boolean hasRoundedCorners = !OplusLightOSTransition.IS_LIGHTOS;
        TransitionAnimationUtil.setAnimationHasRoundedCorners(
                alphaAnimationSet, hasRoundedCorners);
        TransitionAnimationUtil.setAnimationHasRoundedCorners(
                bigMoveAnimationSet, hasRoundedCorners);
        // The element order is fixed: index 0 is the alpha set and index 1 is the move set.
        animations[0] = alphaAnimationSet;
        animations[1] = bigMoveAnimationSet;

        return animations;
    }

    public void onAnimationStart() {
        Log.d(TAG, "onAnimationStart reset mPendingFoldAnimationTrigger");
        // Resetting to 0 makes buildFoldAnimIfNeed return false until the next fold begins.
        mPendingFoldAnimationTrigger = 0;
    }

    /**
     * Must be called separately, since the constructor registers only the device-state callback. A
     * RemoteException is logged and the observer stays unregistered.
     */
    public void registerOplusFoldSwitchStateObserver() {
        try {
            mOplusWindowManager.registerFoldSwitchStateObserver(
                    mFoldSwitchStateObserver);
        } catch (RemoteException e) {
            Log.d(TAG, "failed to register fold switch observer, error = " + e);
        }
    }

    public boolean skipDefaultTransitionIfNeed(TransitionInfo info, TransitionInfo.Change change) {
        // All three checks must pass: info flag 0x400, a pending fold window, and change flag 512.
        // The info flag is checked first, so buildFoldAnimIfNeed and its logging run only when
        // that flag is present.
        if ((info.getFlags() & 0x400) != 0 && buildFoldAnimIfNeed()
                && change.hasFlags(512)) {
            Log.d(TAG, "skip DefaultTransition");
            return true;
        }
        return false;
    }

    public void unregisterOplusFoldSwitchStateObserver() {
        try {
            mOplusWindowManager.unregisterFoldSwitchStateObserver(
                    mFoldSwitchStateObserver);
        } catch (RemoteException e) {
            Log.d(TAG, "failed to unregister fold switch observer, error = " + e);
        }
    }
}
