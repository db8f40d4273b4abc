// Stand-in for the system UI shared library's RegionSamplingHelper: samples the screen content
// under a region of a view to tell whether it is dark. Without the compositor's sampling there is
// nothing to sample here; it keeps the region and the sampling state.
package com.android.systemui.shared.navigationbar;

import android.graphics.Rect;
import android.view.View;

import java.io.PrintWriter;
import java.util.concurrent.Executor;

public class RegionSamplingHelper {

    /** Gives the region to sample and hears whether it is dark. */
    public interface SamplingCallback {
        Rect getSampledRegion(View sampledView);

        void onRegionDarknessChanged(boolean isRegionDark);

        default boolean isSamplingEnabled() {
            return true;
        }
    }

    private final View mSampledView;
    private final SamplingCallback mCallback;
    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;
    private final Rect mSamplingRequestBounds = new Rect();
    private boolean mSamplingEnabled;
    private boolean mWindowVisible;
    private boolean mWindowHasBlurs;
    private boolean mIsDestroyed;

    public RegionSamplingHelper(View sampledView, SamplingCallback callback,
            Executor mainExecutor, Executor bgExecutor) {
        mSampledView = sampledView;
        mCallback = callback;
        mMainExecutor = mainExecutor;
        mBackgroundExecutor = bgExecutor;
    }

    /** Posts its main-thread work to the sampled view's main executor. */
    public RegionSamplingHelper(View sampledView, SamplingCallback callback, Executor bgExecutor) {
        this(sampledView, callback, sampledView.getContext().getMainExecutor(), bgExecutor);
    }

    /** Starts sampling [initialSamplingBounds]. */
    public void start(Rect initialSamplingBounds) {
        if (mIsDestroyed) {
            return;
        }
        // Only records the flag and the bounds: the callback is never asked for a region or told
        // of darkness here, while the library samples on the background executor and reports on
        // the main one.
        mSamplingEnabled = true;
        mSamplingRequestBounds.set(initialSamplingBounds);
    }

    public void stop() {
        mSamplingEnabled = false;
    }

    public void stopAndDestroy() {
        stop();
        mIsDestroyed = true;
    }

    public void setWindowVisible(boolean visible) {
        mWindowVisible = visible;
    }

    public void setWindowHasBlurs(boolean hasBlurs) {
        mWindowHasBlurs = hasBlurs;
    }

    public boolean isSampling() {
        return mSamplingEnabled && mWindowVisible && !mWindowHasBlurs && !mIsDestroyed;
    }

    public void dump(String prefix, PrintWriter pw) {
        pw.println(prefix + "RegionSamplingHelper: sampling=" + isSampling()
                + " bounds=" + mSamplingRequestBounds + " visible=" + mWindowVisible
                + " blurs=" + mWindowHasBlurs + " destroyed=" + mIsDestroyed);
    }
}
