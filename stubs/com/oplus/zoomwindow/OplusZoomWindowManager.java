// Stand-in for the phone maker's system service client com.oplus.zoomwindow.OplusZoomWindowManager.
// This host has no zoom windows: it keeps the registered observers and shows none.
package com.oplus.zoomwindow;

import java.util.ArrayList;
import java.util.List;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager sInstance = new OplusZoomWindowManager();
    private final List<IOplusZoomWindowObserver> mObservers = new ArrayList<>();

    public static OplusZoomWindowManager getInstance() {
        return sInstance;
    }

    public synchronized boolean registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        // Observers are only kept: none is ever called back, unlike the system service, which
        // sends them zoom window events.
        return !mObservers.contains(observer) && mObservers.add(observer);
    }

    public synchronized boolean unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        return mObservers.remove(observer);
    }

    /** Hides the zoom window shown, for the reason given; there is none on this host. */
    /** The state of the zoom window, as the task manager reports it. */
    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        return android.app.OplusActivityTaskManager.getInstance().getCurrentZoomWindowState();
    }

    /**
     * Empty here; the maker's manager has the system hide the zoom window.
     */
    public void hideZoomWindow(int reason) {
    }

    /** The bounds a zoom window of the given kind would take; none on this host. */
    public android.graphics.Rect getZoomBounds(boolean landscape, int type) {
        return null;
    }

    /** Whether the device has the zoom window mode at all; this host has none. */
    public boolean isSupportZoomWindowMode() {
        return false;
    }

    /** No activity can open in a zoom window on this host. */
    public boolean isSupportZoomMode(String activityName, int userId, String callerPackage,
            android.os.Bundle extra) {
        return false;
    }

    /**
     * Asks the system to tell the user that the component cannot open in a zoom window; this host
     * has no system toast for it, so the request is dropped.
     */
    public void handleShowCompatibilityToast(String component, int userId, String callerPackage,
            android.os.Bundle extra, int type) {
    }
}
