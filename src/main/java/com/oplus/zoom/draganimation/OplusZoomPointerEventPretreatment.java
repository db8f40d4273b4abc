/*
 * Decides at the start of each drag whether a zoom window drag may run the split-screen drag
 * animation, and forwards pointer events only while that is allowed. The constructor picks one
 * animation manager from the device type. `initDragInfo` first sets `mAllowChangeToSplit` to true,
 * and then each of its checks can clear it. `handleEvent`, `getLastDragToSplit` and
 * `needStopPhysicsAnimation` all read that flag, so `initDragInfo` has to run at the start of each
 * drag, before these are used.
 */
package com.oplus.zoom.draganimation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.Slog;
import android.view.MotionEvent;

import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class OplusZoomPointerEventPretreatment {

    private static final String TAG = "OplusZoomPointerEventPretreatment";
    /**
     * Two flattened short component names; a visible home or recents task still allows the drag if
     * the top fullscreen activity matches either of them.
     */
    private static final String SEACH_HOME_ACTIVITY
            = "com.heytap.quicksearchbox/.ui.activity.SearchHomeActivity";
    private static final String DOCK_HOME_ACTIVITY
            = "com.heytap.quicksearchbox/com.heytap.docksearch.home.DockHomeActivity";
    // Splitscreen settings
    private static final String SPLIT_SCREEN_SETTINGS = "allow_resizeable_screen";

    // False if not satisfy drag animation
    private boolean mAllowChangeToSplit = false;
    /**
     * Device flags are read once from the helper singleton when the object is built; the first
     * three choose the animation manager subclass.
     */
    private boolean mIsFoldDevice = SplitToggleHelper.getInstance().isFoldDevice();
    private boolean mIsDragonflyDevice = SplitToggleHelper.getInstance().isDragonflyDevice();
    private boolean mIsTabletDevice = SplitToggleHelper.getInstance().isTabletDevice();
    /**
     * When false, `initDragInfo` always refuses the drag animation.
     */
    private boolean mEnable = SplitToggleHelper.getInstance().hasColorSplitFeature();
    private boolean mIsSupportPocketStudio = false;
    private Context mContext;
    private SplitScreenController mSplitScreenController;
    private ZoomStateManager mStateManager;
    private OplusDragZoomBaseAnimationManager mAnimationManager;
    private boolean mImeVisible = false;

    public OplusZoomPointerEventPretreatment(ZoomStateManager stateManager, Context context) {
        mStateManager = stateManager;
        mContext = context;
        mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        // The order matters: a fold that is not the dragonfly type takes the fold manager first,
        // then a tablet takes the tablet manager, and anything else (a dragonfly fold that is not
        // a tablet, for example) gets the phone manager.
        if (mIsFoldDevice && !mIsDragonflyDevice) {
            mAnimationManager = new OplusDragZoomFoldAnimationManager(mContext,
                    mStateManager, mSplitScreenController);
        } else if (mIsTabletDevice) {
            mAnimationManager = new OplusDragZoomTabletAnimationManager(mContext,
                    mStateManager, mSplitScreenController);
        } else {
            mAnimationManager = new OplusDragZoomPhoneAnimationManager(mContext,
                    mStateManager, mSplitScreenController);
        }
    }

    /**
     * Exact string match on the short component name; a null name matches neither constant and
     * gives false.
     */
    private boolean isSearchOrDockHome(String checkActivityName) {
        return SEACH_HOME_ACTIVITY.equals(checkActivityName)
                || DOCK_HOME_ACTIVITY.equals(checkActivityName);
    }

    /**
     * Returns false unless the last `initDragInfo` passed all its checks; otherwise it reports the
     * manager's last drag-to-split result.
     */
    public boolean getLastDragToSplit() {
        if (mAllowChangeToSplit) {
            return mAnimationManager.getLastDragToSplit();
        }
        return false;
    }

    public void handleEvent(MotionEvent event) {
        if (mAllowChangeToSplit) {
            mAnimationManager.handleEvent(event);
        }
    }

    /**
     * Gives the same result as `getLastDragToSplit`.
     */
    public boolean needStopPhysicsAnimation() {
        if (mAllowChangeToSplit) {
            return mAnimationManager.getLastDragToSplit();
        }
        return false;
    }

    /**
     * Records and logs the IME visibility.
     */
    public void saveImeStatus(boolean visible) {
        Slog.d(TAG, "save imeStatus:" + visible);
        mImeVisible = visible;
    }

    public void initDragInfo(int locationX, int locationY) {
        // enable split
        mAllowChangeToSplit = true;
        // Clears the recorder's last move-to-split result so nothing carries over from the
        // previous drag, even when a check below then refuses.
        mAnimationManager.mRecorder.mLastMoveToSplit = false;

        // On a fold device, the drag is refused when the display is not the inner screen.
        if (!mEnable || (mIsFoldDevice && !DisplayFoldObserver.getInstance().isInnerScreen())) {
            Slog.d(TAG, "no color feature or not innerScreen, not allow drag animation");
            mAllowChangeToSplit = false;
            return;
        }

        // return if BracketMode visible
        ActivityManager.RunningTaskInfo bracketMode1Task =
                mSplitScreenController.getBracketModeTaskInfo();
        if (bracketMode1Task != null && bracketMode1Task.isVisible) {
            Slog.w(TAG, "BracketMode is visible, not allow drag animation");
            mAllowChangeToSplit = false;
            return;
        }

        // return if home or recents task visible
        ActivityManager.RunningTaskInfo homeOrRecentsTaskInfo = mSplitScreenController.
                getHomeOrRecentsTaskInfo();
        if (homeOrRecentsTaskInfo != null && homeOrRecentsTaskInfo.isVisible) {
            // except quick search box
            ActivityManager.RunningTaskInfo topVisiableStandardActivityTask =
                    mSplitScreenController.getVisibleStandardFullscreenTaskInfo();
            // The checks run in order: task present, top activity present, then name match. If any
            // of them fails, the drag is refused.
            if (topVisiableStandardActivityTask != null
                    && topVisiableStandardActivityTask.topActivityInfo != null
                    && isSearchOrDockHome(
                    topVisiableStandardActivityTask.topActivityInfo.getComponentName()
                            .flattenToShortString())) {
                Slog.w(TAG, "home or recents is visible, but quicksearchbox is visible,"
                        + " allow drag animation");
                mAllowChangeToSplit = true;
            } else {
                mAllowChangeToSplit = false;
                Slog.d(TAG, "home or recents visible, not allow drag animation");
                return;
            }
        }

        // return if splitScreen switch off
        int toggleSplitFlag = Settings.Secure.getInt(mContext.getContentResolver(),
                SPLIT_SCREEN_SETTINGS, -1);
        if (toggleSplitFlag == 0) {
            Slog.w(TAG, "toggleSplitScreen switch is off, not allow drag animation");
            mAllowChangeToSplit = false;
            return;
        }

        // This point is reached only when every check has passed, so display info is set up only
        // for drags that will animate.
        mAnimationManager.initDisplayInfo(locationX, locationY);
    }
}
