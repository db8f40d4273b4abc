/*
 * Tracks three rotations (the display's, the touch's and the one recents is laid out in) and a set
 * of bit flags that decide whether recents may follow the display. Callers set flags through
 * setFlag and its wrappers, then call update with fresh touch and display rotations. update
 * derives the recents rotation from the flags, picks the paging orientation handler from the touch
 * rotation, and on any change pushes the recents rotation to the consumer given at construction.
 * The static postDisplayRotation builds the matrix step that undoes a display rotation, which
 * TaskViewSimulator uses to map window coordinates to home coordinates.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.SettingsCache;
import com.android.quickstep.BaseActivityInterface;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

/**
 * Keeps the rotations recents works with (the display's, the touch's and the one recents is laid
 * out for) and the orientation handler that maps paging onto the screen for them.
 */
public class RecentsOrientedState {

    /** Flag: rotation of recents is allowed by the home settings. */
    public static final int FLAG_HOME_ROTATION_ALLOWED_IN_PREFS = 1 << 0;
    /** Flag: the device is large enough for recents to rotate. */
    public static final int FLAG_ROTATION_WATCHER_SUPPORTED = 1 << 1;
    /** Flag: the system auto-rotate setting is on. */
    public static final int FLAG_SYSTEM_ROTATION_ALLOWED = 1 << 2;
    /**
     * Flag: set while in multi-window mode, through setMultiWindowMode; this bit alone is enough
     * to let recents rotate.
     */
    public static final int FLAG_MULTIWINDOW_ROTATION_ALLOWED = 1 << 3;
    /** Flag: no gesture is running (cleared while one is). */
    public static final int FLAG_SWIPE_UP_NOT_RUNNING = 1 << 8;

    /**
     * Maps a point of a display rotated by [rotation] back to the natural display of width [w]
     * and height [h], by post-concatenating onto [out].
     */
    public static void postDisplayRotation(int rotation, float w, float h, Matrix out) {
        // Rotating about the origin moves the content out of the positive quadrant, so each case
        // translates it back by the rotated size. For ROTATION_90 a point (x, y) becomes (y, w -
        // x): with w = 1080 the natural corner (1080, 0) lands on (0, 0). ROTATION_180 gives (w -
        // x, h - y) and ROTATION_270 gives (h - y, x).
        switch (rotation) {
            case Surface.ROTATION_90:
                out.postRotate(270);
                out.postTranslate(0, w);
                break;
            case Surface.ROTATION_180:
                out.postRotate(180);
                out.postTranslate(w, h);
                break;
            case Surface.ROTATION_270:
                out.postRotate(90);
                out.postTranslate(h, 0);
                break;
            // ROTATION_0 and any other value leave [out] untouched.
            default:
                break;
        }
    }

    /**
     * Held weakly so this state never keeps an activity context alive; once the context is
     * collected, getLauncherDeviceProfile returns null.
     */
    protected final WeakReference<Context> mContextRef;
    /**
     * Kept strongly for the settings read in updateAutoRotateSetting; it is null only when a null
     * context was passed.
     */
    protected final Context mApplicationContext;
    protected final BaseActivityInterface<? extends BaseState<?>, ? extends StatefulActivity<?>> mSizeStrategy;
    /**
     * Receives the recents rotation from updateHandler; when it is null, nothing is told.
     */
    protected final IntConsumer mRotationChangeConsumer;
    protected OrientationEventListener mOrientationListener;
    protected SettingsCache.OnChangeListener mRotationChangeListener;
    /**
     * Starts with FLAG_SWIPE_UP_NOT_RUNNING set and every rotation-allowing flag clear, so recents
     * stays at ROTATION_0 until a caller sets one.
     */
    protected int mFlags = FLAG_SWIPE_UP_NOT_RUNNING;
    /**
     * The recents rotation before the last update call; it is written on every call, even when
     * nothing changed.
     */
    protected int mPreviousRotation = Surface.ROTATION_0;

    private int mDisplayRotation = Surface.ROTATION_0;
    private int mTouchRotation = Surface.ROTATION_0;
    private int mRecentsActivityRotation = Surface.ROTATION_0;
    private PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;
    private boolean mRotationWatcherEnabled;

    /** The launcher's device profile for this state's context (null once it is gone). */
    public com.android.launcher3.DeviceProfile getLauncherDeviceProfile() {
        Context context = mContextRef.get();
        return context == null ? null
                : com.android.launcher3.InvariantDeviceProfile.INSTANCE.get(context)
                        .getDeviceProfile(context);
    }

    public RecentsOrientedState(Context context,
            BaseActivityInterface<? extends BaseState<?>, ? extends StatefulActivity<?>> sizeStrategy,
            IntConsumer rotationChangeListener) {
        mContextRef = new WeakReference<>(context);
        mApplicationContext = context == null ? null : context.getApplicationContext();
        mSizeStrategy = sizeStrategy;
        mRotationChangeConsumer = rotationChangeListener;
    }

    public void setFlag(int mask, boolean enabled) {
        // Sets or clears every bit in [mask]; e.g. mFlags 0b101 with mask 0b100 and enabled false
        // gives 0b001.
        mFlags = enabled ? mFlags | mask : mFlags & ~mask;
    }

    public void setGestureActive(boolean isGestureActive) {
        // The flag is inverted: it is set while no gesture runs.
        setFlag(FLAG_SWIPE_UP_NOT_RUNNING, !isGestureActive);
    }

    public void setMultiWindowMode(boolean isMultiWindow) {
        setFlag(FLAG_MULTIWINDOW_ROTATION_ALLOWED, isMultiWindow);
    }

    /** Recents may rotate with the device when home rotation is allowed or the device supports it. */
    public boolean isRecentsActivityRotationAllowed() {
        // Any one of the three bits is enough; FLAG_SYSTEM_ROTATION_ALLOWED and
        // FLAG_SWIPE_UP_NOT_RUNNING play no part here.
        return (mFlags & (FLAG_HOME_ROTATION_ALLOWED_IN_PREFS | FLAG_MULTIWINDOW_ROTATION_ALLOWED
                | FLAG_ROTATION_WATCHER_SUPPORTED)) != 0;
    }

    /** The rotation recents is laid out for when the display has [displayRotation]. */
    public int inferRecentsActivityRotation(int displayRotation) {
        return isRecentsActivityRotationAllowed() ? displayRotation : Surface.ROTATION_0;
    }

    /** Updates the rotations; true when any of them changed. */
    public boolean update(int touchRotation, int displayRotation) {
        // Derived from the flags as they are now, so a flag set before this call takes effect in
        // it.
        int recentsRotation = inferRecentsActivityRotation(displayRotation);
        // Compared before the fields are overwritten below; a change in the flags alone shows up
        // through recentsRotation.
        boolean changed = touchRotation != mTouchRotation || displayRotation != mDisplayRotation
                || recentsRotation != mRecentsActivityRotation;
        mDisplayRotation = displayRotation;
        mTouchRotation = touchRotation;
        // Saved before the new recents rotation replaces it.
        mPreviousRotation = mRecentsActivityRotation;
        mRecentsActivityRotation = recentsRotation;
        // The handler follows the touch rotation: 90 maps to landscape, 270 to seascape, and 0 or
        // 180 to portrait. It is reassigned on every call, whether or not anything changed.
        if (touchRotation == Surface.ROTATION_90) {
            mOrientationHandler = PagedOrientationHandler.LANDSCAPE;
        } else if (touchRotation == Surface.ROTATION_270) {
            mOrientationHandler = PagedOrientationHandler.SEASCAPE;
        } else {
            mOrientationHandler = PagedOrientationHandler.PORTRAIT;
        }
        if (changed) {
            // Only a real change notifies the consumer, so repeating the same rotations is quiet.
            updateHandler();
        }
        return changed;
    }

    /** Tells the rotation listener about the current recents rotation; true when there is one. */
    public boolean updateHandler() {
        if (mRotationChangeConsumer == null) {
            return false;
        }
        // Sends the stored recents rotation as it is, without recomputing it from the flags.
        mRotationChangeConsumer.accept(mRecentsActivityRotation);
        return true;
    }

    public void setRecentsRotation(int recentsRotation) {
        // Overwrites the recents rotation directly, bypassing the flags; it neither notifies the
        // consumer nor updates mPreviousRotation.
        mRecentsActivityRotation = recentsRotation;
    }

    /** Reads the system auto-rotate setting again. */
    public void updateAutoRotateSetting() {
        if (mApplicationContext == null) {
            return;
        }
        // A missing setting reads as 1, so the flag is set unless auto-rotate is explicitly off.
        boolean enabled = Settings.System.getInt(mApplicationContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
        setFlag(FLAG_SYSTEM_ROTATION_ALLOWED, enabled);
    }

    /** Starts or stops following the device's physical rotation. */
    public void setRotationWatcherEnabled(boolean enabled) {
        mRotationWatcherEnabled = enabled;
        // Without a listener, only the requested state is recorded.
        if (mOrientationListener != null) {
            if (enabled) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }

    public boolean isRotationWatcherEnabled() {
        return mRotationWatcherEnabled;
    }

    /**
     * The scale that grows the task rect to the full window of the device profile, and in
     * outPivot the point it grows about so that the rect then covers the window exactly.
     */
    public float getFullScreenScaleAndPivot(Rect taskView,
            com.android.launcher3.DeviceProfile dp, PointF outPivot) {
        // An empty rect would divide by zero below, so it keeps scale 1 about its centre.
        if (taskView.isEmpty()) {
            outPivot.set(taskView.centerX(), taskView.centerY());
            return 1f;
        }
        float fullWidth = dp.config().getWidthPx();
        float fullHeight = dp.config().getHeightPx();
        // The smaller ratio wins, so the side that reaches the window edge first decides; e.g. a
        // 540x1200 rect in a 1080x2400 window gives min(2, 2) = 2.
        float scale = Math.min(fullWidth / taskView.width(), fullHeight / taskView.height());
        // A scale of 1 would make the pivot formula divide by zero, so the centre is used.
        // Otherwise, for left 100, top 300 and scale 2, the pivot is (200, 600), and scaling about
        // it sends the left edge to 200 + (100 - 200) * 2 = 0 and the top to 600 + (300 - 600) * 2
        // = 0.
        if (scale == 1f) {
            outPivot.set(taskView.centerX(), taskView.centerY());
        } else {
            // left + (pivot - left) * (1 - scale) ends at 0 (and top likewise)
            outPivot.set(scale * taskView.left / (scale - 1f), scale * taskView.top / (scale - 1f));
        }
        return scale;
    }

    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    public int getTouchRotation() {
        return mTouchRotation;
    }

    public int getRecentsActivityRotation() {
        return mRecentsActivityRotation;
    }

    public PagedOrientationHandler getOrientationHandler() {
        return mOrientationHandler;
    }
}
