/*
 * Defines a binder callback with two one-way events, confirmed and canceled, that one process
 * raises in another. The receiving side extends Stub, whose onTransact checks the interface token
 * and sends code 1 to onConfirmed and code 2 to onCanceled. asInterface turns a received IBinder
 * into either the local Stub object or a Proxy that sends each call as a parcel holding only the
 * token. Default supplies no-op methods.
 */
package com.oplus.splitscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISplitRecommendationCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.splitscreen.ISplitRecommendationCallback";

    void onCanceled() throws RemoteException;

    void onConfirmed() throws RemoteException;

    public abstract class Stub extends Binder implements ISplitRecommendationCallback {
        static final int TRANSACTION_onCanceled = 2;
        static final int TRANSACTION_onConfirmed = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process and
         * implements the interface. Otherwise it returns a Proxy that forwards calls over the
         * binder.
         */
        public static ISplitRecommendationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISplitRecommendationCallback)) {
                return new Proxy(obj);
            }
            return (ISplitRecommendationCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 16777215 carry a token to check, so INTERFACE_TRANSACTION skips
            // the check; a parcel with another descriptor makes enforceInterface throw instead of
            // dispatching.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onConfirmed) {
                onConfirmed();
                return true;
            } else if (code != TRANSACTION_onCanceled) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onCanceled();
                return true;
            }
        }

        public static class Proxy implements ISplitRecommendationCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onConfirmed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting for the
                    // receiver to run onConfirmed. The finally block recycles the parcel even when
                    // transact throws.
                    this.mRemote.transact(Stub.TRANSACTION_onConfirmed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCanceled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCanceled, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements ISplitRecommendationCallback {
        /**
         * There is no binder behind these no-op methods, so this returns null.
         */
        public IBinder asBinder() {
            return null;
        }

        public void onConfirmed() throws RemoteException {
        }

        public void onCanceled() throws RemoteException {
        }
    }
}
