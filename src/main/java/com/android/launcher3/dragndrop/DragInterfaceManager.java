/*
 * Keeps the launcher's binding to a remote drag service (ILauncherDrag) and forwards edit-state,
 * wallpaper-brightness, widget-drag and card-list updates to it. setupLauncher must run first,
 * because every path reads the Launcher through the weak reference. bindDragSever queues work on
 * the bind executor. That work wraps the launcher's assistant callback in a
 * LauncherDragCallbackProxy and asks DragOverWindowClient to bind. The client then reports through
 * mConnectedCallback. On a connect the callback pushes the current state to the service, and on a
 * disconnect it schedules a rebind. Each notify method does nothing while mService is null and
 * only logs a RemoteException.
 */
package com.android.launcher3.dragndrop;

import android.os.RemoteException;

import com.android.common.config.DebugLog2;
import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.launcher.Launcher;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.LauncherState;
import com.heytap.assist.ILauncherDrag;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.lang.ref.WeakReference;

public class DragInterfaceManager {
    /**
     * Milliseconds to wait before rebinding after a disconnect; the rebind is posted on the
     * proxy's UI handler.
     */
    private static final int DELAY_RECONNECT_WHEN_SERVICE_DISCONNECT = 500;
    private static final String TAG = "DragInterfaceManager";
    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile DragInterfaceManager sInstance;
    /**
     * True from the start of a bind until the connected callback fires; while it is true, an
     * unbind requested with a started launcher is skipped.
     */
    private boolean mBinding;
    private LauncherDragCallbackProxy mDragCallbackProxy;
    /**
     * Weak, so this singleton does not keep the Launcher alive; it is only assigned by
     * setupLauncher.
     */
    private WeakReference<Launcher> mLauncherRef;
    /**
     * Null until the service connects and again after a disconnect; every forwarding method checks
     * it first.
     */
    private ILauncherDrag mService;

    private final DragOverWindowClient.ConnectedCallBack mConnectedCallback = new DragOverWindowClient
            .ConnectedCallBack() {
        @Override
        public void onServiceConnectedChanged(ILauncherDrag service) {
            // Stored before branching so the notify calls in the connected branch reach the new
            // service.
            mService = service;
            Launcher launcher = getLauncher();
            LogUtils.i(TAG, "mConnectedCallback onServiceConnectedChanged");
            if (launcher == null) {
                LogUtils.i(TAG, "mConnectedCallback onServiceConnectedChanged Launcher = null");
                // mBinding is cleared in all three branches, so any later unbind is no longer
                // blocked.
                mBinding = false;
            } else if (mService == null) {
                boolean launcherDestroyed = launcher.isDestroyed();
                LogControllerWriter.writeStateLog("onServiceConnectedChanged: disconnect, launcher destroyed = ",
                        "Drag", TAG, launcherDestroyed);
                // Service went away: try to bind again shortly unless the launcher is gone
                if (!launcherDestroyed && mDragCallbackProxy != null) {
                    // The rebind needs the proxy's UI handler, so no retry is scheduled when no
                    // proxy exists.
                    mDragCallbackProxy.getMUIHandler().postDelayed(DragInterfaceManager.this::bindDragSever,
                            DELAY_RECONNECT_WHEN_SERVICE_DISCONNECT);
                }
                mBinding = false;
            } else {
                LogUtils.i(TAG, "mConnectedCallback onServiceConnectedChanged mService != null");
                // On connect, send the current edit state (whether the launcher is in TOGGLE_BAR)
                // and the wallpaper brightness so the service starts in sync.
                launcher.setDragListener();
                DragInterfaceManager instance = getInstance();
                instance.notifyEditStateChanged(launcher.isInState(LauncherState.TOGGLE_BAR));
                instance.onWallpaperBrightnessChanged(WallpaperResolver.isWorkspaceWpBright());
                mBinding = false;
            }
        }
    };

    public static DragInterfaceManager getInstance() {
        // Double-checked locking: only the first callers take the lock, and the second check stops
        // two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (DragInterfaceManager.class) {
                if (sInstance == null) {
                    sInstance = new DragInterfaceManager();
                }
            }
        }
        LogUtils.i(TAG, "DragInterfaceManager getInstance sInstance = " + sInstance);
        return sInstance;
    }

    // Entry point for the bind task run on the bind executor.
    public static void runBindDragSever(DragInterfaceManager manager) {
        manager.bindDragSeverInternal();
    }

    /**
     * synchronized with unBindDragServerInternal; both run as bind-executor tasks, so a bind and
     * an unbind never interleave.
     */
    private synchronized void bindDragSeverInternal() {
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        mBinding = true;
        // Each bind creates a fresh proxy. It is kept in mDragCallbackProxy so unbind can detach
        // it and the disconnect path can use its UI handler.
        LauncherDragCallbackProxy dragCallbackProxy = new LauncherDragCallbackProxy(launcher.getAssistantDragCallBack
                ());
        mDragCallbackProxy = dragCallbackProxy;
        DragOverWindowClient client = DragOverWindowClient.INSTANCE;
        client.setDragCallbackImpl(dragCallbackProxy);
        client.bindDragSever(getLauncher());
    }

    private Launcher getLauncher() {
        return mLauncherRef.get();
    }

    private synchronized void unBindDragServerInternal(boolean isLauncherStarted) {
        LogUtils.toFile(TAG, "unBindDragServerInternal, mBinding:" + mBinding + " isLauncherStarted:" +
                isLauncherStarted);
        // A bind is in flight and the launcher is started, so the connection is kept. For example,
        // mBinding true and isLauncherStarted true returns here without unbinding.
        if (mBinding && isLauncherStarted) {
            return;
        }
        if (mDragCallbackProxy != null) {
            // The implementation is detached from the proxy before the reference is dropped.
            mDragCallbackProxy.setCallBackImpl(null);
            mDragCallbackProxy = null;
        }
        DragOverWindowClient client = DragOverWindowClient.INSTANCE;
        client.setDragCallbackImpl(null);
        client.unBindDragSever(getLauncher());
    }

    public LauncherDragCallbackProxy getDragCallbackProxy() {
        return mDragCallbackProxy;
    }

    public void notifyEditStateChanged(boolean isEditState) {
        DebugLog2.logFlag("notifyEditStateChanged = ", TAG, isEditState);
        if (mService != null) {
            try {
                mService.onEditStateChanged(isEditState);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "notifyEditStateChanged e = ", e);
            }
        }
    }

    public void notifyStartWidgetDrag(String cardInfo) {
        StatusBarBitmapLogRunnable.logValue("notifyStartWidgetDrag = ", cardInfo, "Drag", TAG);
        if (mService != null) {
            try {
                mService.startWidgetDrag(cardInfo);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "notifyStartWidgetDrag e = ", e);
            }
        }
    }

    public void notifyWidgetDragEnd(String dragResultString) {
        StatusBarBitmapLogRunnable.logValue("notifyWidgetDragEnd = ", dragResultString, "Drag", TAG);
        if (mService != null) {
            try {
                mService.onWidgetDragEnd(dragResultString);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "notifyWidgetDragEnd e = ", e);
            }
        }
    }

    public void onWallpaperBrightnessChanged(boolean is_bright) {
        DebugLog2.logFlag("Trans wallpaper's brightness, bright = ", TAG, is_bright);
        if (mService == null) {
            return;
        }
        try {
            mService.onWallpaperBrightnessChanged(is_bright);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "Error occur while trans wallpaper's brightness");
        }
    }

    public void sendCardInfoList(String cardInfoListJson) {
        Integer jsonLength;
        // Only the length is logged, not the JSON itself; null input logs as null.
        if (cardInfoListJson != null) {
            jsonLength = cardInfoListJson.length();
        } else {
            jsonLength = null;
        }
        LogUtils.d("Drag", TAG, "sendCardInfoList = " + jsonLength);
        if (mService != null) {
            try {
                mService.sendCardInfoList(cardInfoListJson);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "sendCardInfoList e = ", e);
            }
        }
    }

    public void bindDragSever() {
        LogUtils.toFile(TAG, "bindDragSever");
        // The bind work runs on the bind executor, off the calling thread.
        OplusExecutors.getBIND_SERVER_EXECUTOR().submit(() -> runBindDragSever(this));
    }

    public void setupLauncher(Launcher launcher) {
        mLauncherRef = new WeakReference<>(launcher);
    }

    public void unBindDragSever() {
        // isStarted is read on the calling thread before the task is queued, so the skip decision
        // reflects the state at request time.
        boolean isStarted = getLauncher().isStarted();
        LogUtils.toFile(TAG, "unBindDragSever");
        // Marked synchronously so the client knows an unbind is pending before the queued task
        // runs.
        DragOverWindowClient.INSTANCE.setUnbinding(true);
        OplusExecutors.getBIND_SERVER_EXECUTOR().submit(() -> {
            unBindDragServerInternal(isStarted);
        });
    }

    public DragInterfaceManager() {
        LogUtils.i(TAG, "DragInterfaceManager Constructor");
        // Registering here means the callback is in place before any bind request can produce a
        // connection event.
        DragOverWindowClient.INSTANCE.setConnectedCallback(mConnectedCallback);
    }
}
