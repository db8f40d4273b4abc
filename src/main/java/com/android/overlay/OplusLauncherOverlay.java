/*
 * Links workspace scrolling to a LauncherClient overlay. Scroll begin, progress and end are
 * forwarded to mClient only while the launcher is in NORMAL state or allowScroll permits. The
 * velocity form of scroll end picks between hiding the overlay, ending with velocity or a plain
 * endScroll. Progress reported back by the overlay goes to the registered
 * LauncherOverlayCallbacks. The overlay registers itself on the launcher when the service reports
 * it attached, and it persists masked flags in device prefs. setClient must run before any scroll
 * callback, since those use mClient without a null check.
 */
package com.android.overlay;

import com.android.common.config.FeatureOption;
import com.android.common.config.DebugLog2;
import com.android.common.config.ConfigLogUtils;
import com.android.launcher.Launcher;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarEffectState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper;
import com.android.launcher3.touch.WorkspaceTouchListener;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.google.android.libraries.gsa.launcherclient.ISerializableScrollCallback;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;

public class OplusLauncherOverlay implements LauncherOverlayManager.LauncherOverlay, ISerializableScrollCallback {
    /**
     * Mask 24 keeps only bits 8 and 16 of the incoming flags.
     */
    private static final int BIT_SET = 24;
    private static final boolean DEBUG = false;
    /**
     * Means no flags have been stored yet; the first change away from it is not reported as a
     * change.
     */
    private static final int DEFAULT_FLAGS = -1;
    private static final String PREF_PERSIST_FLAGS = "pref_persistent_flags";
    /**
     * A release with progress below 0.04 hides the overlay instead of completing the scroll.
     */
    private static final float RELEASE_ENTER_PROGRESS_THRESHOLD = 0.04f;
    private static final String TAG = "LauncherClient-OplusLauncherOverlay";
    /**
     * Used only while the launcher is paused: progress below 0.25 then hides the overlay.
     */
    private static final float WIDTH_THRESHOLD = 0.25f;
    private LauncherClient mClient;
    /**
     * Recomputed on every stored change: true only when the previous value was not the default.
     */
    public boolean mFlagsChanged = false;
    private int mFlags;
    private boolean mAttached = false;
    private final Launcher mLauncher;
    private LauncherOverlayManager.LauncherOverlayCallbacks mOverlayCallbacks;
    /**
     * Last progress actually sent to the client; read when a scroll ends with velocity.
     */
    private float mProgress;

    public OplusLauncherOverlay(Launcher launcher) {
        this.mLauncher = launcher;
        // Restores the persisted masked flags, or -1 if none were saved.
        this.mFlags = Utilities.getDevicePrefs(this.mLauncher).getInt(PREF_PERSIST_FLAGS, DEFAULT_FLAGS);
    }

    /**
     * Returns false when the launcher is not resumed, a drag surface animation is running, or the
     * toggle bar is in an effect state. Otherwise it returns true in spring-loaded or page-preview
     * state, in toggle-bar state with card global drag support, or while the drawer is exiting.
     */
    private static boolean allowScroll(Launcher launcher) {
        boolean z = false;
        if (!launcher.isResumed()) {
            return false;
        }
        if (DragSurfaceAnimHelper.INSTANCE.isSurfaceAnimRunning()) {
            return false;
        }
        if (isEffectState(launcher)) {
            return false;
        }
        return launcher.isInState(LauncherState.SPRING_LOADED) || launcher.isInState(LauncherState.PAGE_PREVIEW) || (launcher.isInState(LauncherState.TOGGLE_BAR) && FeatureOption.getSIsSupportCardGlobalDrag()) ||
                OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(launcher) ||
                z;
    }


    /**
     * True only when the toggle bar manager's top state is a ToggleBarEffectState; a null launcher
     * or manager gives false.
     */
    private static boolean isEffectState(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        ToggleBarManager ToggleBarManager = launcher.getToggleBarManager();
        if (ToggleBarManager == null) {
            return false;
        }
        return ToggleBarManager.getTopState() instanceof ToggleBarEffectState;
    }

    @Override
    public void setOverlayCallbacks(LauncherOverlayManager.LauncherOverlayCallbacks callbacks) {
        this.mOverlayCallbacks = callbacks;
    }

    @Override
    public void onScrollChange(float progress, boolean rtl) {
        // In NORMAL state progress is forwarded only when no drag is active; states allowed by
        // allowScroll forward it even during a drag. mProgress changes only when the value is
        // forwarded.
        if ((this.mLauncher.isInState(LauncherState.NORMAL) && !this.mLauncher.getDragController().isDragging()) || allowScroll(this.mLauncher)) {
            this.mClient.setScroll(progress);
            this.mProgress = progress;
        }
    }

    @Override
    public void onScrollInteractionBegin() {
        if (this.mLauncher.isInState(LauncherState.NORMAL) || allowScroll(this.mLauncher)) {
            this.mClient.startScroll(OplusAnimManager.getAnimController().isMultiClose());
            // A running drag surface animation is cancelled once the overlay scroll starts.
            if (this.mLauncher.getDragEventHandler() != null) {
                this.mLauncher.getDragEventHandler().cancelSurfaceAnimation();
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onScrollInteractionBegin disabled");
        }
    }

    @Override
    public void onScrollInteractionEnd() {
        if (this.mLauncher.isInState(LauncherState.NORMAL) || allowScroll(this.mLauncher)) {
            this.mClient.endScroll();
            OplusExitDrawerCanBeBlockedUtils.INSTANCE.finishDrawerExitAnimationIfNeed(this.mLauncher);
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onScrollInteractionEnd disabled");
        }
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached) {
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.log("onServiceStateChanged, attached:", TAG, overlayAttached);
        }
        // Acts only on a change: attaching registers this overlay on the launcher, and detaching
        // clears it with null.
        if (overlayAttached != this.mAttached) {
            this.mAttached = overlayAttached;
            this.mLauncher.setLauncherOverlay(!overlayAttached ? null : this);
        }
    }

    public void setClient(LauncherClient launcherClient) {
        this.mClient = launcherClient;
    }

    @Override
    public void setPersistentFlags(int flags) {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.log(flags, "setPerisstentFlags, flags:", TAG);
        }
        // Example: flags 31 give 31 & 24 = 24, while flags 5 give 0.
        int maskedFlags = flags & BIT_SET;
        if (maskedFlags != this.mFlags) {
            boolean flagsChanged = false;
            // For example, going from -1 to 24 leaves mFlagsChanged false, but going from 24 to 0
            // sets it true.
            if (this.mFlags != DEFAULT_FLAGS) {
                flagsChanged = true;
            }
            this.mFlagsChanged = flagsChanged;
            this.mFlags = maskedFlags;
            Utilities.getDevicePrefs(this.mLauncher).edit().putInt(PREF_PERSIST_FLAGS, maskedFlags).apply();
        }
    }

    @Override
    public void onScrollInteractionEnd(float velocity) {
        if (LogUtils.isLoggableInfo()) {
            StringBuilder sb = new StringBuilder();
            sb.append("onScrollInteractionEnd velocity: ");
            sb.append(velocity);
            sb.append(" mProgress: ");
            sb.append(this.mProgress);
            sb.append(" isAppWindowAnimRunning: ");
            sb.append(LauncherRemoteAnimUtil.isAppWindowAnimRunning(this.mLauncher));
            LogUtils.i(TAG, sb.toString());
        }
        // Both feature checks true gives a plain endScroll, and so does no assistant swipe-up
        // support. Otherwise the first matching case wins. The go-to-sleep gesture hides the
        // overlay, as does a paused launcher with progress under 0.25 and no app window animation,
        // a current page above 0, or progress under 0.04. Example on page 0 while resumed:
        // progress 0.03 hides the overlay, and 0.5 ends with the velocity.
        if (this.mLauncher.isInState(LauncherState.NORMAL) || allowScroll(this.mLauncher)) {
            if (!FeatureOption.isRLMDevice || !FeatureOption.isSupportRealmeHiAssistant()) {
                if (OverlayUtils.isSupportAssistantSwipeUp()) {
                    WorkspaceTouchListener workspaceTouchListener = this.mLauncher.getWorkspace().getWorkspaceTouchListener();
                    if (workspaceTouchListener != null && workspaceTouchListener.getGoToSleep()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "onScrollInteractionEnd but need go to sleep");
                        }
                        this.mClient.hideOverlayWhenScrolling(false);
                    } else if (this.mLauncher.isPaused() && this.mProgress < WIDTH_THRESHOLD && !LauncherRemoteAnimUtil.isAppWindowAnimRunning(this.mLauncher)) {
                        this.mClient.hideOverlayWhenScrolling(false);
                    } else if (this.mLauncher.getWorkspace().getCurrentPage() > 0) {
                        this.mClient.hideOverlayWhenScrolling(false);
                    } else if (this.mProgress < RELEASE_ENTER_PROGRESS_THRESHOLD) {
                        if (LogUtils.isLoggableInfo()) {
                            StringBuilder e = new StringBuilder();
                            e.append("onScrollInteractionEnd hide overlay when mProgress is less than the threshold;mProgress:");
                            e.append(this.mProgress);
                            LogUtils.i(TAG, e.toString());
                        }
                        this.mClient.hideOverlayWhenScrolling(false);
                    } else {
                        this.mClient.endScrollWithVelocity(velocity);
                    }
                } else {
                    this.mClient.endScroll();
                }
            } else {
                this.mClient.endScroll();
            }
            // Runs after every accepted end, whichever branch ended the scroll.
            OplusExitDrawerCanBeBlockedUtils.INSTANCE.finishDrawerExitAnimationIfNeed(this.mLauncher);
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onScrollInteractionEnd disabled LauncherState " + this.mLauncher.getLauncherState());
        }
        // Even when the state blocks handling, a set client still receives endScroll.
        LauncherClient launcherClient = this.mClient;
        if (launcherClient != null) {
            launcherClient.endScroll();
        }
    }

    /**
     * Starts a scroll, jumps straight to progress and ends it. Does nothing while no client is set.
     */
    public void forceScrollToAssistantScreenWithoutAnim(float progress) {
        LauncherClient launcherClient = this.mClient;
        if (launcherClient != null) {
            launcherClient.startScroll(true);
            this.mClient.setScroll(progress);
            this.mClient.endScroll();
        }
    }

    /**
     * Needs a client; it moves progress back to 0 before ending the scroll.
     */
    public void exitOverlayScroll() {
        this.mClient.setScroll(0.0f);
        this.mClient.endScroll();
    }

    @Override
    public void onOverlayScrollChanged(float v) {
        // Progress reported by the overlay is dropped when no callbacks were registered through
        // setOverlayCallbacks.
        LauncherOverlayManager.LauncherOverlayCallbacks launcherOverlayCallbacks = this.mOverlayCallbacks;
        if (launcherOverlayCallbacks != null) {
            launcherOverlayCallbacks.onScrollChanged(v);
        }
    }

    public boolean ismFlagsChanged() {
        return mFlagsChanged;
    }

    public Launcher getmLauncher() {
        return mLauncher;
    }
}
