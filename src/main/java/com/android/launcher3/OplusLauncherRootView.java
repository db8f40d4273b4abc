/*
 * The launcher window's root view turns system window insets into stable and workspace insets that
 * depend on orientation, multi-window mode and the navigation bar. It writes them into the
 * DeviceProfile and the overview's profile, hands the raw insets to children, and reapplies the
 * launcher state when the stable insets change. It also keeps the system gesture exclusion rects
 * in step with the back-gesture flag and a secure setting, which a content observer watches while
 * the view is attached. Other duties are drawing a background behind the children, keeping focus
 * search inside the drag layer or recents container that holds focus, and dropping invalidations
 * from non-main threads. onApplyWindowInsets stores the insets that dispatchInsets later
 * normalizes again.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;

import com.android.common.LauncherApplication;
import com.android.common.config.ContextFetcher;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.launcher.MessageQueneLog;
import com.android.launcher.monitor.event.EventReactObserver;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.DragSurfaceManager;
import com.android.launcher3.util.window.WindowManagerProxy;
import com.android.quickstep.views.RecentsView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.launcher.monitor.RequestLayoutMonitor;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.quickstep.utils.OplusLayoutUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class OplusLauncherRootView extends LauncherRootView {

    private static final String TAG = "OplusLauncherRootView";
    private static final long CLICK_ICON_DELAY_TIME = 3000;
    /**
     * Milliseconds that must pass after OplusFoldStateHelper.mFoldChangeElapseTime before a down
     * touch forces a partly transparent root view back to full alpha.
     */
    private static final int FOLD_CHANGE_TIMEOUT = 2000;
    private static final String TARGET_IGNORE_VERSION = "release";

    /**
     * Workspace insets. They match mStableInsets except on the navigation-bar side, where the raw
     * mNavBarHeight is used even when getNarBarHeight reports no bar.
     */
    private final Rect mWorkspaceInset = new Rect();
    /**
     * Insets actually applied through setInsets and pushed into the DeviceProfile;
     * updateInsetWithDeviceProfile rewrites them.
     */
    private final Rect mStableInsets = new Rect();
    /**
     * Last raw window insets sent to SystemWindowInsettable children; setSystemWindowInsets
     * compares against it to skip repeated dispatches.
     */
    private final Rect mWindowInsets = new Rect();
    private final Launcher mLauncher;
    private RootViewBackgroundRenderer mBackgroundRender;
    private boolean mLastBackGestureState;
    /**
     * Copy of the first SYSTEM_GESTURE_EXCLUSION_RECT entry taken while the back gesture was
     * disallowed, so a moved rect triggers a refresh even when the flag is unchanged.
     */
    private Rect mLastBackGestureRect = new Rect();
    /**
     * Forces the first setDisallowBackGesture call to push exclusion rects, whatever the previous
     * state.
     */
    private boolean mIsFirstUpdate = true;
    /**
     * Starts from ScreenInfo; updateNavAndStatusHeight later replaces it with the largest of the
     * bottom, left and right insets.
     */
    private int mNavBarHeight;
    private int mStatusHeight;
    /**
     * While true, setDisallowBackGesture applies false but still records the request in
     * mPendingDisallowBackGesture.
     */
    private boolean mIsBracketSpaceRunning = false;
    private float mStartX = 0;
    private float mStartY = 0;

    // 系统侧边栏
    private final String SYSTEM_SIDEBAR_STATE_KEY = "system_sidebar_state";

    private SidebarContentObserver mObserver;

    /**
     * Value used when the secure setting is absent.
     */
    private final int SYSTEM_SIDEBAR_STATE_DEFAULT = 0x00;

    /**
     * Only this setting value switches the exclusion list from SYSTEM_GESTURE_EXCLUSION_RECT to
     * GESTURE_EXCLUSION_RECT.
     */
    private final int SYSTEM_SIDEBAR_STATE_ENABLE = 0x03;

    /**
     * Stays -1 only until the constructor calls updateSystemGestureSettings.
     */
    private int mSystemGestureSettings = - 1;

    /**
     * Result of the last onApplyWindowInsets; dispatchInsets re-normalizes it on non-tablet
     * devices. It is null before the first insets arrive.
     */
    private WindowInsets mOldInsets = null;

    public final Uri SYSTEM_SIDEBAR_STATE_URI =
            Settings.Secure.getUriFor(SYSTEM_SIDEBAR_STATE_KEY);


    /**
     * Field setup order matters: mLauncher must be set before updateSystemGestureExclusionRects,
     * which looks up open folders. The setting is also read before the rects are computed. Because
     * mLastBackGestureState starts false, the rects start as an empty list.
     */
    public OplusLauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With splitting off, all pointers of a multi-touch gesture go to the child that received
        // the first pointer.
        setMotionEventSplittingEnabled(false);
        mNavBarHeight = ScreenInfo.getNavigationBarHeight(context, true);
        mStatusHeight = ScreenInfo.getStatusBarHeight(context);
        mLauncher = Launcher.getLauncher(context);
        mBackgroundRender = new RootViewBackgroundRenderer(this);
        mObserver = new SidebarContentObserver(this);
        updateSystemGestureSettings();
        updateSystemGestureExclusionRects();
    }

    /**
     * Holds the root view only weakly, so the registered observer does not keep it alive, and it
     * does nothing once the view is collected. Callbacks run on the main executor's handler. The
     * setting is re-read before the rects are rebuilt because the rect choice depends on it.
     */
    public static class SidebarContentObserver extends ContentObserver {

        private WeakReference<OplusLauncherRootView> mWeakReferenceRootView;

        public SidebarContentObserver(OplusLauncherRootView rootView) {
            super(Executors.MAIN_EXECUTOR.getHandler());
            mWeakReferenceRootView = new WeakReference<>(rootView);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            OplusLauncherRootView rootView = mWeakReferenceRootView.get();
            if (rootView != null) {
                OplusLauncherRootView.refreshGestureSettings(rootView);
                OplusLauncherRootView.refreshExclusionRects(rootView);
            }
        }
    }

    public static void refreshExclusionRects(OplusLauncherRootView rootView) {
        rootView.updateSystemGestureExclusionRects();
    }

    public static void refreshGestureSettings(OplusLauncherRootView rootView) {
        rootView.updateSystemGestureSettings();
    }

    @Override
    public void addFocusables(ArrayList<View> outFocusableViews, int direction, int focusableMode) {
        OplusDragLayer dragLayer = findViewById(R.id.drag_layer);
        RecentContainerView containerView = findViewById(R.id.recent_container);

        View focusedChild = findFocus();
        // Restrict the focus search to the container that currently holds focus
        if (focusedChild != null) {
            if (dragLayer != null && isDescendantOf(focusedChild, dragLayer)) {
                if (dragLayer.getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
                    dragLayer.addFocusables(outFocusableViews, direction, focusableMode);
                }
                return;
            }
            if (containerView != null && isDescendantOf(focusedChild, containerView)) {
                if (containerView.getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
                    containerView.addFocusables(outFocusableViews, direction, focusableMode);
                }
                return;
            }
        }
        super.addFocusables(outFocusableViews, direction, focusableMode);
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // Any exception from child configuration handling is logged without its stack trace and
        // swallowed, so the view tree keeps running.
        try {
            super.dispatchConfigurationChanged(newConfig);
        } catch (Exception e) {
            LogUtils.e(TAG, "error on dispatchConfigurationChanged()");
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The background is drawn before super so it sits beneath all children. A zero alpha skips
        // the draw.
        if (mBackgroundRender.getBackgroundParams().getAlpha() > 0) {
            mBackgroundRender.drawBackground(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void dispatchInsets() {
        // On non-tablets with stored insets, handleSystemWindowInsets runs first on a normalized
        // copy, which refreshes the bar heights and mStableInsets. The insets are then recomputed
        // from the current profile. mInsets is set to the stable insets before super so children
        // receive them. Finally mWindowInsets goes to the children without the equality check used
        // by setSystemWindowInsets.
        if (mOldInsets != null && !AppFeatureUtils.isTablet()) {
            WindowManagerProxy.INSTANCE.get(getContext())
                    .normalizeWindowInsets(getContext(), mOldInsets, mTempRect);
            handleSystemWindowInsets(mTempRect);
        }
        OplusLayoutUtils.INSTANCE.updateDefaultContext(mContext);
        DeviceProfile dp = mLauncher.getDeviceProfile();
        updateInsetWithDeviceProfile(dp, mStableInsets, mWorkspaceInset);
        dp.config().updateColorInsets(mWorkspaceInset, mStableInsets, mWindowInsets);
        mInsets.set(mStableInsets);
        super.dispatchInsets();
        dispatchSystemWidowInsets(this, mWindowInsets);
    }

    /**
     * A null event is not processed.
     * @param ev events
     * @return True if consumed the event. Otherwise is false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null event is not processed and is reported as not consumed.
        if (ev == null) {
            LogUtils.d(TAG, "dispatchTouchEvent, ev == null, return false");
            return false;
        }
        // Touch events are passed to the event monitor only when it asks to observe this launcher;
        // dispatch continues either way.
        if (EventReactObserver.getInstance().isNeedObserver(mLauncher)) {
            EventReactObserver.getInstance().notify(mLauncher, ev);
        }
        // Applies only to fold screens, on ACTION_DOWN, when alpha is not 1 and more than
        // FOLD_CHANGE_TIMEOUT ms have passed since the fold change. For example, a touch 2500 ms
        // after unfolding with alpha 0.4 resets alpha to 1.
        if (AppFeatureUtils.isFoldScreen() && ev.getAction() == MotionEvent.ACTION_DOWN && getAlpha() != 1.0F
                && SystemClock.elapsedRealtime() - OplusFoldStateHelper.mFoldChangeElapseTime > FOLD_CHANGE_TIMEOUT) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "dispatchTouchEvent, make sure root view visible, "
                        + "current alpha = " + getAlpha());
            }
            setAlpha(1.0F);
        }
        return super.dispatchTouchEvent(ev);
    }

    public RootViewBackgroundRenderer getBackgroundRender() {
        return mBackgroundRender;
    }

    @Override
    public void handleSystemWindowInsets(Rect insets) {
        LogUtils.d(TAG, "handleSystemWindowInsets, insets = " + insets);
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            insets.left = 0;
            insets.right = 0;
        }
        updateNavAndStatusHeight(insets);
        boolean isMultiMode = mLauncher.isInMultiWindowMode();
        mStableInsets.set(insets);
        DeviceProfile dp = mLauncher.getDeviceProfile();
        updateInvWorkspaceExtraPaddingBottom(dp, isMultiMode, insets);
        updateInsetWithDeviceProfile(dp, mStableInsets, mWorkspaceInset);
        mLauncher.getDeviceProfile().config().updateColorInsets(mWorkspaceInset, mStableInsets, insets);
        mLauncher.getDeviceProfile().updateInsets(mStableInsets);
        Rect recentsViewDPInsetsBeforeUpdate = null;
        // The overview's own DeviceProfile also receives the new stable insets. Its previous
        // insets are kept only for the debug log.
        if (mLauncher.getOverviewPanel() instanceof RecentsView) {
            DeviceProfile recentsViewDpBeforeUpdate =
                    ((RecentsView) mLauncher.getOverviewPanel()).getPagedViewOrientedState().getLauncherDeviceProfile();
            if (recentsViewDpBeforeUpdate != null) {
                recentsViewDPInsetsBeforeUpdate = recentsViewDpBeforeUpdate.config().getInsets();
                recentsViewDpBeforeUpdate.updateInsets(mStableInsets);
            }
        }

        // This compares against mInsets before setInsets applies the new stable insets, so it
        // detects a real change.
        boolean resetState = !mStableInsets.equals(mInsets);
        setInsets(mStableInsets);
        setSystemWindowInsets(insets);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,"handleSystemWindowInsets, resetState = " + resetState
                    + ", mWorkspaceInset = " + mWorkspaceInset
                    + ", mStableInsets = " + mStableInsets
                    + ", insets = " + insets
                    + ", insets = " + mInsets
                    + ", recentsViewDpInsetsBeforeUpdate=" + recentsViewDPInsetsBeforeUpdate
                    + ", dp = " + dp);
        }

        // The current state is reapplied with its running animation cancelled, so layouts tied to
        // the old insets are rebuilt.
        if (resetState) {
            mLauncher.getStateManager().reapplyState(true /* cancelCurrentAnimation */);
        }
    }

    public boolean isBackGestureDisallow() {
        return mDisallowBackGesture;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onApplyWindowInsets: insets = " + insets.getSystemWindowInsets());
        }
        // Stored so dispatchInsets can normalize the same insets again later.
        mOldInsets = super.onApplyWindowInsets(insets);
        return mOldInsets;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered on the application context with descendants included, and
        // onDetachedFromWindow unregisters it, so it is only active while the view is attached.
        IntegrationRemoteAnimManager.INSTANCE.get().registerSurfaceCallback(getWindowToken());
        getContext().getApplicationContext().getContentResolver().registerContentObserver(
                SYSTEM_SIDEBAR_STATE_URI, true, mObserver);
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        // Invalidation from a non-main thread is dropped, because checkUpdateViewThread returns
        // true after logging.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (checkUpdateViewThread()) {
                LogUtils.e(TAG, "not allow update view on this thread, so ignore this refresh!");
                return;
            }
        }
        super.onDescendantInvalidated(child, target);
    }

    /**
     * Dumps the main-thread message log and the calling stack, then returns true, so callers skip
     * the invalidation.
     */
    private boolean checkUpdateViewThread() {
        // dump the monitor log for the main thread message
        MessageQueneLog.logMainThreadMessage();
        Throwable throwable = new Throwable();
        LogUtils.e(TAG, "onDescendantInvalidated: ", throwable);
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Drag surface release is handled first for non-null events; super still receives every
        // event, null included.
        if (event != null) {
            DragSurfaceManager.handleDragSurfaceRelease(event);
        }
        return super.onDragEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout exception is logged and swallowed. The background rect is still resized to the
        // view's full width and height after every layout.
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {
            if (StackUtils.Func.isDebugWidget()) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, "onLayout, error", e);
        }
        Rect bgRect = mBackgroundRender.getBackgroundParams().getBackgroundRect();
        bgRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        OplusDragLayer dragLayer = findViewById(R.id.drag_layer);
        RecentContainerView containerView = findViewById(R.id.recent_container);
        View focusedChild = findFocus();
        // Keep focus inside the container that currently holds it
        if (focusedChild != null) {
            if (dragLayer != null && isDescendantOf(focusedChild, dragLayer)) {
                return dragLayer.requestFocus(direction, previouslyFocusedRect);
            }
            if (containerView != null && isDescendantOf(focusedChild, containerView)) {
                return containerView.requestFocus(direction, previouslyFocusedRect);
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void onWallpaperBrightnessChanged() {
        mBackgroundRender.onWallpaperBrightnessChanged();
    }

    /**
     * Recomputes the insets from the current DeviceProfile without new system insets. mTempRect
     * serves as the window-insets rect for both updateColorInsets and the children dispatch.
     */
    public void refreshSystemWindowInsets() {
        updateInsetWithDeviceProfile(mLauncher.getDeviceProfile(), mStableInsets, mWorkspaceInset);
        mLauncher.getDeviceProfile().config()
                .updateColorInsets(mWorkspaceInset, mStableInsets, mTempRect);
        mLauncher.getDeviceProfile().updateInsets(mStableInsets);
        setInsets(mStableInsets);
        setSystemWindowInsets(mTempRect);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The monitor is notified after super has marked the layout request.
        RequestLayoutMonitor.monitorRequestLayout();
    }

    /**
     * Applies the last requested value again, for example after setBracketSpaceRunning(false) so a
     * disallow held back while the bracket space ran takes effect.
     */
    public void resetDisallowBackGestureState() {
        LogUtils.i("TaskView", TAG, "resetDisallowBackGestureState: mPendingDisallowBackGesture = "
                + mPendingDisallowBackGesture);
        setDisallowBackGesture(mPendingDisallowBackGesture);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Only fully hidden or fully shown alpha values log the ten calling frames.
        if (LogUtils.isLoggableDebug() && (alpha == 0.0f || alpha == 1.0f)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "setAlpha " + alpha
                        + "; caller = " + Debug.getCallers(10));
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Logs a stack trace each time, to show who replaced the background.
        LogUtils.d(TAG, "setBackground is called.", new Throwable());
    }

    public void setBracketSpaceRunning(boolean isRunning) {
        LogUtils.i("TaskView", TAG, "setBracketSpaceRunning: running = " + isRunning);
        mIsBracketSpaceRunning = isRunning;
    }

    @Override
    public void setDisallowBackGesture(boolean disallowBackGesture) {
        if (FeatureFlags.SEPARATE_RECENTS_ACTIVITY.get()) {
            return;
        }
        mPendingDisallowBackGesture = disallowBackGesture;
        if (mIsBracketSpaceRunning) {
            disallowBackGesture = false;
        }

        mDisallowBackGesture = disallowBackGesture;

        boolean currentState = mLastBackGestureState;
        mLastBackGestureState = mForceHideBackArrow || disallowBackGesture;

        // Rects are pushed on the first call, on a state flip, or while disallowed if the first
        // exclusion rect differs from the cached copy.
        if (mIsFirstUpdate
                || mLastBackGestureState != currentState
                || (mLastBackGestureState
                && !mLastBackGestureRect.equals(SYSTEM_GESTURE_EXCLUSION_RECT.get(0)))) {
            if (mLastBackGestureState) {
                mLastBackGestureRect.set(SYSTEM_GESTURE_EXCLUSION_RECT.get(0));
            }
            updateSystemGestureExclusionRects();
            mIsFirstUpdate = false;
        }
    }

    @Override
    public void setForceHideBackArrow(boolean hideBackArrow) {
        // Re-runs the pending request so the new force-hide value enters the combined back-gesture
        // state.
        mForceHideBackArrow = hideBackArrow;
        setDisallowBackGesture(mPendingDisallowBackGesture);
    }

    /**
     * Landscape multi-window keeps the existing top when folded and uses the status height
     * otherwise. Landscape full screen puts the navigation bar on the left for seascape and on the
     * right otherwise. Portrait multi-window keeps the status top only for an expanded fold not in
     * physical landscape, or a tablet in physical landscape; otherwise everything is zero.
     * Portrait full screen has status top and navigation bottom. Example: status 80, nav 48 and no
     * navigation bar give stable (0,80,0,0) and workspace (0,80,0,48).
     */
    private void updateInsetWithDeviceProfile(DeviceProfile profile, Rect stableInsets, Rect workspaceInset) {
        if (stableInsets == null) {
            stableInsets = new Rect();
        }
        if (workspaceInset == null) {
            workspaceInset = new Rect();
        }
        boolean isInMultiMode = profile.config().isMultiWindowMode();
        if (profile.config().isLandscape()) {
            if (isInMultiMode) {
                if (ScreenUtils.isFoldScreenFolded()) {
                    stableInsets.set(0, stableInsets.top, 0, 0);
                    workspaceInset.set(0, stableInsets.top, 0,0);
                } else {
                    stableInsets.set(0, mStatusHeight, 0, 0);
                    workspaceInset.set(0, mStatusHeight, 0,0);
                }
            } else {
                if (profile.config().isSeascape()) {
                    stableInsets.set(getNarBarHeight(), mStatusHeight, 0, 0);
                    workspaceInset.set(mNavBarHeight, mStatusHeight, 0,0);
                } else {
                    stableInsets.set(0, mStatusHeight, getNarBarHeight(), 0);
                    workspaceInset.set(0, mStatusHeight, mNavBarHeight, 0);
                }
            }
        } else {
            if (isInMultiMode) {
                if ((ScreenUtils.isFoldScreenExpanded() && !mLauncher.getDeviceProfile().config().isPhysicalLandscape())
                        || (AppFeatureUtils.isTablet() && mLauncher.getDeviceProfile().config().isPhysicalLandscape())) {
                    stableInsets.set(0, mStatusHeight, 0, 0);
                    workspaceInset.set(0, mStatusHeight, 0,0);
                } else {
                    stableInsets.set(0, 0, 0, 0);
                    workspaceInset.set(0, 0, 0,0);
                }
            } else {
                stableInsets.set(0, mStatusHeight, 0, getNarBarHeight());
                workspaceInset.set(0, mStatusHeight, 0, mNavBarHeight);
            }
        }
    }

    /**
     * A positive bottom inset clears the extra padding. With no bottom inset, outside vertical-bar
     * layout and outside multi-window, the padding becomes mNavBarHeight. Other cases leave the
     * previous value.
     */
    private void updateInvWorkspaceExtraPaddingBottom(DeviceProfile dp, boolean isMultiMode, Rect insets) {
        if (insets.bottom > 0) {
            dp.config().getInv().mAdjustPaddingBottomForEnterMultiMode = 0;
        } else if (!dp.config().isVerticalBarLayout() && !isMultiMode) {
            // add padding bottom after enter multi window mode
            dp.config().getInv().mAdjustPaddingBottomForEnterMultiMode = mNavBarHeight;
        }
    }

    private int getNarBarHeight() {
        // Reports 0 when the display has no navigation bar, so stable insets omit it.
        return DisplayController.hasNavigationBar() ? mNavBarHeight : 0;
    }

    private void updateNavAndStatusHeight(Rect insets) {
        // The bar sits on whichever side has the largest inset: (0,80,0,132) and (0,80,132,0) both
        // give 132. The status height is read from a fixed-density context.
        mNavBarHeight = Math.max(insets.bottom, Math.max(insets.left, insets.right));
        final Context applicationContext = ContextFetcher.getInstance().getContext();
        Context context = DisplayDensityUtils.getFixedDensityContext(applicationContext);
        mStatusHeight = ScreenInfo.getStatusBarHeight(context);
    }

    public void setSystemWindowInsets(Rect insets) {
        // Children are notified only when the insets differ, and before the stored copy is
        // updated.
        if (!mWindowInsets.equals(insets)) {
            dispatchSystemWidowInsets(this, insets);
            mWindowInsets.set(insets);
        }
    }

    /**
     * True only for a proper ancestor: a view equal to viewB, or a null argument, gives false.
     */
    private boolean isDescendantOf(View viewA, ViewGroup viewB) {
        if (viewA != null && viewB != null) {
            for (ViewParent parent = viewA.getParent(); parent != null; parent = parent.getParent()) {
                if (parent == viewB) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only direct children implementing SystemWindowInsettable are notified; deeper descendants
     * are not visited here.
     */
    public static void dispatchSystemWidowInsets(ViewGroup viewGroup, Rect newWindowInsets) {
        LogUtils.d(TAG, "dispatchSystemWidowInsets, inset = " + newWindowInsets);
        int count = viewGroup.getChildCount();

        for (int index = 0; index < count; index++) {
            View childView = viewGroup.getChildAt(index);
            if (childView instanceof SystemWindowInsettable) {
                ((SystemWindowInsettable) childView).setWindowInsets(newWindowInsets);
            }
        }
    }

    private void updateSystemGestureExclusionRects() {
        // No exclusion while a folder is open
        if (mLastBackGestureState && Folder.getOpen(mLauncher) == null) {
            // When the sidebar setting equals SYSTEM_SIDEBAR_STATE_ENABLE, GESTURE_EXCLUSION_RECT
            // replaces SYSTEM_GESTURE_EXCLUSION_RECT.
            if (mSystemGestureSettings != SYSTEM_SIDEBAR_STATE_ENABLE) {
                setSystemGestureExclusionRects(SYSTEM_GESTURE_EXCLUSION_RECT);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "exclusion_rect-14：" + SYSTEM_GESTURE_EXCLUSION_RECT);
                }
            } else {
                setSystemGestureExclusionRects(GESTURE_EXCLUSION_RECT);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "exclusion_rect-15：" + GESTURE_EXCLUSION_RECT);
                }
            }
        } else {
            setSystemGestureExclusionRects(Collections.emptyList());
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "exclusion_rect-16：empty");
            }
        }
    }

    private void updateSystemGestureSettings() {
        // An unset key yields SYSTEM_SIDEBAR_STATE_DEFAULT, so the normal exclusion list is used.
        mSystemGestureSettings = Settings.Secure.getInt(LauncherApplication
                .getAppContext().getContentResolver(), SYSTEM_SIDEBAR_STATE_KEY,
                SYSTEM_SIDEBAR_STATE_DEFAULT);
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "system_sidebar_state:" + mSystemGestureSettings + ";mLastBackGestureState:" + mLastBackGestureState);
        }
    }

    @Override
    public String toString() {
        // Appends whether a layout is pending to the default description, to help when logging the
        // view.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(", isLayoutRequested=").append(isLayoutRequested());
        return sb.toString();
    }
}
