/*
 * Binder callback with two one-way methods. asInterface turns an IBinder into a callback: it
 * returns the local object in the same process, or else wraps the binder in a Proxy. Proxy writes
 * the interface token and arguments into a Parcel and sends them as a one-way transaction.
 * Stub.onTransact checks the token, reads the arguments back and calls the matching method. A
 * single static fallback, set once through setDefaultImpl, is called when a transaction reports
 * false, and Default is a no-op implementation.
 */
package com.oplus.athena.interaction;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAthenaKillCallback extends IInterface {
    /**
     * Token that Proxy writes and Stub enforces; it must be identical on both sides, or calls are
     * rejected.
     */
    public static final String DESCRIPTOR = "com.oplus.athena.interaction.IAthenaKillCallback";

    void onAppKilled(Bundle bundle) throws RemoteException;

    void onClearParamChanged() throws RemoteException;

    public static abstract class Stub extends Binder implements IAthenaKillCallback {
        /**
         * Transaction codes shared by Proxy and Stub; changing one value without the other makes
         * calls reach the wrong method.
         */
        public static final int TRANSACTION_onAppKilled = 1;
        public static final int TRANSACTION_onClearParamChanged = 2;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it.
            attachInterface(this, IAthenaKillCallback.DESCRIPTOR);
        }

        public static IAthenaKillCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IAthenaKillCallback.DESCRIPTOR);
            // A local match is returned directly, so same-process calls skip parceling; any other
            // binder is wrapped in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAthenaKillCallback)) {
                return new Proxy(iBinder);
            }
            return (IAthenaKillCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Interface queries are answered with the descriptor alone, without checking a token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IAthenaKillCallback.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onAppKilled) {
                // Throws a SecurityException if the token written by writeInterfaceToken does not
                // match.
                data.enforceInterface(IAthenaKillCallback.DESCRIPTOR);
                // Reads the 1 or 0 flag written by the proxy: 1 means a Bundle follows, and 0
                // yields null.
                onAppKilled(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code != TRANSACTION_onClearParamChanged) {
                // Codes other than the two defined here and the interface query go to Binder's
                // default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(IAthenaKillCallback.DESCRIPTOR);
                onClearParamChanged();
                return true;
            }
        }

        public static class Proxy implements IAthenaKillCallback {
            public static IAthenaKillCallback sDefaultImpl;
            /**
             * Remote binder that every call is sent through.
             */
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAthenaKillCallback.DESCRIPTOR;
            }

            @Override // com.oplus.athena.interaction.IAthenaKillCallback
            public void onAppKilled(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAthenaKillCallback.DESCRIPTOR);
                    // The flag lets the receiver tell a null Bundle from an empty one.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting, so no reply Parcel is used; only when
                    // transact reports false and a fallback is set is the call repeated on the
                    // fallback.
                    if (this.mRemote.transact(TRANSACTION_onAppKilled, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().onAppKilled(bundle);
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the pool even if transact throws.
                    data.recycle();
                }
            }

            @Override // com.oplus.athena.interaction.IAthenaKillCallback
            public void onClearParamChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAthenaKillCallback.DESCRIPTOR);
                    // Same one-way send and fallback as onAppKilled, with only the token written.
                    if (this.mRemote.transact(TRANSACTION_onClearParamChanged, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().onClearParamChanged();
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public static IAthenaKillCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Allows one fallback per process: a first non-null argument is stored and true is
         * returned, a null argument before any is set returns false, and any call after one is set
         * throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IAthenaKillCallback iAthenaKillCallback) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iAthenaKillCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iAthenaKillCallback;
                return true;
            }
        }
    }

    /**
     * No-op callback with no binder, for callers that need an implementation that ignores every
     * event.
     */
    class Default implements IAthenaKillCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.athena.interaction.IAthenaKillCallback
        public void onAppKilled(Bundle bundle) throws RemoteException {
        }

        @Override // com.oplus.athena.interaction.IAthenaKillCallback
        public void onClearParamChanged() throws RemoteException {
        }
    }
}
