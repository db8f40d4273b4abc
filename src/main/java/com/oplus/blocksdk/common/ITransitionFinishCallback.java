/*
 * Binder interface with a single argument-free call, onFinished. Stub checks the interface token
 * and dispatches transaction 1 to onFinished. Proxy writes only the token and sends that code.
 * Both sides must agree on the descriptor string and the code.
 */
package com.oplus.blocksdk.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder callback that tells a block client its window transition has finished; sent one-way. */
public interface ITransitionFinishCallback extends IInterface {
    /**
     * Proxy writes this as the interface token and Stub enforces it, so both processes need the
     * same string.
     */
    String DESCRIPTOR = "com.oplus.blocksdk.common.ITransitionFinishCallback";

    void onFinished() throws RemoteException;

    abstract class Stub extends Binder implements ITransitionFinishCallback {
        /**
         * The only transaction code, shared by Stub and Proxy.
         */
        static final int TRANSACTION_onFinished = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransitionFinishCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A Stub in the same process is returned directly, and any other binder is wrapped in
            // a Proxy.
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransitionFinishCallback) {
                return (ITransitionFinishCallback) local;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes go to Binder's default onTransact.
            if (code != TRANSACTION_onFinished) {
                return super.onTransact(code, data, reply, flags);
            }
            // The parcel holds only the token, so nothing is read after it.
            data.enforceInterface(DESCRIPTOR);
            onFinished();
            return true;
        }

        private static class Proxy implements ITransitionFinishCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFinished() throws RemoteException {
                // Recycled in finally, even if transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null reply with FLAG_ONEWAY makes the call return without waiting for the
                    // receiver.
                    mRemote.transact(TRANSACTION_onFinished, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
