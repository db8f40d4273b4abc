/*
 * Owns the FloatHandleView for one edge and turns controller requests into view modes: full when
 * added, half when shown, none when hidden. Apart from the creating branch of addFloatHandleView,
 * each request first checks that the view exists and is attached to a window, and otherwise only
 * logs a warning. createView builds the view with the shared FloatHandleStatus and this manager as
 * hook; addFloatHandleView adds it, and onAttachedToWindow then runs its entry animation.
 * relaunchFloatHandleView removes the view and re-adds it after a delay.
 */
package com.oplus.zoom.ui.floathandle;

import android.app.ActivityManager;
import android.content.Context;

import com.oplus.zoom.ui.baseview.BaseViewManager;
import com.oplus.zoom.ui.common.UiLogUtils;

public class FloatHandleViewManager extends BaseViewManager<FloatHandleView> {
    private Context mContext;
    private FloatHandleController mController;
    private FloatHandleStatus mStatus;
    private static final String TAG = "FloatHandle";
    private int mSide;

    public FloatHandleViewManager(Context context, int side, FloatHandleStatus status,
            FloatHandleController controller) {
        super(context);
        this.mContext = context;
        this.mStatus = status;
        this.mController = controller;
        this.mSide = side;
    }

    /**
     * When initTargetView returns false, an attached view is just switched to full mode with the
     * new package and user. When it returns true, the target is initialised from none to full and
     * added; a failed initState drops the target instead of adding it.
     */
    public void addFloatHandleView(final FloatHandleInfo info) {
        if (!initTargetView()) {
            if (this.mTarget != null
                    && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
                UiLogUtils.i(TAG, "refreshIconForFullFloatHandleView start");
                this.mTarget.showFloatHandleViewWithAnim(FloatHandleStatus.MODE_FULL, info.packageName, info.userId);
                UiLogUtils.i(TAG, "refreshIconForFullFloatHandleView end");
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("addFloatHandleView mTarget may not AttachedToWindow : ");
            sb.append(this.mTarget);
            UiLogUtils.w(TAG, sb.toString());
            return;
        }
        if (this.mTarget != null) {
            UiLogUtils.i(TAG, "showFullFloatHandleView start : mTarget = " + this.mTarget);
            if (this.mTarget.initState(info, FloatHandleStatus.MODE_NONE, FloatHandleStatus.MODE_FULL)) {
                addView();
            } else {
                this.mTarget = null;
                UiLogUtils.w(TAG, "initTargetViewAndState failed, just return");
            }
            UiLogUtils.i(TAG, "showFullFloatHandleView end");
        }
    }

    public FloatHandleController getFloatHandleController() {
        return this.mController;
    }

    public void hideFloatHandleView(FloatHandleInfo info) {
        StringBuilder sb;
        if (this.mTarget != null
                && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
            UiLogUtils.i(TAG, "hideFloatHandleView start");
            this.mTarget.showFloatHandleViewWithAnim(FloatHandleStatus.MODE_NONE, info.packageName, info.userId);
            UiLogUtils.i(TAG, "hideFloatHandleView end");
            return;
        }
        sb = new StringBuilder();
        sb.append("hideFloatHandleView mTarget may not AttachedToWindow : ");
        sb.append(this.mTarget);
        UiLogUtils.w(TAG, sb.toString());
    }

    /**
     * Assumes mTarget is set, since it is dereferenced without a check.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mTarget.animAdd(null);
    }

    /**
     * Updates package and user on an attached view without changing its mode.
     */
    public void refreshFloatHandleView(FloatHandleInfo info) {
        StringBuilder sb;
        if (this.mTarget != null
                && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
            UiLogUtils.i(TAG, "refreshConfigForFloatHandleView start");
            this.mTarget.refreshFloatHandleView(info.packageName, info.userId);
            UiLogUtils.i(TAG, "refreshConfigForFloatHandleView end");
            return;
        }
        sb = new StringBuilder();
        sb.append("refreshFloatHandleView mTarget may not AttachedToWindow : ");
        sb.append(this.mTarget);
        UiLogUtils.w(TAG, sb.toString());
    }

    public void relaunchFloatHandleView(final FloatHandleInfo info) {
        // Nothing happens for missing info or package, for a user other than the current one, or
        // when no target exists.
        if (info == null || info.packageName == null) {
            UiLogUtils.w(TAG, "Failed to relaunch handle view: info is null");
        } else if (info.currentUser != ActivityManager.getCurrentUser()) {
            UiLogUtils.w("not current user, don't relaunchFloatHandleView");
        } else if (this.mTarget != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("relaunchFloatHandleView start : mTarget = ");
            sb.append(this.mTarget);
            UiLogUtils.i(TAG, sb.toString());
            // The old view is removed at once and reinitialised from half to unset mode; the
            // re-add runs 550 ms later on the main thread handler, handed once more to the main
            // executor.
            removeFloatHandleImmediately();
            if (this.mTarget.initState(info, FloatHandleStatus.MODE_HALF, FloatHandleStatus.MODE_UNSET)) {
                this.mContext.getMainThreadHandler()
                        .postDelayed(() -> {
                            mContext.getMainExecutor().execute(() -> {
                                addFloatHandleView(info);
                            });
                        }, 550);
            } else {
                // On failure the locked package and user are cleared as well, so isFloatHandleShow
                // then reports false.
                UiLogUtils.w(TAG, "initTargetViewAndState failed, just return");
                this.mTarget = null;
                this.mStatus.setCurrentLockPkg(null);
                this.mStatus.setCurrentUserId(0);
            }
            UiLogUtils.i(TAG, "relaunchFloatHandleView end");
        }
    }

    public void removeFloatHandleImmediately() {
        StringBuilder sb;
        if (this.mTarget != null
                && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
            UiLogUtils.i(TAG, "removeFloatHandleImmediately start");
            this.mTarget.removeFloatHandleImmediately();
            UiLogUtils.i(TAG, "removeFloatHandleImmediately end");
            return;
        }
        sb = new StringBuilder();
        sb.append("removeFloatHandleImmediately mTarget may not AttachedToWindow : ");
        sb.append(this.mTarget);
        UiLogUtils.w(TAG, sb.toString());
    }

    public void removeFloatHandleView(boolean needAnim) {
        StringBuilder sb;
        if (this.mTarget != null
                && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
            UiLogUtils.i(TAG, "deleteFloatHandleView start");
            this.mTarget.removeFloatHandleViewWithAnim(needAnim);
            UiLogUtils.i(TAG, "deleteFloatHandleView end");
            return;
        }
        sb = new StringBuilder();
        sb.append("mTarget may not AttachedToWindow : ");
        sb.append(this.mTarget);
        UiLogUtils.w(TAG, sb.toString());
    }

    public void showFloatHandleView(FloatHandleInfo info) {
        StringBuilder sb;
        if (this.mTarget != null
                && ((FloatHandleView) this.mTarget).getView().isAttachedToWindow()) {
            UiLogUtils.i(TAG, "showHalfFloatHandleView start");
            this.mTarget.showFloatHandleViewWithAnim(FloatHandleStatus.MODE_HALF, info.packageName, info.userId);
            UiLogUtils.i(TAG, "showHalfFloatHandleView end");
            return;
        }
        sb = new StringBuilder();
        sb.append("showFloatHandleView mTarget may not AttachedToWindow : ");
        sb.append(this.mTarget);
        UiLogUtils.w(TAG, sb.toString());
    }

    @Override
    public FloatHandleView createView() {
        UiLogUtils.d(TAG, "FloatHandleView createView start");
        FloatHandleView view = new FloatHandleView(this.mContext, this.mSide, this.mStatus, this);
        view.setHook(this);
        return view;
    }

}
