/*
 * Extends IInterface, so an implementation hands out a binder through asBinder; each call can fail
 * across the process boundary with RemoteException.
 */
package com.oplus.leftscreen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the left screen overlay reports back to the launcher: how far it is scrolled in, its
 * status, and whether it is preloaded.
 */
public interface ILauncherOverlayCallback extends IInterface {

    void isPreloaded(int state) throws RemoteException;

    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;
}
