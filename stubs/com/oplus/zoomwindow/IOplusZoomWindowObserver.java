// Stand-in for the phone maker's binder interface com.oplus.zoomwindow.IOplusZoomWindowObserver:
// zoom window events sent by the system.
package com.oplus.zoomwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusZoomWindowObserver extends IInterface {
    void onZoomWindowDied(String pkg) throws RemoteException;

    void onZoomWindowHide(OplusZoomWindowInfo info) throws RemoteException;

    void onZoomWindowShow(OplusZoomWindowInfo info) throws RemoteException;

    void onInputMethodChanged(boolean show) throws RemoteException;

    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
