/*
 * Tracks the activity's lifecycle as a bit set of state flags, set or cleared in each platform
 * callback (start, resume, user-leave hint, pause, stop, focus), and answers the started, paused,
 * stopped and user-active queries from those bits. Every change goes through addActivityFlags or
 * removeActivityFlags, which then call the onActivityFlagsChanged hook with the bits touched. The
 * class also holds the device profile and its listener list, passes multi-window changes on to
 * registered listeners, makes the stats logger on first use, and finds the hosting activity behind
 * a wrapped context.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the launcher's activities: keeps the device profile, the activity flags
 * (started, resumed, user active...) and the multi-window and device-profile listeners.
 */
public abstract class BaseActivity extends OplusBaseActivity
        implements ActivityContext, DeviceProfile.DeviceProfileListenable {

    /**
     * Each state is its own bit, so several can hold at once in mActivityFlags; a started, resumed
     * and focused activity holds 1 | 2 | 8 = 11.
     */
    public static final int ACTIVITY_STATE_STARTED = 1 << 0;
    public static final int ACTIVITY_STATE_RESUMED = 1 << 1;
    public static final int ACTIVITY_STATE_DEFERRED_RESUMED = 1 << 2;
    public static final int ACTIVITY_STATE_WINDOW_FOCUSED = 1 << 3;
    public static final int ACTIVITY_STATE_USER_ACTIVE = 1 << 4;
    public static final int ACTIVITY_STATE_USER_WILL_BE_ACTIVE = 1 << 5;

    /**
     * Called from onMultiWindowModeChanged after the platform call, with the new mode only.
     */
    public interface MultiWindowModeChangedListener {
        void onMultiWindowModeChanged(boolean isInMultiWindowMode);
    }

    protected DeviceProfile mDeviceProfile;
    /**
     * getOnDeviceProfileChangeListeners returns this list itself, so callers add and remove
     * listeners on it directly.
     */
    private final ArrayList<DeviceProfile.OnDeviceProfileChangeListener> mDPChangeListeners =
            new ArrayList<>();
    private final ArrayList<MultiWindowModeChangedListener> mMultiWindowModeChangedListeners =
            new ArrayList<>();
    /**
     * Bit set of the ACTIVITY_STATE_* values, changed only through addActivityFlags and
     * removeActivityFlags.
     */
    private int mActivityFlags;
    /**
     * Set in onResume and cleared in onPause.
     */
    private boolean mHasBeenResumed;
    private com.android.launcher3.logging.StatsLogManager mStatsLogManager;

    /** The logger of the launcher's events, made on first use. */
    public com.android.launcher3.logging.StatsLogManager getStatsLogManager() {
        if (mStatsLogManager == null) {
            mStatsLogManager = com.android.launcher3.logging.StatsLogManager.newInstance(this);
        }
        return mStatsLogManager;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches a BaseActivity or a context that is not a
     * wrapper. When no BaseActivity is found, the innermost context comes back as is, and the
     * unchecked cast only fails where the caller uses it as T.
     */
    public static <T extends BaseActivity> T fromContext(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof BaseActivity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (T) c;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    @Override
    public List<DeviceProfile.OnDeviceProfileChangeListener> getOnDeviceProfileChangeListeners() {
        return mDPChangeListeners;
    }

    public void addMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        mMultiWindowModeChangedListeners.add(listener);
    }

    public void removeMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        mMultiWindowModeChangedListeners.remove(listener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Walks from the end, so a listener that removes itself during its call does not make the
        // loop skip the next one.
        for (int i = mMultiWindowModeChangedListeners.size() - 1; i >= 0; i--) {
            mMultiWindowModeChangedListeners.get(i).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    protected void onStart() {
        // The flag is set before super.onStart, so the hook and anything the super call runs
        // already see the activity as started.
        addActivityFlags(ACTIVITY_STATE_STARTED);
        super.onStart();
    }

    @Override
    protected void onResume() {
        mHasBeenResumed = true;
        // A resume also counts as user activity; onUserLeaveHint and onStop clear that bit again.
        addActivityFlags(ACTIVITY_STATE_RESUMED | ACTIVITY_STATE_USER_ACTIVE);
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        // The platform calls this before onPause when the user leaves by their own action, so
        // USER_ACTIVE drops before RESUMED does.
        removeActivityFlags(ACTIVITY_STATE_USER_ACTIVE);
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        mHasBeenResumed = false;
        // Also drops a pending USER_WILL_BE_ACTIVE hint, so setHintUserWillBeActive only holds
        // until the next pause.
        removeActivityFlags(ACTIVITY_STATE_RESUMED | ACTIVITY_STATE_USER_WILL_BE_ACTIVE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // USER_ACTIVE is cleared here too, which covers a stop that came without a user-leave
        // hint.
        removeActivityFlags(ACTIVITY_STATE_STARTED | ACTIVITY_STATE_USER_ACTIVE);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            addActivityFlags(ACTIVITY_STATE_WINDOW_FOCUSED);
        } else {
            removeActivityFlags(ACTIVITY_STATE_WINDOW_FOCUSED);
        }
    }

    /** The options to launch an activity from the view with, or null when there are none. */
    public com.android.launcher3.util.ActivityOptionsWrapper getActivityLaunchOptions(
            android.view.View v, android.os.Bundle extra) {
        // The base gives no options; BaseDraggingActivity overrides this.
        return null;
    }

    /** As above, for the item the view shows. */
    public com.android.launcher3.util.ActivityOptionsWrapper getActivityLaunchOptions(
            android.view.View v, com.android.launcher3.model.data.ItemInfo item,
            android.os.Bundle extra) {
        // The item is not used here; whatever the two-argument form returns is the answer.
        return getActivityLaunchOptions(v, extra);
    }

    public boolean isStarted() {
        return (mActivityFlags & ACTIVITY_STATE_STARTED) != 0;
    }

    /** The activity shows to the user: started and not yet stopped. */
    public boolean isVisible() {
        return isStarted();
    }

    /**
     * isPaused and isStoped are the negations of the RESUMED and STARTED bits, so both are true
     * before the first onStart.
     */
    public boolean isPaused() {
        return (mActivityFlags & ACTIVITY_STATE_RESUMED) == 0;
    }

    public boolean isStoped() {
        return (mActivityFlags & ACTIVITY_STATE_STARTED) == 0;
    }

    public boolean isUserActive() {
        return (mActivityFlags & ACTIVITY_STATE_USER_ACTIVE) != 0;
    }

    public boolean hasBeenResumed() {
        return mHasBeenResumed;
    }

    public int getActivityFlags() {
        return mActivityFlags;
    }

    /**
     * The hook receives the bits passed in, not only those that actually changed, so adding a flag
     * that is already set still calls it.
     */
    protected void addActivityFlags(int flags) {
        mActivityFlags |= flags;
        onActivityFlagsChanged(flags);
    }

    protected void removeActivityFlags(int flags) {
        mActivityFlags &= ~flags;
        onActivityFlagsChanged(flags);
    }

    /**
     * Empty here; subclasses override it to react to state changes.
     */
    protected void onActivityFlagsChanged(int changeBits) {
    }

    /**
     * The hint lasts until onPause clears it.
     */
    public void setHintUserWillBeActive() {
        addActivityFlags(ACTIVITY_STATE_USER_WILL_BE_ACTIVE);
    }

    public boolean isInSplitScreenModeOrMultiWindow() {
        return isInMultiWindowMode() || isInSplitScreenMode();
    }
}
