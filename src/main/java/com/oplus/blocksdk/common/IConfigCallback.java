/*
 * Binder interface that carries one LauncherConfig to a client. Stub is the receiving side: it
 * checks the interface token, reads a null-marker int, rebuilds the config from the parcel and
 * calls onConfig. Proxy is the sending side and writes the same layout. Stub and Proxy must agree
 * on the token, the transaction code and the marker-then-payload order, or the remote side will
 * misread the call.
 */
package com.oplus.blocksdk.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the launcher hands a block client its current config. The call
 * is sent one-way, as IClientResult's are.
 */
public interface IConfigCallback extends IInterface {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface in Stub, so both
     * processes must use this exact string.
     */
    String DESCRIPTOR = "com.oplus.blocksdk.common.IConfigCallback";

    void onConfig(LauncherConfig config) throws RemoteException;

    abstract class Stub extends Binder implements IConfigCallback {
        /**
         * The first user transaction code. Both sides must use the same number for onConfig.
         */
        static final int TRANSACTION_onConfig = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the same process this returns the Stub itself and calls are direct. Otherwise a
            // Proxy sends them through the binder.
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConfigCallback) {
                return (IConfigCallback) local;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query with the interface name.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            if (code != TRANSACTION_onConfig) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // A leading 0 means the sender passed null, so onConfig can receive null.
            onConfig(data.readInt() != 0 ? LauncherConfig.CREATOR.createFromParcel(data) : null);
            return true;
        }

        private static class Proxy implements IConfigCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConfig(LauncherConfig config) throws RemoteException {
                // The parcel is recycled in finally even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way, so there is no reply parcel and the call returns without waiting
                    // for onConfig to run.
                    mRemote.transact(TRANSACTION_onConfig, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
