/*
 * Turns three orientation requests into one requested orientation for the activity: one from a
 * state handler, one from the running transition and one from the current state. The screen size
 * and home rotation settings also count. Every setter stores its value and calls notifyChange,
 * which does nothing before initialize or after destroy. The result goes to a lazily created
 * extension when one can be made. Otherwise it is set on the activity directly, and only when it
 * differs from the last value or when forced.
 */
package com.android.launcher3.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import com.oplus.ext.core.ExtLoader;

/**
 * Decides the requested orientation of the launcher activity from the current state and
 * transition requests, and applies it (through the device extension) when it changes.
 */
public class RotationHelper implements IRotationHelperWrapper {

    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_ROTATE = 1;
    public static final int REQUEST_LOCK = 2;

    private final Activity mActivity;
    private IRotationHelperExt mExt;

    /**
     * Set once from the configuration at construction. With a smallest width of at least 600dp,
     * the orientation is left unspecified unless a request locks it.
     */
    private boolean mIgnoreAutoRotateSettings;
    private boolean mHomeRotationEnabled;
    // Requests of the state and of the running transition.
    private int mStateHandlerRequest = REQUEST_NONE;
    private int mCurrentTransitionRequest = REQUEST_NONE;
    private int mCurrentStateRequest = REQUEST_NONE;
    private boolean mInitialized;
    private boolean mDestroyed;
    private int mLastActivityFlags = -1;

    public RotationHelper(Activity activity) {
        mActivity = activity;
        Resources res = activity.getResources();
        mIgnoreAutoRotateSettings = res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The rotation from {@code oldRotation} to {@code newRotation}, in quarter turns. */
    public static int deltaRotation(int oldRotation, int newRotation) {
        // A negative difference gets a full turn added. For inputs 0 to 3 the result stays in 0 to
        // 3; for example, from 3 to 1 gives -2 + 4 = 2 quarter turns.
        int delta = newRotation - oldRotation;
        if (delta < 0) {
            delta += 4;
        }
        return delta;
    }

    /**
     * The helper is its own wrapper, and the extension is given the same object as its base.
     */
    public IRotationHelperWrapper getWrapper() {
        return this;
    }

    @Override
    public Object getActivity() {
        return mActivity;
    }

    @Override
    public int getLastActivityFlags() {
        return mLastActivityFlags;
    }

    @Override
    public void setLastActivityFlags(int activityFlags) {
        mLastActivityFlags = activityFlags;
    }

    /** Starts applying the orientation. */
    public void initialize() {
        // Only the first call has an effect, and it applies whatever requests were stored before
        // it.
        if (!mInitialized) {
            mInitialized = true;
            notifyChange();
        }
    }

    public void destroy() {
        // After this every notifyChange returns early; nothing in this class resets the flag.
        mDestroyed = true;
    }

    public void setStateHandlerRequest(int request) {
        if (mStateHandlerRequest != request) {
            mStateHandlerRequest = request;
            notifyChange();
        }
    }

    public void setCurrentTransitionRequest(int request) {
        if (mCurrentTransitionRequest != request) {
            mCurrentTransitionRequest = request;
            notifyChange();
        }
    }

    public void setCurrentStateRequest(int request) {
        if (mCurrentStateRequest != request) {
            mCurrentStateRequest = request;
            notifyChange();
        }
    }

    public void setHomeRotationEnabled(boolean enabled) {
        // Notifies even when the value is unchanged. Without an extension, the comparison with the
        // last orientation drops a repeat.
        mHomeRotationEnabled = enabled;
        notifyChange();
    }

    /** Applies the orientation for the requests, if it changed. */
    public void notifyChange() {
        notifyChange(false);
    }

    /** Applies the orientation for the requests, even when it did not change. */
    public void forceNotifyChange() {
        notifyChange(true);
    }

    public void notifyChange(boolean force) {
        if (!mInitialized || mDestroyed) {
            return;
        }
        final int activityFlags;
        // Priority order: the state handler request wins, then the transition request, then a lock
        // from the state. For example, handler NONE, transition LOCK and state ROTATE gives
        // LOCKED.
        if (mStateHandlerRequest != REQUEST_NONE) {
            activityFlags = mStateHandlerRequest == REQUEST_LOCK
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (mCurrentTransitionRequest != REQUEST_NONE) {
            activityFlags = mCurrentTransitionRequest == REQUEST_LOCK
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (mCurrentStateRequest == REQUEST_LOCK) {
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        } else if (mIgnoreAutoRotateSettings || mCurrentStateRequest == REQUEST_ROTATE
                || mHomeRotationEnabled) {
            // Reached when the screen ignores the auto-rotate setting, the state asks to rotate,
            // or home rotation is on.
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            // If auto rotation is off, allow rotation on the activity, in case the user is using
            // forced rotation.
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
        // The extension is looked up on first use. If creation yields null, it is tried again on
        // the next change.
        if (mExt == null) {
            mExt = ExtLoader.type(IRotationHelperExt.class).base(this).create();
        }
        if (mExt != null) {
            // With an extension, the flags and the force value go to it on every change and
            // nothing is set on the activity here.
            mExt.onNotifyChange(activityFlags, force, false);
        } else if (activityFlags != mLastActivityFlags || force) {
            // Remembered before applying, so the next call can drop the same value.
            mLastActivityFlags = activityFlags;
            mActivity.setRequestedOrientation(activityFlags);
        }
    }

    @Override
    public String toString() {
        return String.format("[mStateHandlerRequest=%d, mCurrentStateRequest=%d,"
                        + " mLastActivityFlags=%d, mIgnoreAutoRotateSettings=%b,"
                        + " mHomeRotationEnabled=%b]",
                mStateHandlerRequest, mCurrentStateRequest, mLastActivityFlags,
                mIgnoreAutoRotateSettings, mHomeRotationEnabled);
    }
}
