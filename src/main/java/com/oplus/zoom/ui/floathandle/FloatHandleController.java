/*
 * Drives one float handle: a shared FloatHandleStatus holds its info and two
 * FloatHandleViewManagers draw it on the left or right edge, with mTargetManager pointing at the
 * one in use. Public methods update status on the caller's thread and post the view work to the
 * main executor. Removal is delayed 300 ms through a Handler message, and each new removal request
 * cancels a pending one. Child and zen flags combine so the handle is hidden while either holds
 * and otherwise shown unless its package is on front; startZoomWindow relaunches the app, first
 * from recents and then by intent.
 */
package com.oplus.zoom.ui.floathandle;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.content.OplusIntent;
import com.oplus.zoom.ui.ZoomUiManager;
import com.oplus.zoom.ui.common.UiLogUtils;
import com.oplus.zoom.ui.common.UiUtil;

import java.util.concurrent.Executor;

public class FloatHandleController {
    private static final String TAG = "FloatHandleController";
    private static final int MSG_REMOVE_FLOAT = 10;
    private static final String KEY_WINDOWING_MODE = "android.activity.windowingMode";

    private FloatHandleStatus mStatus;
    private FloatHandleViewManager mLeftFloatHandleViewManager;
    private FloatHandleViewManager mRightFloatHandleViewManager;
    /**
     * Previous target, kept only so addFloatHandle can detect a side change and remove the old
     * side's view.
     */
    private FloatHandleViewManager mLastTargetManager;
    private FloatHandleViewManager mTargetManager;
    private Handler mFloatHandler;
    private Context mContext;
    private Executor mMainExecutor = null;
    private SyncTransactionQueue mSyncQueue;
    private Handler mMainHandler;
    /**
     * Both mode flags are written by the update methods and read later on the main executor by
     * updateFloatHandleInSpecMode.
     */
    private boolean mInChildMode;
    private boolean mInZenMode;
    private ZoomUiManager mUiManager;

    public FloatHandleController(Context context, SyncTransactionQueue queue, Handler handler, ZoomUiManager uiManager) {
        mContext = context;
        mSyncQueue = queue;
        mMainHandler = handler;
        mUiManager = uiManager;
        mMainExecutor = context.getMainExecutor();
        initHandler();
        mStatus = new FloatHandleStatus(mContext);
        // View manager sides: 1 = left, 2 = right
        mLeftFloatHandleViewManager = new FloatHandleViewManager(mContext, 1, mStatus, this);
        mRightFloatHandleViewManager = new FloatHandleViewManager(mContext, 2, mStatus, this);
        // Left is the target until the first add, so show, hide, relaunch or remove before that
        // act on the left manager.
        mTargetManager = mLeftFloatHandleViewManager;
    }

    public void addFloatHandle(FloatHandleInfo floatHandleInfo) {
        mStatus.addFloatHandleInfo(floatHandleInfo);
        // Status is stored before posting, so the posted add reads whatever info is newest when it
        // runs.
        mMainExecutor.execute(() -> runAddFloatHandle());
    }

    public FloatHandleInfo getFloatHandleInfo() {
        return mStatus.getFloatHandleInfo();
    }

    public Rect getFloatHandleRegion(Rect frame, float scale) {
        return mStatus.getFloatHandleRegion(frame, scale);
    }

    public void hideFloatHandle() {
        mTargetManager.hideFloatHandleView(getFloatHandleInfo());
    }

    private void initHandler() {
        mFloatHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // mTargetManager is read when the message fires, not when removal was asked for,
                // so a side change in between removes the newer side's view.
                if (message.what == MSG_REMOVE_FLOAT) {
                    UiLogUtils.d("mFloatHandler removeFloatHandle");
                    mMainExecutor.execute(()
                            -> mTargetManager.removeFloatHandleView(true));
                }
            }
        };
    }

    public void onConfigurationChange(Configuration configuration) {
        mStatus.onConfigurationChange(configuration);
    }

    public void onDisplayChanged(Configuration configuration) {
        if (!mStatus.isFloatHandleShow()) {
            return;
        }

        mMainExecutor.execute(() -> runOnDisplayChanged());
    }

    public void onPackageRemove(String packageName, int userId) {
        FloatHandleInfo floatHandleInfo = mStatus.getFloatHandleInfo();
        // A case-insensitive package match and an exact user match are both required; the observer
        // passes 999 for multi-app removals.
        if (packageName.equalsIgnoreCase(floatHandleInfo.packageName) &&
                floatHandleInfo.userId == userId) {
            removeFloatHandle();
        }
    }

    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
        if (!mStatus.isFloatHandleShow()) {
            return;
        }

        FloatHandleInfo floatHandleInfo = mStatus.getFloatHandleInfo();
        // A task with no realActivity gives no package name, and the handle stays.
        ComponentName componentName = taskInfo.realActivity;
        String frontTopPackageName = null;
        if (componentName != null) {
            frontTopPackageName = componentName.getPackageName();
        }

        if (!TextUtils.isEmpty(frontTopPackageName) && frontTopPackageName.equalsIgnoreCase(floatHandleInfo.packageName) &&
                floatHandleInfo.userId == taskInfo.userId) {
            removeFloatHandle();
        }
    }

    public void onUserSwitched(int userId){
        // Either condition is enough: a handle still showing is removed, and so is any switch to a
        // user other than the stored current user, even with nothing shown.
        if (mStatus.isFloatHandleShow() || mStatus.getCurrentUserId() != userId) {
            UiLogUtils.d("onUserSwitched removeFloatHandle userId = " + userId);
            removeFloatHandle();
        }
    }


    public void refreshFloatHandle() {
        if(!mStatus.isFloatHandleShow()) return;
        mMainExecutor.execute(() -> runRefreshFloatHandle());
    }

    public void relaunchFloatHandle() {
        mTargetManager.relaunchFloatHandleView(getFloatHandleInfo());
    }

    public void removeFloatHandle() {
        // Dropping a queued message first means calls at 0 ms and 200 ms produce one removal at
        // 500 ms.
        mFloatHandler.removeMessages(MSG_REMOVE_FLOAT);
        Message message = Message.obtain();
        message.what = MSG_REMOVE_FLOAT;
        mFloatHandler.sendMessageDelayed(message, 300);

    }

    public void showFloatHandle() {
        mTargetManager.showFloatHandleView(getFloatHandleInfo());
    }

    public void startZoomWindow(FloatHandleInfo floatHandleInfo) {
        UiLogUtils.d("startZoomWindow info = " + floatHandleInfo);

        boolean started = false;
        ComponentName componentName = null;
        Bundle bundle = new Bundle();
        bundle.putInt("android:activity.mZoomLaunchFlags", 4);
        bundle.putInt(KEY_WINDOWING_MODE, 100);

        // A taskId of -1 skips recents; a failure there falls through to the intent launch below.
        if (floatHandleInfo.taskId != -1) {
            try {
                ActivityManager.getService().startActivityFromRecents(floatHandleInfo.taskId, bundle);
                started = true;
                UiLogUtils.d("startZoomWindow from recent taskId = " + floatHandleInfo.taskId);
            } catch (Exception e) {
                UiLogUtils.e("startZoomWindow from recent error ", e);
            }
        }
        if (!started) {
            // Without a stored component the package's resolved activity is used; when UiUtil
            // finds none, componentName stays null.
            if (floatHandleInfo.componentName == null) {
                ResolveInfo resolveInfo = UiUtil.getResolveInfo(mContext, floatHandleInfo.packageName);
                if (resolveInfo != null) {
                    componentName = new ComponentName(floatHandleInfo.packageName, resolveInfo.activityInfo.name);
                }
            } else {
                componentName = floatHandleInfo.componentName;
            }
            try {
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(270532608);
                intent.setComponent(componentName);
                OplusIntent.setOplusFlags(intent, 2048);

                // The same bundle goes to both launch paths, so both carry the same launch flags
                // and windowing mode, and the app starts as the handle's stored user.
                mContext.startActivityAsUser(
                        intent,
                        bundle,
                        UserHandle.of(floatHandleInfo.userId));

                UiLogUtils.d("startZoomWindow by intent = " + intent);
            } catch (Exception e) {
                UiLogUtils.e("startZoomWindow by intent error ", e);
            }
        }
    }

    public void updateChildModeState(boolean enableInChild) {
        if (!mStatus.isFloatHandleShow()) {
            return;
        }
        // Ignored while the handle is not shown, so the flag keeps its old value.
        mInChildMode = enableInChild;
        mMainExecutor.execute(() -> runUpdateChildModeState());
    }

    public void updateSupperPowerModeState(boolean enableInSupperPower) {
        if (!mStatus.isFloatHandleShow()) {
            return;
        }

        // Entering the mode schedules removal; leaving it does nothing here.
        if (enableInSupperPower) {
            removeFloatHandle();
        }
    }

    public void updateZenModeState(boolean enableInZenMode) {
        if (!mStatus.isFloatHandleShow()) {
            return;
        }
        mInZenMode = enableInZenMode;
        mMainExecutor.execute(() -> runUpdateZenModeState());
    }

    private void addFloatHandle() {
        UiLogUtils.d("addFloatHandle");
        FloatHandleInfo floatHandleInfo = getFloatHandleInfo();
        mLastTargetManager = mTargetManager;
        // A FloatHandleInfo side of 0 picks the left manager and any other value the right one.
        if (floatHandleInfo.side == FloatHandleInfo.FLOAT_HANDLE_ON_LEFT) {
            mTargetManager = mLeftFloatHandleViewManager;
        } else {
            mTargetManager = mRightFloatHandleViewManager;
        }
        // Only a side change removes the old view, and it does so before the new side adds its
        // view.
        if (mLastTargetManager != null && mTargetManager != mLastTargetManager) {
            mLastTargetManager.removeFloatHandleView(false);
        }
        mTargetManager.addFloatHandleView(getFloatHandleInfo());
    }

    private void runAddFloatHandle() {
        addFloatHandle();
    }

    private void runRefreshFloatHandle() {
        mTargetManager.refreshFloatHandleView(getFloatHandleInfo());
    }

    private void runOnDisplayChanged() {
        // Stored restore info is cleared before refreshing, so the refresh runs without it.
        mStatus.clearRestoreInfo();
        mTargetManager.refreshFloatHandleView(getFloatHandleInfo());
    }

    private void runUpdateChildModeState() {
        updateFloatHandleInSpecMode();
    }

    private void runUpdateZenModeState() {
        updateFloatHandleInSpecMode();
    }

    private void updateFloatHandleInSpecMode() {
        FloatHandleInfo floatHandleInfo = mStatus.getFloatHandleInfo();
        // Modes win over the front check: with either mode on the handle hides even when the
        // package is not on front; with both off it hides only while the package is on front and
        // otherwise shows.
        if (mInChildMode || mInZenMode) {
            hideFloatHandle();
            return;
        }

        if (UiUtil.isPackageShowOnFront(mUiManager.getActivityManager(), floatHandleInfo.packageName, floatHandleInfo.userId)) {
            hideFloatHandle();
        } else {
            showFloatHandle();
        }
    }
}
