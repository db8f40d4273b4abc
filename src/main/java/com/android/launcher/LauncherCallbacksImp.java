/*
 * Bridges the launcher activity's lifecycle and overlay callbacks to a LauncherClient that drives
 * the assistant screen, with an overlay object linked to it in both directions. onActivityCreated
 * builds both objects, so every other method checks mClient for null and falls back to a no-op,
 * false, 0 or an error code until then. Pause, resume, start and stop keep three flags (mRunning,
 * mStarted, mFeedRunning) that gate what is forwarded and what hideOverlay and
 * hideOverlayWhenScrolling pass to the client. Most other public methods only forward to the
 * client and add tracing or debug logging.
 */
package com.android.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import loghelper.DebugLogger;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.LauncherState;
import com.android.overlay.OplusLauncherOverlay;
import com.android.overlay.OverlayUtils;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.StaticInteger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.TraceHelper;
import texthelper.IconKeys;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class LauncherCallbacksImp implements LauncherCallbacks, LauncherOverlayManager {
    protected static final int LAUNCHER_CLIENT_FLAG = 15;
    private static final String TAG = "LauncherClient-LauncherCallbacksImp";
    protected LauncherClient mClient;
    /**
     * True once the activity has resumed after a start, and cleared on a stop that follows a
     * pause; passed to the client's hide calls.
     */
    private boolean mFeedRunning;
    private OplusLauncherOverlay mOverlay;
    protected final Launcher mLauncher;
    /**
     * Set by resume and cleared by pause; checkoutAssistantAllowDrag and onActivityStopped read
     * it.
     */
    private boolean mRunning;
    /**
     * Starts true so the first onActivityStarted does not forward onStart, because
     * onActivityCreated has only just built the client.
     */
    private boolean mStarted = true;

    /**
     * Returns -1 when there is no client and -2 when the activity is not resumed, so callers can
     * tell these cases apart from the client's own result.
     */
    public int checkoutAssistantAllowDrag(String tag) {
        if (mClient == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkoutAssistantAllowDrag, mClient == null");
            }
            return -1;
        }
        if (!mRunning) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkoutAssistantAllowDrag, mRunning == false");
            }
            return -2;
        }
        return mClient.checkoutAssistantAllowDrag(tag);
    }

    @Override
    public void closeAlphaOverlay() {
        logLifecycle("closeAlphaOverlay");
        if (mClient != null) {
            mClient.closeAlphaOverlay();
        }
    }

    public LauncherCallbacksImp(Launcher launcher) {
        mLauncher = launcher;
    }

    public void connectAssist(String path) {
        LogUtils.d(TAG, "connectAssist: mClient: " + mClient);
        if (mClient != null) {
            mClient.connectIfNecessary(path);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
    }

    /**
     * Reads the client's field directly and returns 0 when no client exists yet.
     */
    public long getLastAssistScreenHideTime() {
        if (mClient == null) {
            LogUtils.e(TAG, "getLastAssistScreenHideTime mClient is null");
            return 0;
        }
        return mClient.mLastAssistantScreenHideTime;
    }

    @Override
    public void hideOverlay(int duration) {
        // The duration argument is never read; the hide always goes through
        // shouldHideAssistScreen.
        if (mClient == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hideOverlay mClient is null");
            }
            return;
        }
        // In the toggle bar state the hide is refused unless
        // OverlayUtils.selectedGoogleAssistantScreen() returns true.
        if (mLauncher.isInState(LauncherState.TOGGLE_BAR) && !OverlayUtils.selectedGoogleAssistantScreen()) {
            LogUtils.d(TAG, "Can't hide overlay because in toggle bar state, exit the state first");
        } else {
            shouldHideAssistScreen();
        }
    }

    public void hideOverlayWhenScrolling() {
        if (mClient != null) {
            mClient.hideOverlayWhenScrolling(mFeedRunning);
        }
    }

    public boolean isAssistScreenConnected() {
        if (mClient != null) {
            return mClient.isConnected();
        }
        return false;
    }

    public boolean isAssistScreenEnable(Context context) {
        if (mClient != null) {
            return mClient.isAssistScreenEnable(context);
        }
        return false;
    }

    /**
     * These three getters read client fields directly and report false, with an error log, before
     * the client exists.
     */
    public boolean isAssistScreenShown() {
        if (mClient == null) {
            LogUtils.e(TAG, "isAssistScreenShown mClient is null");
            return false;
        }
        return mClient.mAssistScreenShowing;
    }

    public boolean isOverlayInExiting() {
        if (mClient == null) {
            LogUtils.e(TAG, "isOverlayInExiting mClient is null");
            return false;
        }
        return mClient.mAssistInExiting;
    }

    public boolean isOverlayScrolling() {
        if (mClient == null) {
            LogUtils.e(TAG, "isOverlayScrolling mClient is null");
            return false;
        }
        return mClient.mIsOverlayScrolling;
    }

    public boolean isScrolling() {
        if (mClient == null) {
            return false;
        }
        return mClient.getIsScrolling();
    }

    public boolean isZeroAlphaOverlay() {
        if (mClient == null) {
            return false;
        }
        return mClient.getIsZeroAlphaOverlay();
    }

    /**
     * Runs only when debug logging is on, and records whether the overlay and client exist and, if
     * there is a client, whether its assistant screen is showing.
     */
    private void logLifecycle(String method) {
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.appendAndLog(TAG,
                    androidx.fragment.app.LineBuildersAndCentering.lineWithValue("LauncherCallbacksImp.", method, ", mOverlay:").append(mOverlay != null)
                            .append(", mClient:"), mClient != null);
            if (mClient != null) {
                DebugLogger.appendAndLog(TAG, new StringBuilder(" assistShowing:"), mClient.mAssistScreenShowing);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle("onCreate");
        // Each begin/end pair wraps the work in a trace section; the token from beginSection must
        // be handed back to endSection.
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onCreate");
        // The overlay is built first because the client constructor takes it, and setClient then
        // links it back to the client.
        mOverlay = new OplusLauncherOverlay(mLauncher);
        mClient = new LauncherClient(mLauncher, mOverlay, new StaticInteger(LAUNCHER_CLIENT_FLAG));
        mClient.setDragCallback(mLauncher.getAssistantDragCallBack());
        mOverlay.setClient(mClient);
        // A weak reference lets the layout helper reach the client without keeping it alive after
        // the activity goes away.
        CustomLayoutHelper.getInstance().setGoogleOverlaySupportListener(new WeakReference<>(mClient));
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onDestroy");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onDestroy");
        if (mClient != null) {
            mClient.onDestroyed();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onPause");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onPause");
        // Cleared before the client pauses so checkoutAssistantAllowDrag returns -2 from this
        // point on.
        mRunning = false;
        if (mClient != null) {
            mClient.onPause();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onResume");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onResume");
        mRunning = true;
        // mFeedRunning becomes true only if a start came first, e.g. stop then resume without a
        // start leaves it unchanged.
        if (mStarted) {
            mFeedRunning = true;
        }
        if (mClient != null) {
            mClient.onResume();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle("onStart:mStarted, " + mStarted);
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onStart");
        // Forwarded only after a stop has cleared mStarted, so the client sees start exactly once
        // per stop and restart.
        if (!mStarted && mClient != null) {
            mClient.onStart();
        }
        mStarted = true;
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle("onStop");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onStop");
        mStarted = false;
        if (mClient != null) {
            mClient.onStop();
        }
        // With the usual pause then stop order, mRunning is already false here, so mFeedRunning is
        // reset; a stop while still marked running leaves it true.
        if (!mRunning) {
            mFeedRunning = false;
        }
        // If the overlay reports changed flags, the launcher activity is recreated so that a new
        // client and overlay get built in onActivityCreated.
        if (mOverlay != null && mOverlay.ismFlagsChanged() && mOverlay.getmLauncher() != null) {
            LogUtils.d(TAG, "Overlay recreate");
            mOverlay.getmLauncher().recreate();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onAttachedToWindow() {
        logLifecycle("onAttachedToWindow");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onAttachedToWindow");
        if (mClient != null) {
            mClient.onAttachedToWindow();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDetachedFromWindow() {
        logLifecycle("onDetachedFromWindow");
        Object session = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onDetachedFromWindow");
        if (mClient != null) {
            mClient.onDetachedFromWindow();
        }
        TraceHelper.INSTANCE.endSection(session);
    }

    public void onGestureSwipeUp(String gesture) {
        logLifecycle(IconKeys.concat("onGestureSwipeUp: ", gesture));
        if (mClient != null) {
            mClient.onGestureSwipeUp(gesture);
        }
    }

    @Override
    public void onHomeIntent(boolean alreadyOnHome) {
        logLifecycle("onHomeIntent");
    }

    @Override
    public boolean onInterceptBackEvent() {
        if (mClient == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onInterceptBackEvent mClient is null");
            }
            return false;
        }
        // Back is not passed to the client while the launcher is in the toggle bar state; false is
        // returned without consulting it.
        if (mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Can't back because in toggle bar state, exit the state first");
            }
            return false;
        }
        return mClient.onInterceptBackEvent();
    }

    public boolean onRecentsAnimationFinished(Bundle bundle) {
        logLifecycle("onRecentsAnimationFinished");
        if (mClient != null) {
            return mClient.onRecentsAnimationFinished(bundle);
        }
        return false;
    }

    public void onRecentsAnimationStart() {
        logLifecycle("onRecentsAnimationStart");
        if (mClient != null) {
            mClient.onRecentsAnimationStart();
        }
    }

    public void onRecentsAnimationSurfaceSave(Bundle bundle) {
        logLifecycle("onRecentsAnimationSurfaceSave");
        if (mClient != null) {
            mClient.onRecentsAnimationSurfaceSave(bundle);
        }
    }

    public boolean onShellRecentsTransitionFinished(Bundle bundle) {
        logLifecycle("onShellRecentsTransitionFinished");
        if (mClient != null) {
            return mClient.onShellRecentsTransitionFinished(bundle);
        }
        return false;
    }

    public void onViewAlphaChanged(float alpha) {
        if (mClient != null) {
            mClient.onViewAlphaChanged(alpha);
        }
    }

    public void openAlphaOverlay() {
        logLifecycle("openAlphaOverlay");
        if (mClient != null) {
            mClient.openAlphaOverlay();
        }
    }

    @Override
    public boolean overlayClosing() {
        if (mClient == null) {
            return false;
        }
        // overlayClosing is read through get(), so the client holds it as an object with a get()
        // accessor rather than as a plain field.
        return mClient.overlayClosing.get();
    }

    /**
     * Passes mFeedRunning so the client knows whether the activity is in a resumed run since its
     * last start.
     */
    public void shouldHideAssistScreen() {
        if (mClient != null) {
            mClient.hideOverlay(mFeedRunning);
        }
    }

    @Override
    public boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData) {
        return false;
    }
}
