/*
 * Singleton binder callback that registers with OplusZoomWindowManager when first created and
 * relays zoom-window hide events to local ZoomWindowObserver objects. The died, show and
 * input-method callbacks are accepted and ignored. Observers are only ever added, under mLock,
 * which is also held while they are called.
 */
package com.oplus.splitscreen.observer;

import android.os.RemoteException;

import com.oplus.zoomwindow.IOplusZoomWindowObserver;
import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.ArrayList;

public class OplusZoomStateObserver extends IOplusZoomWindowObserver.Stub {

    private static final String TAG = "OplusZoomStateObserver";

    public static final String ZOOM_TOP_CHILD_TASK_ID = "topChildTaskId";

    private final Object mLock = new Object();

    private final ArrayList<ZoomWindowObserver> mZoomWindowObservers = new ArrayList<>();
    private final ArrayList<Integer> mBackgroundSplitTasks = new ArrayList<>();

    private static volatile OplusZoomStateObserver sInstance;

    private OplusZoomStateObserver() {
        OplusZoomWindowManager.getInstance().registerZoomWindowObserver(this);
    }

    public static OplusZoomStateObserver getInstance() {
        // Double-checked on the volatile field, so the manager registration in the constructor
        // happens once.
        if (sInstance == null) {
            synchronized (OplusZoomStateObserver.class) {
                if (sInstance == null) {
                    sInstance = new OplusZoomStateObserver();
                }
            }
        }
        return sInstance;
    }

    public void onZoomWindowDied(String pkg) throws RemoteException {

    }

    public void onZoomWindowHide(OplusZoomWindowInfo info) throws RemoteException {
        synchronized (mLock) {
            // Every observer added is called in insertion order, once per addition, so an observer
            // added twice runs twice.
            for (int i = 0; i < mZoomWindowObservers.size(); i++) {
                mZoomWindowObservers.get(i).onZoomWindowHide(info);
            }
        }
    }

    public void onZoomWindowShow(OplusZoomWindowInfo info) throws RemoteException {

    }

    public void onInputMethodChanged(boolean show) throws RemoteException {

    }

    public void addForZoomWindowObserver(ZoomWindowObserver observer) {
        synchronized (mLock) {
            mZoomWindowObservers.add(observer);
        }
    }

    /**
     * All methods default to no-ops, so an observer overrides only the events it needs.
     */
    public interface ZoomWindowObserver {

        default void onZoomWindowHide(OplusZoomWindowInfo info) {

        }

        default void onZoomWindowShow(OplusZoomWindowInfo info) {

        }

        default void onZoomWindowDied(String pkg) {

        }

        default void onInputMethodChanged(boolean show) {

        }
    }

}
