/*
 * Decides when a swipe has paused by feeding each touch sample to a velocity tracker and comparing
 * the speed with thresholds that depend on how high the finger is on the screen. addPosition reads
 * vertical and horizontal velocity, checks them against the previously stored pair, then stores
 * them as the new previous pair. Callers can set quick-swipe and cancel flags and update the
 * screen height. clear resets the cancel permission on top of the base reset.
 */
package com.android.quickstep.touch;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.android.common.LauncherApplication;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.android.quickstep.util.MotionPauseDetector;
import com.oplus.basecommon.log.LogUtils;

public class SwipeToRecentMotionPauseDetector extends MotionPauseDetector {
    private static final String TAG = "SwipeToRecentMotionPauseDetector ";
    /**
     * Fractions of mScreenHeight that split the screen into the bands used by checkMotionPaused.
     */
    private static final float SLOW_SPEED_LOCATION_THRESHOLD = 0.96f;
    private static final float FAST_SPEED_LOCATION_THRESHOLD = 0.7f;
    /**
     * Ratios of current to previous speed below which a drop counts as a sudden slowdown.
     */
    private static final float DECEL_SLOW_THRESHOLD = 0.6f;
    private static final float DECEL_SOMEWHAT_SLOW_THRESHOLD = 0.65f;

    /**
     * Exposes the wrapped tracker's X and Y velocities, overall or per pointer, so horizontal
     * speed can join the pause check.
     */
    public static class OplusSystemVelocityProvider extends MotionPauseDetector.SystemVelocityProvider {

        public OplusSystemVelocityProvider(int axis) {
            super(axis);
        }

        @Override
        public void clear() {
            this.mVelocityTracker.clear();
        }

        public float getXVelocity() {
            return this.mVelocityTracker.getXVelocity();
        }

        public float getYVelocity() {
            return this.mVelocityTracker.getYVelocity();
        }

        public float getXVelocity(int pointerId) {
            return this.mVelocityTracker.getXVelocity(pointerId);
        }

        public float getYVelocity(int yPointerId) {
            return this.mVelocityTracker.getYVelocity(yPointerId);
        }
    }

    public SwipeToRecentMotionPauseDetector(Launcher launcher) {
        this(launcher, false);
    }

    private int mScreenHeight;

    public SwipeToRecentMotionPauseDetector(Launcher launcher, boolean ignoreHorizontalMotion) {
        super(launcher, ignoreHorizontalMotion);
        init(launcher, launcher.getResources());
    }

    public SwipeToRecentMotionPauseDetector(ActivityContext activityContext) {
        super(LauncherApplication.getAppContext(), false);
        init(activityContext, LauncherApplication.getAppContext().getResources());
    }

    /**
     * Every constructor calls this. It installs the nested provider so getVelocityX has a tracker
     * to read X from, and it loads the three pause speeds from dimension resources.
     */
    private void init(ActivityContext launcher, Resources resources) {
        mScreenHeight = launcher.getDeviceProfile().config().getHeightPx();
        mVelocityProvider = new OplusSystemVelocityProvider(1);
        mPauseSpeedSlow = resources.getDimension(R.dimen.swipe_to_recent_pause_speed_slow);
        mPauseSpeedMedium = resources.getDimension(R.dimen.swipe_to_recent_pause_speed_medium);
        mPauseSpeedSomeWhatFast = resources.getDimension(R.dimen.swipe_to_recent_pause_somewhat_fast);
    }

    @Override
    public void addPosition(MotionEvent ev, int pointerIndex) {
        float velocityY = mVelocityProvider.addMotionEvent(ev, pointerIndex);
        float velocityX = getVelocityX();
        // A check runs only once a previous pair has been stored, because both previous values
        // start as null.
        if (mPreviousVelocity != null && mPreviousVelocityX != null) {
            checkMotionPaused(Math.abs(velocityY), Math.abs(mPreviousVelocity),
                    velocityX, mPreviousVelocityX, ev);
        }

        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "addPosition: " + velocityY + "  " + mPreviousVelocity);
        }
        mPreviousVelocity = velocityY;
        mPreviousVelocityX = velocityX;
    }

    /**
     * Vertical speeds arrive as absolute values. X may be signed, which does not matter because it
     * is squared when the combined speed is computed.
     */
    public void checkMotionPaused(float velocityY, float previousVelocityY, float velocityX, float previousVelocityX, MotionEvent ev) {
        float paused;
        boolean isPaused = mIsPaused;
        float velocity = (float) Math.sqrt(Math.pow(velocityX, 2) + Math.pow(velocityY, 2));
        float lastZe = (float) Math.sqrt(Math.pow(previousVelocityX, 2) + Math.pow(previousVelocityY, 2));
        // With a height of 2400, samples at Y up to 2304 take this branch. Y above 1680 uses the
        // slow speed, so Y=2000 compares against mPauseSpeedSlow, while Y=1500 compares against
        // mPauseSpeedMedium.
        if (ev.getY() <= mScreenHeight * SLOW_SPEED_LOCATION_THRESHOLD) {
            if (ev.getY() > mScreenHeight * FAST_SPEED_LOCATION_THRESHOLD) {
                paused = mPauseSpeedSlow;
            } else {
                paused = mPauseSpeedMedium;
            }
            // If the finger speed decreases too fast, set as stop.
            boolean isSlowDown = (velocityY < previousVelocityY * DECEL_SLOW_THRESHOLD) && (velocityY < mPauseSpeedSomeWhatFast && velocity < lastZe * DECEL_SOMEWHAT_SLOW_THRESHOLD);
            // In this upper band the state can only become or stay paused. For example, with a
            // previous Y speed of 1000 and a current one of 500, the Y test passes because 500 is
            // less than 600. The other two conditions must also hold for the sample to count as a
            // slowdown.
            if (mQuickSwipeUpFlag || isSlowDown || velocityY < paused) {
                isPaused = true;
            }
        } else if (mAllowCancel && mIsPaused) {
            // Below the 96% line, an existing pause is kept only while the combined speed is above
            // the somewhat-fast speed or has dropped under 60% of the last one. Otherwise it is
            // released.
            isPaused = velocity > mPauseSpeedSomeWhatFast || velocity < lastZe * 0.6f;
        }

        // The state is logged and updatePaused is called only when the state changes.
        if (mIsPaused != isPaused) {
            final StringBuilder builder = new StringBuilder("checkMotionPaused: ").append(isPaused);
            builder.append(" mAllowCancel: ").append(mAllowCancel);
            builder.append("  mIsPaused: ").append(mIsPaused);

            builder.append(", screenHeight=").append(mScreenHeight);
            builder.append(", velocityY=").append(velocityY).append(", prevVelocityY=").append(previousVelocityY);
            builder.append(", velocityX=").append(velocityX).append(", prevVelocityX=").append(previousVelocityX);
            builder.append(", ev.Y=").append(ev.getY());
            LogUtils.d(TAG, builder.toString());
            updatePaused(isPaused);
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Cancel permission is reset here, so it has to be set again for each gesture.
        mAllowCancel = false;
    }

    private boolean mAllowCancel;

    public float getVelocityX() {
        if (mVelocityProvider instanceof OplusSystemVelocityProvider) {
            return ((OplusSystemVelocityProvider) mVelocityProvider).getXVelocity();
        }
        // Returns zero when another provider type is installed.
        return 0f;
    }

    public float getVelocityY() {
        if (mVelocityProvider instanceof OplusSystemVelocityProvider) {
            return ((OplusSystemVelocityProvider) mVelocityProvider).getYVelocity();
        }
        return 0f;
    }

    public void setAllowCancel(boolean allowCancel) {
        mAllowCancel = allowCancel;
    }

    private boolean mQuickSwipeUpFlag;

    public void setQuickSwipeUp(boolean flag) {
        mQuickSwipeUpFlag = flag;
    }

    private Float mPreviousVelocityX = null;
    private float mPauseSpeedSlow;
    private float mPauseSpeedMedium;
    private float mPauseSpeedSomeWhatFast;

    /**
     * Takes effect from the next call to checkMotionPaused, which rescales both band boundaries.
     */
    public void updateSreenHeight(int height) {
        this.mScreenHeight = height;
    }
}
