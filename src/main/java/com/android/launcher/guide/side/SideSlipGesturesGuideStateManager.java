/*
 * A lazily created, process-wide singleton that holds the guide's current and previous gesture
 * step as ints from GESTURES_NONE to GESTURES_COMPLETED, plus the just-show flag. Steps move
 * forward through onMotionEventSuceess or jump through setState. Both first copy the current step
 * into the last-state field, and the view pager compares the two values to choose between a smooth
 * and an instant page change.
 */
package com.android.launcher.guide.side;

import com.android.common.config.DebugLog2;
import com.android.common.util.AppFeatureUtils;

/**
 *
 * 手势引导状态
 */
public class SideSlipGesturesGuideStateManager {

    public static final int GESTURES_NONE = 0;
    public static final int LEFT_GESTURE = 1;
    public static final int RIGHT_GESTURE = 2;
    public static final int UP_HOME_GESTURE = 3;
    public static final int UP_RECENTS_GESTURE = 4;
    public static final int SWITCH_APP_GESTURE = 5;
    public static final int GESTURES_COMPLETED = 6;
    private static final String TAG = "SideSlipGesturesGuideStateManager";
    /**
     * volatile, together with the double check inside the synchronized block in getInstance, means
     * threads only ever see a fully built instance, and only one is created.
     */
    private static volatile SideSlipGesturesGuideStateManager sInstance;
    private int mGesturesState = 0;
    private int mLastGesturesState = 0;
    private boolean mIsJustShowGuide = false;

    private SideSlipGesturesGuideStateManager() {
    }

    public static SideSlipGesturesGuideStateManager getInstance() {
        if (sInstance == null) {
            synchronized (SideSlipGesturesGuideStateManager.class) {
                if (sInstance == null) {
                    sInstance = new SideSlipGesturesGuideStateManager();
                }
            }
        }

        return sInstance;
    }

    public int getCurrentGesturesState() {
        return mGesturesState;
    }

    public int getLastState() {
        return mLastGesturesState;
    }

    public boolean isJustShowGuide() {
        return mIsJustShowGuide;
    }

    /**
     * In just-show mode only LEFT_GESTURE to SWITCH_APP_GESTURE (1 to 5) count as valid, which
     * matches that adapter's 5 pages; otherwise 0 to 6 are valid.
     */
    public boolean isValidState(int gesturesState) {
        if (mIsJustShowGuide) {
            return gesturesState >= LEFT_GESTURE &&
                gesturesState <= SWITCH_APP_GESTURE;
        } else {
            return gesturesState >= GESTURES_NONE &&
                gesturesState <= GESTURES_COMPLETED;

        }
    }

    public void onMotionEventSuceess() {
        mLastGesturesState = mGesturesState;
        // When the light-animation feature is on, RIGHT_GESTURE (2) plus 3 gives
        // SWITCH_APP_GESTURE (5), skipping both upward gestures; otherwise 2 becomes 3. There is
        // no upper bound, so calling this at 6 gives 7, which isValidState rejects.
        if (AppFeatureUtils.INSTANCE.isHomeGestureLightAnimation()
            && mGesturesState == RIGHT_GESTURE) {
            mGesturesState += UP_HOME_GESTURE;
        } else {
            mGesturesState++;
        }
    }

    public void setIsJustShowGuide(boolean isJustShowGuide) {
        DebugLog2.logBoolean("setIsJustShowGuide isJustShowGuide = ",
            TAG, isJustShowGuide);
        this.mIsJustShowGuide = isJustShowGuide;
    }

    public void setState(int gesturesState) {
        // The previous step is recorded even when the new value equals it, which makes the
        // difference between the two values zero.
        mLastGesturesState = mGesturesState;
        this.mGesturesState = gesturesState;
    }
}
