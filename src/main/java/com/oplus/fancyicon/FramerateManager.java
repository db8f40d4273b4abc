/*
 * Turns frame-rate demands into a sleep interval for the render loop. The token list gives the
 * highest requested rate, each FramerateController gives its own wake-up interval, and the loop
 * sleeps for the smaller of the two. generateFrameStartTime stamps each frame and should run
 * first, because caculateRenderMinSleepTime, nextFrameisComing and recordInvalidateViewTime read
 * that stamp. Pausing forces the effective rate to zero. BatteryFrameRate maps battery categories
 * to configured rates and pushes the chosen one through its own token.
 */
package com.oplus.fancyicon;

import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.fancyicon.elements.FramerateController;
import com.oplus.fancyicon.util.Utils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class FramerateManager {
    private static final String LOG_TAG = "FramerateManager";
    public static final int MAX_FRAMERATE = 0x3C;
    /**
     * Milliseconds per second, matching the elapsedRealtime clock used for frame stamps.
     */
    public static final int TIME_SECOND = 0x3E8;
    private final ArrayList<FramerateController> mFramerateControllers = new ArrayList<>();
    private final FramerateTokenList mFramerateTokenList = new FramerateTokenList();
    /**
     * Must follow mFramerateTokenList, since BatteryFrameRate creates a token from it while it is
     * built and field initializers run in order.
     */
    private final BatteryFrameRate mBatteryFrameRate = new BatteryFrameRate();
    private long mLastInvalidateViewTime;
    private boolean mPaused;
    private float mLastMaxFramerate;
    private long mThisFrameStartTime;

    public void addFramerateController(FramerateController controller) {
        mFramerateControllers.add(controller);
    }

    /**
     * Returns Long.MAX_VALUE when no controllers are registered.
     */
    private long caculateControllerWakeUpInterval(long currentTime) {
        long minInterval = Long.MAX_VALUE;
        for (FramerateController controller : mFramerateControllers) {
            final long localInterval = controller.getWakeUpInterval(currentTime);
            if (localInterval < minInterval) {
                minInterval = localInterval;
            }
        }
        return minInterval;
    }

    private long caculateFramerateInterval() {
        final float maxFramerate = getCurrentFrameRate();
        // Example: 60 fps gives 1000/60 = 16.67, truncated to 16 ms. A rate of 0 gives
        // Float.MAX_VALUE, and the cast saturates that to Long.MAX_VALUE.
        return (long) (maxFramerate == 0.0f ? Float.MAX_VALUE : ((float)TIME_SECOND)/maxFramerate);
    }

    private float getCurrentFrameRate() {
        return mPaused ? 0 : mFramerateTokenList.getMaxFramerate();
    }

    public long caculateRenderMinSleepTime() {
        final long framerateInterval = caculateFramerateInterval();
        // Controllers are asked relative to the current frame's start stamp, not the live clock.
        final long controllerInterval = caculateControllerWakeUpInterval(mThisFrameStartTime);
        return Math.min(framerateInterval, controllerInterval);
    }

    public FramerateTokenList.FramerateToken createFramerateToken(String name) {
        return mFramerateTokenList.createToken(name);
    }

    public long generateFrameStartTime() {
        mThisFrameStartTime = SystemClock.elapsedRealtime();
        return mThisFrameStartTime;
    }

    public void loadBatteryFrameRate(Element element) {
        mBatteryFrameRate.loadFrameRate(element);
    }

    /**
     * Example: a rate going from 30 to 0 returns true; the next call, from 0 to 0, returns false.
     * Going from 1 to 0 also returns false, because the previous rate must be above 1.
     */
    public boolean maxFramerateWillbeZero() {
        boolean willBeZero = false;

        final float curMaxFramerate = getCurrentFrameRate();
        if (mLastMaxFramerate != curMaxFramerate) {
            if (mLastMaxFramerate > 1 && curMaxFramerate < 1) {
                willBeZero = true;
            }
            mLastMaxFramerate = curMaxFramerate;
        }

        return willBeZero;
    }

    public boolean needChangeBatteryCategory(String name) {
        return mBatteryFrameRate.needChangeCategory(name);
    }

    public boolean nextFrameisComing() {
        // Example: at 30 fps the interval is 33 ms, so a frame start of 1040 and a last invalidate
        // of 1000 give a gap of 40, which returns true. At rate zero the interval is
        // Long.MAX_VALUE, so this is false.
        final long gap = mThisFrameStartTime - mLastInvalidateViewTime;
        return gap >= caculateFramerateInterval();
    }

    public void pause(boolean isPaused) {
        mPaused = isPaused;
    }

    public void recordInvalidateViewTime() {
        mLastInvalidateViewTime = mThisFrameStartTime;
    }

    public void setFramerateChangeListener(FramerateTokenList.FramerateChangeListener listener) {
        mFramerateTokenList.setFramerateChangeListener(listener);
    }

    public class BatteryFrameRate {
        private String mCurCategory;
            private final FramerateTokenList.FramerateToken mFramerateToken = FramerateManager.this.createFramerateToken(toString());
        private float mNormalFrameRate = 0.0f;
        private float mFrameRateCharging;
        private float mFrameRateBatteryLow;
        private float mFrameRateBatteryFull;
        private float mCurrentFramerate;

        /**
         * A missing frameRate becomes 0, and each missing battery-specific rate falls back to that
         * normal rate.
         */
        public void loadFrameRate(Element frameRateElement) {
            mNormalFrameRate = Utils.getAttrAsFloat(frameRateElement, "frameRate", 0.0f);
            mFrameRateCharging = Utils.getAttrAsFloat(frameRateElement, "frameRateCharging", mNormalFrameRate);
            mFrameRateBatteryLow = Utils.getAttrAsFloat(frameRateElement, "frameRateBatteryLow", mNormalFrameRate);
            mFrameRateBatteryFull = Utils.getAttrAsFloat(frameRateElement, "frameRateBatteryFull", mNormalFrameRate);
        }

        /**
         * An unknown category keeps the previous rate but is still stored and pushed. Repeating
         * the current category returns false and does not update the token, even if loadFrameRate
         * changed the rates since.
         */
        public boolean needChangeCategory(String newCategory) {
            if ("BatteryFull".equals(newCategory)) {
                mCurrentFramerate = mFrameRateBatteryFull;
            } else if ("Charging".equals(newCategory)) {
                mCurrentFramerate = mFrameRateCharging;
            } else if ("BatteryLow".equals(newCategory)) {
                mCurrentFramerate = mFrameRateBatteryLow;
            } else if ("Normal".equals(newCategory)) {
                mCurrentFramerate = mNormalFrameRate;
            }

            if (!TextUtils.equals(newCategory, mCurCategory)) {
                mCurCategory = newCategory;
                mFramerateToken.updateFramerate(mCurrentFramerate);
                return true;
            }
            return false;
        }
    }
}
