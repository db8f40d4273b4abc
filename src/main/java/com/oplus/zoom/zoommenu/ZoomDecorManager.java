/*
 * Hosts the zoom window's decoration view in a windowless view host whose container surface sits
 * under a caller-supplied parent leash. createZoomDecorView builds the host, the view and the
 * layout params. Later calls to it, and the resize and decoration-change methods, only rebuild or
 * edit the layout params and relayout that same host. The container surface is built in
 * getParentSurface and starts hidden, so callers toggle it with showZoomDecorView and
 * hideZoomDecorView on transactions they apply themselves. A settings listener is registered at
 * creation and removed in removeZoomDecorView; it switches the view between the simple and default
 * decorations on the shell main thread.
 */
package com.oplus.zoom.zoommenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindow;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowlessWindowManager;

import androidx.recyclerview.widget.IntDebugLog;

import com.android.wm.shell.ShellMainThread;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.common.ZoomPackageListManager;
import com.oplus.zoom.common.ZoomSettingDispatcher;
import com.oplus.zoom.common.ZoomSettingsObserver;
import com.oplus.zoom.pointerhandler.ZoomDecorPointerHelper;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class ZoomDecorManager extends WindowlessWindowManager {

    //zoom window解绑
    public static final int SWITCH_TO_ZOOM = 0;
    //切换到mini menu
    public static final int SWITCH_TO_MINI = 1;
    //切换到super mini menu
    public static final int SWITCH_TO_SUPER_MINI = 11;
    //切换到pc menu
    public static final int SWITCH_TO_DEFAULT = 3;
    public static final int SWITCH_TO_SIMPLE = 4;
    //特殊应用显示边界
    public static final int SHOW_SCALE_BOUND = 5;
    //隐藏边界
    public static final int HIDE_SCALE_BOUND = 6;
    //显示折叠提示
    public static final int SHOW_ZOOM_TIPS = 7;
    //隐藏折叠提示
    public static final int HIDE_ZOOM_TIPS = 8;
    //显示mini手柄扁平背景
    public static final int SHOW_HANDLE_BACKGROUND = 9;
    //不显示mini手柄扁平背景
    public static final int HIDE_HANDLE_BACKGROUND = 10;
    /**
     * This field is stored even while no view exists, so isTopActivitySupportZoomMenu can answer
     * before creation or after removal.
     */
    private ComponentName mTopActivity;
    private static final String TAG = "ZoomDecor";

    private ZoomDecorView mDecorView;
    private SurfaceControlViewHost mViewHost;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * This is the current parent for the decor surface; getParentSurface reads it, so it must be
     * set before the view is attached.
     */
    private SurfaceControl mHostLeash;
    /**
     * This is assigned only in getParentSurface and cleared in removeZoomDecorView;
     * createZoomDecorView treats it, with mViewHost, as the marker that creation already happened.
     */
    private SurfaceControl mDecorLeash;
    private SyncTransactionQueue mSyncQueue;
    private ZoomDecorPointerHelper mZoomDecorPointerHelper;
    private ZoomStateManager mZoomStateManager;
    private SimpleModeControlViewManager mSimpleModeManager;

    public ZoomDecorManager(ZoomStateManager zoomStateManager,
            SyncTransactionQueue syncQueue, ZoomDecorPointerHelper zoomDecorPointerHelper, Context context) {
        super(context.getResources().getConfiguration(), null, null);
        mZoomDecorPointerHelper = zoomDecorPointerHelper;
        mSyncQueue = syncQueue;
        mZoomStateManager = zoomStateManager;
    }

    /**
     * Sizes the window to the given bounds and gives it a new Binder token on every call; the
     * flags keep the overlay from taking focus and let touches outside it reach the windows
     * behind.
     */
    private WindowManager.LayoutParams buildLayoutParams(Rect bounds) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.width = bounds.width();
        lp.height = bounds.height();
        lp.token = new Binder();
        lp.setTitle("ZoomDecor");
        lp.privateFlags |= 0x20000040;
        return lp;
    }

    private void runInSync(SyncTransactionQueue.TransactionRunnable runnable) {
            mSyncQueue.runInSync(runnable);
    }

    public void onTopActivityChanged(ComponentName topActivity) {
        mTopActivity = topActivity;
        // The activity is stored first so the view can read it; the view is told only when both
        // the view and its host exist.
        if (mViewHost != null && mDecorView != null) {
            mDecorView.onTopActivityChanged();
        }
    }

    public void notifyDecorationChange(int caseType){
        if (mDecorView != null && mViewHost != null) {
            mDecorView.processDecorationChange(caseType);

            // The host is relaid out after the view updates, using the current params, so any size
            // change made by the view takes effect.
            mViewHost.relayout(mLayoutParams);
        }
        // The case is logged whether or not a view exists.
        IntDebugLog.log(caseType, "notifyDecorationChange flag =", TAG);
    }

    /**
     * Called when configuration changed for ZoomDecorManager.
     */
    public void onConfigChanged(Configuration configuration){
        if (mDecorView != null) {
            mDecorView.updateThreeButtonView(configuration);
        }
    }

    /**
     * Called when focus changed for ZoomDecorManager.
     */
    public void onFocusChanged(boolean isFocusState){
        if (mViewHost != null && mDecorView != null) {
            mDecorView.onFocusChanged(isFocusState);
        }
    }

    /**
     * Called when display config changed for ZoomDecorManager.
     */
    public void onDisplayConfigChanged(Configuration configuration){
        if (mViewHost != null && mDecorView != null) {
            // The new configuration is handed to the windowless manager before relayout, so the
            // host lays out with it.
            setConfiguration(configuration);
            mViewHost.relayout(mLayoutParams);
        }
    }

    public void removeControlButtonIfNeed(){
        if (mSimpleModeManager != null) {
            mSimpleModeManager.removeSimpleModeControlView(true, false);
        }
    }

    public void showZoomDecorView(SurfaceControl.Transaction transaction) {
        if (mDecorLeash != null && mDecorLeash.isValid()) {
            transaction.show(mDecorLeash);
        }
    }

    public void hideZoomDecorView(SurfaceControl.Transaction transaction) {
        if (mDecorLeash != null && mDecorLeash.isValid()) {
            transaction.hide(mDecorLeash);
        }
    }

    public void createZoomDecorView(Context context, SurfaceControl parentLeash, Rect rootBounds,
            ComponentName topActivity, SurfaceControl.Transaction transaction) {
        // On a repeat call with a live host, only the new bounds are applied; context, topActivity
        // and transaction are ignored.
        if (mDecorLeash != null && mViewHost != null) {
            mLayoutParams = buildLayoutParams(rootBounds);
            mViewHost.relayout(mLayoutParams);
            return;
        }
        final Context windowContext = context.createWindowContext(
            context.getDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null /* options */);

        // This must be set before setView, because getParentSurface parents the new surface under
        // mHostLeash.
        mHostLeash = parentLeash;
        mViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(), this,
                    "ZoomDecorManager");
        mTopActivity = topActivity;
        mSimpleModeManager = new SimpleModeControlViewManager(mZoomStateManager);
        final boolean isSimpleModeEnabled =
            ZoomSettingsObserver.getInstance().getSimpleModeEnable();
        mDecorView = new ZoomDecorView(windowContext, mZoomDecorPointerHelper,
                    isSimpleModeEnabled, ZoomDecorManager.this);
        mLayoutParams = buildLayoutParams(rootBounds);
        mViewHost.setView(mDecorView, mLayoutParams);
        // The host window's token is passed to the state manager.
        mZoomStateManager.setInputToken(mViewHost.getWindowToken().asBinder());
        ZoomSettingDispatcher.getInstance().addCallbackListener(mSettingObserver);

        // mDecorLeash is non-null here only if getParentSurface ran during setView. The layer puts
        // it above siblings with lower layers, and the transaction is applied at once, unlike show
        // and hide.
        if (mDecorLeash != null) {
            transaction.setLayer(mDecorLeash, Integer.MAX_VALUE - 3).apply();
        }
        Log.d(TAG, "createZoomDecorView success rootBounds = " + rootBounds);
    }

    public View getDecorView() {
        return mDecorView;
    }

    public void attachToNewParent(SurfaceControl newParentLeash, SurfaceControl.Transaction transaction) {
        // Nothing happens when no surface exists, the new parent is null, or it is already the
        // parent; the reparent takes effect only when the caller applies the transaction.
        if (mDecorLeash != null && newParentLeash != null && mHostLeash != newParentLeash) {
            transaction.reparent(mDecorLeash, newParentLeash);
            mHostLeash = newParentLeash;
            Log.d(TAG, "attachToNewParent parent = " + newParentLeash);
        }
    }

    /**
     * The host is released but the field is kept; because mDecorLeash becomes null, the next
     * createZoomDecorView builds a new host instead of relaying out this one.
     */
    public void removeZoomDecorView(SurfaceControl.Transaction transaction) {
        if (mViewHost != null) {
            mViewHost.release();
        }
        if (mDecorLeash != null && mDecorLeash.isValid()) {
            transaction.remove(mDecorLeash).apply();
        }
        mHostLeash = null;
        mDecorLeash = null;
        ZoomSettingDispatcher.getInstance().removeCallbackListener(mSettingObserver);
        Log.d(TAG, "removeZoomDecorView success");
    }

    /**
     * Rebuilds the params from the new bounds, then drops any simple-mode control view.
     */
    public void resizeZoomDecorView(Rect rootBounds){
        if (mViewHost != null && mDecorView != null) {
                mLayoutParams = buildLayoutParams(rootBounds);
                mViewHost.relayout(mLayoutParams);
        }
        mSimpleModeManager.removeSimpleModeControlView(true, false);
    }

    public void onZoomStateChanged() {
        if (mSimpleModeManager != null) {
            mSimpleModeManager.removeSimpleModeControlView(false, false);
        }
    }

    /**
     * Only the height of the existing params changes, so width, token and flags stay as last
     * built; nothing happens before createZoomDecorView.
     */
    public void resizeZoomDecorViewHeight(int height){
        if (mViewHost != null && mDecorView != null) {
            mLayoutParams.height = height;
            mViewHost.relayout(mLayoutParams);
        }
    }
    public boolean isTopActivitySupportZoomMenu() {
        // Returns true unless the package list marks the stored top activity as unsupported,
        // including when none is stored yet.
        if(ZoomPackageListManager.isUnSupportZoomMenu(mTopActivity)){
            Log.d(TAG, "package not support show mTopActivity = " + mTopActivity);
            return false;
        }
        return true;
    }

    @Override
    public SurfaceControl getParentSurface(IWindow window, WindowManager.LayoutParams attrs) {
        // Runs when the host attaches its view through this windowless manager. It builds a hidden
        // container layer under mHostLeash and keeps it, so show, hide, reparent and remove can
        // act on it; each call replaces mDecorLeash.
        mDecorLeash = new SurfaceControl.Builder(new SurfaceSession())
                .setContainerLayer()
                .setName("ZoomDecor")
                .setHidden(true)
                .setParent(mHostLeash)
                .setCallsite("ZoomDecorManager#attachToParentSurface")
                .build();
        return mDecorLeash;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        super.setConfiguration(configuration);
    }

    public SimpleModeControlViewManager getSimpleModeManager() {
        return mSimpleModeManager;
    }

    public void setTouchRegion(Region touchRegion) {
        if (mViewHost != null && mDecorView != null) {
                // Restricts touch input for the host's window to the given region, keyed by the
                // window's token; nothing happens before creation.
                setTouchRegion(mViewHost.getWindowToken().asBinder(), touchRegion);
        }
    }

    /**
     * Registered in createZoomDecorView and unregistered in removeZoomDecorView.
     */
    ZoomSettingDispatcher.CallbackListener mSettingObserver = new ZoomSettingDispatcher.CallbackListener() {

        private Uri simpleModeSettings = Settings.System.getUriFor("setting_zoom_simple_mode");

        @Override
        public void onSettingChanged(boolean selfChange, Uri uri, int userId) {
            // Every setting except the simple-mode one is ignored.
            if (!uri.equals(simpleModeSettings)) {
                return;
            }
            // The switch runs later on the shell main thread rather than on the callback's thread;
            // if there is no handler, the change is dropped.
            Handler handler = ShellMainThread.getHandler();
            if (handler != null) {
                handler.post(() -> {
                    if (ZoomSettingsObserver.getInstance().getSimpleModeEnable()) {
                        notifyDecorationChange(SWITCH_TO_SIMPLE);
                    } else {
                        notifyDecorationChange(SWITCH_TO_DEFAULT);
                    }
                });
            }
        }
    };
}
