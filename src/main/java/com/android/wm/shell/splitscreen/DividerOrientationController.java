/*
 * Keeps the split-screen divider orientation in step with what the two stages' top activities
 * support, and animates a change of orientation. Stage task-info changes pass through
 * onStageTaskInfoChanged and onStageTopActivityChanged. These then either schedule a toggle with
 * an "unsupported" toast, or show or hide the rotation tips. toggleDividerOrientation flips the
 * DividerOrientation state and screenshots both stages. It then relayouts, animates the
 * screenshots from the old bounds to the new ones, and sets the final surface bounds when the
 * animation ends. mDividerRotationTips is created lazily and shared by the tip, click and resize
 * paths.
 */
package com.android.wm.shell.splitscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.widget.Toast;
import android.window.ScreenCapture;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellAnimThread;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.splitscreen.animation.AnimationRunner;
import com.android.wm.shell.splitscreen.animation.ChangeAnimationSpec;
import com.android.wm.shell.splitscreen.animation.SurfaceAnimator;
import com.oplus.splitscreen.DividerRotationTips;
import com.oplus.splitscreen.SplitScreenAppConfig;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

import java.util.function.Supplier;

public class DividerOrientationController {
    private static final String TAG = "DividerOrientationController";
    private final ShellExecutor mMainExecutor;
    private final Context mContext;
    private final StageCoordinator mStageCoordinator;
    private final StageTaskListener mMainStage;
    private final StageTaskListener mSideStage;
    private final Supplier<SplitLayout> mSplitLayoutSupplier;
    private final SyncTransactionQueue mSyncQueue;
    private final TransactionPool mTransactionPool;

    /**
     * Null until tips are first shown. The hide paths check for null and never create it.
     */
    private DividerRotationTips mDividerRotationTips;

    public DividerOrientationController(Context context, StageCoordinator stageCoordinator,
                                        StageTaskListener mainStage,
                                        StageTaskListener sideStage,
                                        ShellExecutor mainExecutor,
                                        Supplier<SplitLayout> splitLayoutSupplier,
                                        SyncTransactionQueue syncQueue,
                                        TransactionPool transactionPool) {
        mContext = context;
        mStageCoordinator = stageCoordinator;
        mMainStage = mainStage;
        mSideStage = sideStage;
        mMainExecutor = mainExecutor;
        mSplitLayoutSupplier = splitLayoutSupplier;
        mSyncQueue = syncQueue;
        mTransactionPool = transactionPool;

    }

    /**
     * Returns null for a null task or a null top activity. When the permission controller package
     * is on top, the task's base activity is returned instead, so a permission dialog does not
     * change the stage's verdict.
     */
    private ComponentName getTopActivity(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return null;
        }

        ComponentName topActivity = task.topActivity;
        if (topActivity == null) {
            return null;
        }

        if ("com.android.permissioncontroller".equals(topActivity.getPackageName())) {
            return task.baseActivity;
        } else {
            return topActivity;
        }
    }

    /**
     * Flips the orientation first, then tells the user the vertical orientation is unsupported.
     */
    private void toggleWithUnsupportedToast() {
        toggleDividerOrientation();
        Toast.makeText(mContext, R.string.oplus_split_screen_vertical_orientation_unsupport, Toast.LENGTH_SHORT).show();
    }

    /**
     * In horizontal division, this only acts when the orientation is forced and the new activity
     * lacks landscape support. In that case it toggles after 250 ms. Otherwise the tips are shown
     * or hidden to match support.
     */
    private void handleStageTopActivityChanged(boolean supportLandscape) {
        if (DividerOrientation.isHorizontalDivision(mContext)) {
            if (DividerOrientation.isForceDivision() && !supportLandscape) {
                mMainExecutor.executeDelayed(this::toggleWithUnsupportedToast, 250);
            }
            return;
        }
        setDividerRotationTipsVisible(supportLandscape);

    }

    private void onStageTopActivityChanged(boolean mainStageChanged, ComponentName oldActivity, ComponentName newActivity) {
        // The other stage is inspected. A main-stage change checks the side stage's top activity,
        // and vice versa.
        ActivityManager.RunningTaskInfo task = mainStageChanged ? mSideStage.mRootTaskInfo : mMainStage.mRootTaskInfo;
        ComponentName stageTopActivity = getTopActivity(task);
        boolean topActivitySupportLandscape = supportLandscapeOrientation(stageTopActivity);
        // Both flags are ANDed with the other stage's support. If the other stage lacks it, both
        // are false and no toggle is possible.
        boolean oldActivitySupportLandscape = topActivitySupportLandscape && supportLandscapeOrientation(oldActivity);
        boolean newActivitySupportLandscape = topActivitySupportLandscape && supportLandscapeOrientation(newActivity);
        boolean needToUpdateDividerOrientation;
        if (oldActivitySupportLandscape == newActivitySupportLandscape) {
            // With equal flags, an update is still needed when an activity first appears (old
            // null, new non-null) without support while the other stage has a top activity.
            // Example: old null, new unsupported gives false and false, so the handler gets false.
            needToUpdateDividerOrientation = stageTopActivity != null && oldActivity == null && newActivity != null && !newActivitySupportLandscape;
        } else {
            needToUpdateDividerOrientation = true;
        }

        if (!needToUpdateDividerOrientation) {
            return;
        }

        // Posted rather than run inline, so the handler runs later on the main executor.
        mMainExecutor.executeDelayed(() -> handleStageTopActivityChanged(newActivitySupportLandscape), 1);
    }

    private boolean supportLandscapeOrientation(ActivityManager.RunningTaskInfo task) {
        ComponentName componentName = getTopActivity(task);
        return supportLandscapeOrientation(componentName);
    }
    /**
     * Null gives false. Otherwise support means membership in the vertical-split enable list.
     */
    private boolean supportLandscapeOrientation(ComponentName componentName) {
        return componentName != null && SplitScreenAppConfig.getInstance().inVerticalSplitEnableList(componentName);
    }

    private void setDividerRotationTipsVisible(boolean visible) {
        if (!visible) {
            if (mDividerRotationTips != null) {
                mDividerRotationTips.hide();
            }
            return;
        }

        // The listener is registered only when the tips object is created, so it is registered
        // once. It hides the tips whenever split becomes invisible.
        if (mDividerRotationTips == null) {
            mDividerRotationTips = new DividerRotationTips(mContext);
            mStageCoordinator.registerSplitScreenListener(new SplitScreen.SplitScreenListener() {
                @Override
                public void onSplitVisibilityChanged(boolean visible) {
                    if (!visible && mDividerRotationTips != null) {
                        mDividerRotationTips.hide();
                    }
                }
            });
        }

        SplitLayout splitLayout = mSplitLayoutSupplier.get();
        // Without a split layout, the tips are created but not shown.
        if (splitLayout != null) {
            mDividerRotationTips.showAlongWithDivider(splitLayout.getDividerBounds(), splitLayout.getDividerLeash());
        }
    }



    /**
     * Both stages' top activities must be in the enable list.
     */
    public boolean canToggleDividerOrientation() {
        return supportLandscapeOrientation(mMainStage.mRootTaskInfo) &&
                supportLandscapeOrientation(mSideStage.mRootTaskInfo);
    }

    public void onDividerClicked() {
        if (mDividerRotationTips != null) {
            mDividerRotationTips.onDividerClicked();
        }
    }

    public void onEnterForceVerticalSplit(String extId) {
        // Dereferences both stages' root task info and top activity info, so both must be
        // non-null.
        StackDividerStatisticUtils.onEnterForceVerticalSplit(mContext, extId, mSideStage.mRootTaskInfo.topActivityInfo.packageName,
                mMainStage.mRootTaskInfo.topActivityInfo.packageName);
    }

    /**
     * Filters out inactive split, unforced orientation, two null activities and an unchanged
     * activity. A change to or from null passes through.
     */
    public void onStageTaskInfoChanged(boolean mainStageChanged, ActivityManager.RunningTaskInfo oldValue, ActivityManager.RunningTaskInfo newValue) {
        if (!mMainStage.isActive()) {
            return;
        }

        if (!supportToggleDividerOrientation()) {
            return;
        }

        ComponentName oldActivity = getTopActivity(oldValue);
        ComponentName newActivity = getTopActivity(newValue);
        LogUtil.debugD(TAG, "onStageTaskInfoChanged, oldValue=" + oldActivity + ",newValue=" + newActivity);
        if (oldActivity == null && newActivity == null) {
            return;
        }

        if (oldActivity != null && oldActivity.equals(newActivity)) {
            return;
        }

        onStageTopActivityChanged(mainStageChanged, oldActivity, newActivity);
    }

    public void setResizingSplits(boolean resizingSplits) {
        if (!supportToggleDividerOrientation()) {
            return;
        }

        // Resizing only hides the tips. Ending a resize does not show them again.
        if (resizingSplits) {
            setDividerRotationTipsVisible(false);
        }
    }

    public boolean supportToggleDividerOrientation() {
        // Requires a forced orientation and the horizontal-division property.
        return DividerOrientation.isForceDivision() && DividerOrientation.sEnableForceHorizontalDivision;
    }

    public void toggleDividerOrientation() {
        mStageCoordinator.getExtImpl().hideTipsNoRecord();
        // The toggle waits until the sync queue is idle, so it does not interleave with pending
        // synced transactions.
        mSyncQueue.addIdleHandler(() -> {
            toggleDividerOrientation(null);

        });
    }

    @ShellMainThread
    public void toggleDividerOrientation(Runnable action) {
        SplitLayout splitLayout = mSplitLayoutSupplier.get();
        // Does nothing, not even flipping the state, without a layout or an active main stage.
        if (splitLayout == null || !mMainStage.isActive()) {
            return;
        }

        DividerOrientation.toggleDividerOrientation();

        StageCoordinatorExt extImpl = mStageCoordinator.getExtImpl();
        // These bounds are read before relayout, so they are the animation's start positions.
        Rect mainStageBounds = extImpl.getMainStageBounds();
        Rect sideStageBounds = extImpl.getSideStageBounds();

        Rect captureBounds = new Rect();
        captureBounds.set(mainStageBounds);
        // The crop is made relative to the stage leash. For example, side bounds
        // (0,1200,1080,2400) become a crop of (0,0,1080,1200).
        captureBounds.offsetTo(0, 0);
        ScreenCapture.LayerCaptureArgs mainCaptureArgs = new ScreenCapture.LayerCaptureArgs
                .Builder(mMainStage.mRootLeash)
                .setSourceCrop(captureBounds)
                .setCaptureSecureLayers(true)
                .setAllowProtected(true)
                .build();

        captureBounds.set(sideStageBounds);
        captureBounds.offsetTo(0, 0);
        ScreenCapture.LayerCaptureArgs sideCaptureArgs = new ScreenCapture.LayerCaptureArgs
                .Builder(mSideStage.mRootLeash)
                .setSourceCrop(captureBounds)
                .setCaptureSecureLayers(true)
                .setAllowProtected(true)
                .build();

        //capture current visible screen
        ScreenCapture.ScreenshotHardwareBuffer mainBuffer = ScreenCapture.captureLayers(mainCaptureArgs);
        ScreenCapture.ScreenshotHardwareBuffer sideBuffer = ScreenCapture.captureLayers(sideCaptureArgs);

        // This defer is paired with the continue calls in the sync block and the animation-end
        // listener. Surface bounds are applied only at those points.
        extImpl.deferUpdateSurfaceBounds();
        // The divider returns to its default position for the new orientation. The layout update
        // then writes into animT.
        splitLayout.resetDividerPosition();

        SurfaceControl.Transaction animT = mTransactionPool.acquire();

        splitLayout.update(animT, false);

        // Read after the update, so these are the animation targets.
        Rect newMainBounds = extImpl.getMainStageBounds();
        Rect newSideBounds = extImpl.getSideStageBounds();
        final AnimationRunner runner = new AnimationRunner(mMainExecutor, ShellAnimThread.getExecutor());

        StageTaskAnimatable sideStageAnimatable = new StageTaskAnimatable(mSideStage, false, mStageCoordinator);
        StageTaskAnimatable mainStageAnimatable = new StageTaskAnimatable(mMainStage, true, mStageCoordinator);

        SurfaceAnimator animator = new SurfaceAnimator(sideStageAnimatable);

        Rect windowBounds = extImpl.getRootBounds();
        // The two specs share the bounds and differ only in the final flag, giving the animator a
        // current and a target spec for the same change.
        ChangeAnimationSpec currentAnimationSpec = new ChangeAnimationSpec(sideStageBounds, newSideBounds, windowBounds, false);
        ChangeAnimationSpec targetAnimationSpec = new ChangeAnimationSpec(sideStageBounds, newSideBounds, windowBounds, true);
        // Each stage animates its own screenshot. The side stage starts first, and both share one
        // runner and one transaction.
        animator.startAnimation(animT, sideBuffer, currentAnimationSpec, targetAnimationSpec, runner);

        animator = new SurfaceAnimator(mainStageAnimatable);
        currentAnimationSpec = new ChangeAnimationSpec(mainStageBounds, newMainBounds, windowBounds, false);
        targetAnimationSpec = new ChangeAnimationSpec(mainStageBounds, newMainBounds, windowBounds, true);
        animator.startAnimation(animT, mainBuffer, currentAnimationSpec, targetAnimationSpec, runner);


        // The transaction is returned to the pool right after it is applied and is not used again.
        animT.apply();
        mTransactionPool.release(animT);
        mStageCoordinator.onLayoutSizeChanged(splitLayout);

        // Inside the synced transaction, the real new bounds are applied once and the animation
        // leash positions are reset. Updates are then deferred again while the animation plays.
        mSyncQueue.runInSync(t -> {
            extImpl.continueUpdateSurfaceBounds();
            mStageCoordinator.updateSurfaceBounds(null, t, false);
            sideStageAnimatable.resetSurfacePositionForAnimationLeash(t);
            mainStageAnimatable.resetSurfacePositionForAnimationLeash(t);
            extImpl.deferUpdateSurfaceBounds();
            runner.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Once the animation ends, the final bounds go through their own pooled
                    // transaction. The caller's action then runs on the main executor, and the
                    // tips are shown.
                    extImpl.continueUpdateSurfaceBounds();
                    SurfaceControl.Transaction t1 = mTransactionPool.acquire();
                    mStageCoordinator.updateSurfaceBounds(null, t1, false);
                    t1.apply();
                    mTransactionPool.release(t1);

                    if (action != null) {
                        mMainExecutor.execute(action);
                    }
                    extImpl.showTips();
                }
            });
            // Started only after the listener is added, so the end callback cannot be missed.
            runner.start();
        });

    }
}
