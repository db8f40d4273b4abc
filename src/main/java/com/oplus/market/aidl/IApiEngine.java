/*
 * Defines a Binder IPC contract with two string-carrying calls: request, whose answer is delivered
 * later through an IApiResponse callback binder, and requestSync, which returns a string in the
 * reply. On the serving side Stub.onTransact checks the interface token, unpacks the arguments and
 * calls the subclass's implementation. On the calling side asInterface yields either the local
 * object or a Proxy that writes the same token and arguments into a Parcel and sends them with
 * transact. Both sides must agree on DESCRIPTOR and the transaction codes, and Default supplies
 * do-nothing implementations.
 */
package com.oplus.market.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApiEngine extends IInterface {
    /**
     * Proxy writes this as the interface token and Stub enforces it; it is also the key
     * queryLocalInterface looks up, so both processes must use the identical string.
     */
    public static final String DESCRIPTOR = "com.oplus.market.aidl.IApiEngine";

    void request(String data, IApiResponse callback) throws RemoteException;

    String requestSync(String data) throws RemoteException;

    public static abstract class Stub extends Binder implements IApiEngine {
        /**
         * Codes are matched by value in onTransact and sent by Proxy. Both lie in the
         * FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION range, so the token is enforced for them.
         */
        static final int TRANSACTION_request = 1;
        static final int TRANSACTION_requestSync = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when it lives in this process and
         * implements the interface. Any other binder is wrapped in a Proxy that marshals each
         * call.
         */
        public static IApiEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IApiEngine)) {
                return new Proxy(obj);
            }
            return (IApiEngine) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are sent without one, so enforcing it for them would fail.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_request) {
                // Arguments are read in the order Proxy wrote them, string first and then the
                // callback binder. The binder is wrapped through IApiResponse.Stub.asInterface, so
                // a null binder gives a null callback.
                request(data.readString(), IApiResponse.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_requestSync) {
                // Unknown codes fall through to Binder's default handling, so only
                // TRANSACTION_requestSync reaches the final branch.
                return super.onTransact(code, data, reply, flags);
            } else {
                String result = requestSync(data.readString());
                // The no-exception marker must come before the result because Proxy calls
                // readException before readString.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
        }

        public static class Proxy implements IApiEngine {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IApiEngine.DESCRIPTOR;
            }

            @Override // com.oplus.market.aidl.IApiEngine
            public void request(String data, IApiResponse callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IApiEngine.DESCRIPTOR);
                    _data.writeString(data);
                    _data.writeStrongInterface(callback);
                    // Flags 0 makes the caller block until the reply arrives. readException then
                    // rethrows locally any exception the remote side recorded.
                    this.mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.market.aidl.IApiEngine
            public String requestSync(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IApiEngine.DESCRIPTOR);
                    _data.writeString(data);
                    this.mRemote.transact(Stub.TRANSACTION_requestSync, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, matching the reply layout Stub writes:
                    // no-exception marker, then the string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Do-nothing implementation not backed by a Binder: asBinder returns null, request ignores its
     * callback and requestSync returns null.
     */
    public static class Default implements IApiEngine {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.market.aidl.IApiEngine
        public void request(String data, IApiResponse callback) throws RemoteException {
        }

        @Override // com.oplus.market.aidl.IApiEngine
        public String requestSync(String data) throws RemoteException {
            return null;
        }
    }
}
