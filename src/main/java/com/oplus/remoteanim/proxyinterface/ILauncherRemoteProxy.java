/*
 * Follows the shape of an AIDL stub. Stub receives calls in the launcher and dispatches them to
 * its own abstract methods. Proxy, returned by asInterface for a remote binder, writes each
 * argument into a Parcel and sends it. Both sides share the descriptor token, the transaction
 * codes and a leading int flag that tells a null argument from a present one.
 */
package com.oplus.remoteanim.proxyinterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.remoteanim.data.RemoteAnimationViewInfo;

/**
 * Binder interface through which another app hands the launcher the views of its remote
 * animations. Every call is sent one-way.
 */
public interface ILauncherRemoteProxy extends IInterface {
    /**
     * This is the interface token every call starts with; enforceInterface on the receiving side
     * rejects a parcel carrying another token.
     */
    String DESCRIPTOR = "com.oplus.remoteanim.proxyinterface.ILauncherRemoteProxy";

    void sendRemoteAnimationViewInfo(RemoteAnimationViewInfo info) throws RemoteException;

    void clearRemoteAnimationViewInfo(RemoteAnimationViewInfo info) throws RemoteException;

    void notifyTransaction(Bundle transaction) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherRemoteProxy {
        /**
         * These codes are the contract between Proxy and onTransact, so both sides must use the
         * same number for each method.
         */
        static final int TRANSACTION_sendRemoteAnimationViewInfo = 1;
        static final int TRANSACTION_clearRemoteAnimationViewInfo = 2;
        static final int TRANSACTION_notifyTransaction = 3;

        /**
         * Attaching the interface lets queryLocalInterface return this object to callers in the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherRemoteProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the stub itself is returned, and calls are direct method calls
            // with no parceling; otherwise a Proxy wraps the binder. A null binder gives null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILauncherRemoteProxy) {
                return (ILauncherRemoteProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The standard descriptor query is answered with the token before any method code is
            // checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_sendRemoteAnimationViewInfo:
                    data.enforceInterface(DESCRIPTOR);
                    sendRemoteAnimationViewInfo(readInfo(data));
                    return true;
                case TRANSACTION_clearRemoteAnimationViewInfo:
                    data.enforceInterface(DESCRIPTOR);
                    clearRemoteAnimationViewInfo(readInfo(data));
                    return true;
                case TRANSACTION_notifyTransaction:
                    data.enforceInterface(DESCRIPTOR);
                    // The int flag read first is nonzero when the sender wrote a Bundle after it,
                    // and zero for null.
                    notifyTransaction(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static RemoteAnimationViewInfo readInfo(Parcel data) {
            return data.readInt() != 0 ? RemoteAnimationViewInfo.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements ILauncherRemoteProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Example: a null info sends the token and then 0; a present one sends the token, then
             * 1, then the parcelled value.
             */
            private void send(int code, android.os.Parcelable value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (value != null) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and no reply parcel, transact returns without waiting for
                    // the launcher, and no result comes back.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally, so it goes back to its pool even when
                    // transact throws.
                    data.recycle();
                }
            }

            @Override
            public void sendRemoteAnimationViewInfo(RemoteAnimationViewInfo info) throws RemoteException {
                send(TRANSACTION_sendRemoteAnimationViewInfo, info);
            }

            @Override
            public void clearRemoteAnimationViewInfo(RemoteAnimationViewInfo info) throws RemoteException {
                send(TRANSACTION_clearRemoteAnimationViewInfo, info);
            }

            @Override
            public void notifyTransaction(Bundle transaction) throws RemoteException {
                send(TRANSACTION_notifyTransaction, transaction);
            }
        }
    }
}
