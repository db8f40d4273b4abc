/*
 * Defines a one-method Binder callback that carries a single string result back to the caller, and
 * it is the callback type passed to IApiEngine.request. Stub.onTransact checks the interface
 * token, reads the string and calls the subclass's onResponse. asInterface returns the local
 * object or a Proxy that marshals the string and sends it with transact. Default ignores the
 * result.
 */
package com.oplus.market.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApiResponse extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.market.aidl.IApiResponse";

    void onResponse(String result) throws RemoteException;

    public static abstract class Stub extends Binder implements IApiResponse {
        /**
         * Proxy sends this code and Stub matches it; being in the call-transaction range, the
         * token is checked for it.
         */
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApiResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface registered, so it gets a Proxy;
            // within one process the Stub registered in the constructor is returned as is.
            if (iin == null || !(iin instanceof IApiResponse)) {
                return new Proxy(obj);
            }
            return (IApiResponse) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION carry no token, so enforcement is limited
            // to the call range.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_onResponse) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // The string is read exactly as Proxy wrote it, and writeNoException lets the
                // caller's readException complete normally.
                onResponse(data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IApiResponse {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // This literal must stay equal to DESCRIPTOR, since Stub enforces it as the token
                // Proxy writes.
                return "com.oplus.market.aidl.IApiResponse";
            }

            @Override // com.oplus.market.aidl.IApiResponse
            public void onResponse(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.market.aidl.IApiResponse");
                    _data.writeString(result);
                    // With flags 0 the sender blocks until the receiver's onResponse returns. An
                    // exception the receiver reported is rethrown by readException.
                    this.mRemote.transact(Stub.TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements IApiResponse {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.market.aidl.IApiResponse
        public void onResponse(String result) throws RemoteException {
        }
    }
}
