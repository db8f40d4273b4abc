/*
 * Receives the overlay process's callback calls as a binder stub and hands each one, unchanged, to
 * a shared OverlayCallbackProxy.InnerHandler that holds the launcher client, window manager and
 * window. create fills those handler fields, and destroy clears them again.
 */
package com.heytap.assist;

import android.view.Window;
import android.view.WindowManager;

import com.android.overlay.IOverlayCallbackProxy;
import com.android.overlay.OverlayCallbackProxy;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;

/**
 * The domestic assistant screen's callback: the overlay process calls it through its binder, and
 * each event is posted to the launcher client on the main thread.
 */
public class DomesticMarketSupportRunnable extends ILauncherOverlayCallback.Stub implements IOverlayCallbackProxy {
    private final OverlayCallbackProxy.InnerHandler mHandler = new OverlayCallbackProxy.InnerHandler();

    public DomesticMarketSupportRunnable() {
    }

    @Override
    public void create(LauncherClient launcherClient, WindowManager windowManager, Window window) {
        mHandler.mClient = launcherClient;
        mHandler.mWindowManager = windowManager;
        mHandler.mWindow = window;
        // Called only after the three fields are set, so it runs with the new client, window
        // manager and window already in place.
        mHandler.setOverlayPreloadTimeout();
    }

    @Override
    public void destroy() {
        mHandler.mClient = null;
        mHandler.mWindowManager = null;
        mHandler.mWindow = null;
    }

    @Override
    public void isPreloaded(int value) {
        mHandler.overlayPreloadChanged(value);
    }

    @Override
    public void overlayScrollChanged(float progress) {
        mHandler.overlayScrollChanged(progress);
    }

    @Override
    public void overlayStatusChanged(int status) {
        mHandler.overlayStatusChanged(status);
    }
}
