// Stand-in for the callback side of the Google overlay's binder contract (outside code): the overlay
// process calls the launcher back through it. Codes: first call = scroll progress, second = status.
package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILauncherOverlayCallback extends Binder {
    public static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlayCallback";

    public abstract void overlayScrollChanged(float progress);

    public abstract void overlayStatusChanged(int status);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION || code == FIRST_CALL_TRANSACTION + 1) {
            data.enforceInterface(DESCRIPTOR);
            if (code == FIRST_CALL_TRANSACTION) {
                overlayScrollChanged(data.readFloat());
            } else {
                overlayStatusChanged(data.readInt());
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
