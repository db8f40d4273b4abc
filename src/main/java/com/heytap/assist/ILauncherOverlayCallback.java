/*
 * Delivers three one-way notifications, a float progress and two int values, from one process to
 * another over Binder. A receiver subclasses Stub and implements the three methods. A sender wraps
 * the receiver's IBinder with Stub.asInterface and calls those methods as if they were local. Each
 * proxy method writes the interface token and its one argument into a Parcel and sends it under a
 * numeric code. Stub.onTransact checks the token, reads the argument back and dispatches on the
 * code.
 */
package com.heytap.assist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherOverlayCallback extends IInterface {

    /**
     * Both sides must use this exact string: proxies write it first in every call parcel, and
     * onTransact rejects a parcel whose token differs.
     */
    public static final String DESCRIPTOR = "com.heytap.assist.ILauncherOverlayCallback";

    public static abstract class Stub extends Binder implements ILauncherOverlayCallback {

        /**
         * These numbers are the wire contract between proxy and stub, so changing one on only one
         * side sends calls to the wrong method.
         */
        static final int TRANSACTION_isPreloaded = 3;
        static final int TRANSACTION_overlayScrollChanged = 1;
        static final int TRANSACTION_overlayStatusChanged = 2;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // asInterface hands same-process callers the object itself and no parcel is built.
            attachInterface(this, ILauncherOverlayCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local binder is returned as its own implementation, and any
         * other binder is wrapped in a fresh proxy.
         */
        public static ILauncherOverlayCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(ILauncherOverlayCallback.DESCRIPTOR);
            if (iface != null && iface instanceof ILauncherOverlayCallback) {
                return (ILauncherOverlayCallback) iface;
            }

            OverlayCallbackProxy2 proxy = new OverlayCallbackProxy2();
            proxy.remote = obj;
            return proxy;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION falls outside this range, so descriptor queries are answered
            // without a token check, while codes 1 to 3 all fall inside it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(ILauncherOverlayCallback.DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_overlayScrollChanged: {
                    float progress = data.readFloat();
                    overlayScrollChanged(progress);
                    return true;
                }
                case TRANSACTION_overlayStatusChanged: {
                    int status = data.readInt();
                    overlayStatusChanged(status);
                    return true;
                }
                case TRANSACTION_isPreloaded: {
                    isPreloaded(data.readInt());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class OverlayCallbackProxy2 implements ILauncherOverlayCallback {

            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void isPreloaded(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherOverlayCallback.DESCRIPTOR);
                    data.writeInt(value);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // receiver, so nothing is read back and the receiver's outcome never reaches
                    // the caller.
                    remote.transact(TRANSACTION_isPreloaded, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void overlayScrollChanged(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherOverlayCallback.DESCRIPTOR);
                    data.writeFloat(progress);
                    remote.transact(TRANSACTION_overlayScrollChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void overlayStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILauncherOverlayCallback.DESCRIPTOR);
                    data.writeInt(status);
                    remote.transact(TRANSACTION_overlayStatusChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void isPreloaded(int value) throws RemoteException;

    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;
}
