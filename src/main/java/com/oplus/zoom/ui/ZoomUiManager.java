/*
 * Creates and owns the zoom-window UI controllers and exposes them to outside callers through one
 * inner IZoomUiManager implementation, returned by asZoomUi. Each interface call is forwarded to
 * the tips, float-handle or configuration controller through the static accessors, with no logic
 * of its own. The controllers are built with this manager as a back reference, so they can reach
 * each other through the getters and ask the IZoom controller for a zoom state change. All
 * controllers are created in the constructor, so the accessors return set values once construction
 * finishes.
 */
package com.oplus.zoom.ui;

import android.app.ActivityManager;
import android.app.OplusActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.shared.annotations.ExternalThread;
import com.oplus.zoom.IZoom;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.ui.common.ZoomUiConfigManager;
import com.oplus.zoom.ui.common.ZoomUiObserver;
import com.oplus.zoom.ui.floathandle.FloatHandleController;
import com.oplus.zoom.ui.floathandle.FloatHandleInfo;
import com.oplus.zoom.ui.tips.TipsController;

public class ZoomUiManager {
    private static final String TAG = "ZoomUIManager";
    /**
     * Built once along with the manager, so asZoomUi hands every caller the same instance.
     */
    private final ZoomUiManagerImpl mImpl = new ZoomUiManagerImpl();
    private final Context mContext;
    private Handler mMainHandler;
    private IZoom mZoomController;
    private final OplusActivityManager mAms;

    private final TipsController mTipsController;
    private final FloatHandleController mFloatHandleController;
    private ZoomUiObserver mSettingObserver;
    private ZoomUiConfigManager mConfigurationManager;

    public IZoomUiManager asZoomUi() {
        return mImpl;
    }

    /**
     * Non-static so that each method can reach this manager's controllers; the private constructor
     * means only the enclosing manager creates it.
     */
    @ExternalThread
    public class ZoomUiManagerImpl implements IZoomUiManager {

        private ZoomUiManagerImpl() {}

        @Override
        public void dismissSnackBar() {
            tipsControllerOf(ZoomUiManager.this).dismissSnackBar();
        }

        @Override
        public void hideAllTipsView() {
            tipsControllerOf(ZoomUiManager.this).hideAllTipsView();
        }

        @Override
        public void showTipsOnZoomWindowShow(ZoomPositionInfo zoomPositionInfo, boolean isLandscape) {
            tipsControllerOf(ZoomUiManager.this).showTipsOnZoomWindowShow(zoomPositionInfo, isLandscape);
        }

        /**
         * The third flag is passed on unchanged, and the call goes to the mini tips method rather
         * than the one the two-flag overload uses.
         */
        @Override
        public void showTipsOnZoomWindowShow(ZoomPositionInfo zoomPositionInfo, boolean isLandscape, boolean isCoverMode) {
            tipsControllerOf(ZoomUiManager.this).showMiniTipsOnZoomWindowShow(zoomPositionInfo, isLandscape, isCoverMode);
        }

        @Override
        public void addFloatHandle(FloatHandleInfo info) {
            floatHandleControllerOf(ZoomUiManager.this).addFloatHandle(info);
        }

        @Override
        public void removeFloatHandle(int taskId) {
            floatHandleControllerOf(ZoomUiManager.this).removeFloatHandle();
        }

        @Override
        public FloatHandleInfo getFloatHandleInfo(int taskId) {
            return floatHandleControllerOf(ZoomUiManager.this).getFloatHandleInfo();
        }

        @Override
        public Rect getFloatHandleRegion(Rect displayBounds, float handleSize) {
            return floatHandleControllerOf(ZoomUiManager.this).getFloatHandleRegion(displayBounds, handleSize);
        }

        @Override
        public void onConfigChanged(Configuration config) {
            configurationManagerOf(ZoomUiManager.this).onConfigChanged(config);
        }

        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo info) {
            floatHandleControllerOf(ZoomUiManager.this).onTaskMovedToFront(info);
        }

        @Override
        public void showCompatibilityToast(int icon, int tipIcon, String pkgName, String tipText, Bundle options) {
            tipsControllerOf(ZoomUiManager.this).showCompatibilityToast(icon, tipIcon, pkgName, tipText, options);
        }
    }

    /**
     * The tips and float-handle controllers are created before the configuration manager. That
     * manager registers for display changes while it is being constructed, and its callbacks call
     * into both controllers.
     */
    public ZoomUiManager(Context uiContext, SyncTransactionQueue syncTransactionQueue, Handler mainHandler, IZoom zoomController, ShellExecutor releaseExecutor) {
        mContext = uiContext;
        mMainHandler = mainHandler;
        mZoomController = zoomController;
        mTipsController = new TipsController(mContext, mMainHandler, this, releaseExecutor);
        mFloatHandleController = new FloatHandleController(mContext, syncTransactionQueue, mMainHandler, this);
        mSettingObserver = new ZoomUiObserver(mContext, this);
        mConfigurationManager = new ZoomUiConfigManager(mContext, this);
        mAms = new OplusActivityManager();
    }

    /**
     * Returns the single OplusActivityManager made in the constructor, so callers share one
     * instance instead of creating their own.
     */
    public OplusActivityManager getActivityManager() {
        return mAms;
    }

    public FloatHandleController getFloatHandleController() {
        return mFloatHandleController;
    }

    public TipsController getTipsController() {
        return mTipsController;
    }

    /**
     * Forwards to the IZoom controller with a fixed first argument of -1 and the requested state
     * unchanged.
     */
    public void requestChangeZoomState(int zoomState) {
        mZoomController.requestChangeZoomState(-1, zoomState);
    }

    /**
     * Static accessors used by the inner implementation; they read the fields set in the
     * constructor.
     */
    public static FloatHandleController floatHandleControllerOf(ZoomUiManager manager) {
        return manager.mFloatHandleController;
    }

    public static TipsController tipsControllerOf(ZoomUiManager manager) {
        return manager.mTipsController;
    }

    public static ZoomUiConfigManager configurationManagerOf(ZoomUiManager manager) {
        return manager.mConfigurationManager;
    }
}
