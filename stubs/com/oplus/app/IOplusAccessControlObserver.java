// Stand-in for the phone maker's framework observer of app access control (hidden and encrypted
// apps). Implementations extend Stub and override the callbacks they need.
package com.oplus.app;

import android.os.RemoteException;

public interface IOplusAccessControlObserver {
    void onAccessControlStatusChanged(String type, int what, boolean enable) throws RemoteException;

    void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException;

    void onHideStateChange(OplusAccessControlInfo info) throws RemoteException;

    void onAccessControlChanged(String type, int what) throws RemoteException;

    /** The encryption (app lock) switch was turned on or off. */
    void onEncryptEnableChange(boolean enable) throws RemoteException;

    /** The app hiding switch was turned on or off. */
    void onHideEnableChange(boolean enable) throws RemoteException;

    /** Base of observers: every callback does nothing unless overridden. */
    abstract class Stub implements IOplusAccessControlObserver {
        @Override
        public void onAccessControlStatusChanged(String type, int what, boolean enable)
                throws RemoteException {
        }

        @Override
        public void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException {
        }

        @Override
        public void onHideStateChange(OplusAccessControlInfo info) throws RemoteException {
        }

        @Override
        public void onAccessControlChanged(String type, int what) throws RemoteException {
        }

        @Override
        public void onEncryptEnableChange(boolean enable) throws RemoteException {
        }

        @Override
        public void onHideEnableChange(boolean enable) throws RemoteException {
        }
    }
}
