/*
 * Defines a one-method Binder callback that carries a requestId and a possibly null SystemUiAdList
 * between processes. A holder of a remote IBinder gets a Proxy from Stub.asInterface.
 * Proxy.onAdResponded writes the interface token, the string and a presence-flagged list into a
 * Parcel and sends transaction 1. On the receiving side, Stub.onTransact checks the token, reads
 * the fields back in the same order and calls the implementer's onAdResponded. _Parcel holds the
 * null-aware parcelable encoding, and Default is a no-op implementation with no binder.
 */
package com.oplus.systemui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.systemui.parcel.SystemUiAdList;

public interface IOnReponseListener extends IInterface {

    String DESCRIPTOR = "com.oplus.systemui.IOnReponseListener";

    void onAdResponded(String requestId, SystemUiAdList adList) throws RemoteException;

    abstract class Stub extends Binder implements IOnReponseListener {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * If the binder belongs to this process, returns the local object itself so calls skip
         * parceling; otherwise wraps the binder in a Proxy. A null binder yields null.
         */
        public static IOnReponseListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IOnReponseListener)) {
                return (IOnReponseListener) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Proxy sends this code and onTransact dispatches on it, so both ends of the call must use
         * the same value.
         */
        static final int TRANSACTION_onAdResponded = 1;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // Only user transaction codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                case TRANSACTION_onAdResponded:
                    String requestId = data.readString();
                    // Reads must follow the Proxy's write order, string first and then the flagged
                    // list, or the list would be decoded from the wrong bytes.
                    SystemUiAdList adList = (SystemUiAdList) _Parcel.readTypedParcelable(data, SystemUiAdList.CREATOR);
                    onAdResponded(requestId, adList);
                    // Reached only after onAdResponded returns normally; the Proxy's readException
                    // consumes this header.
                    reply.writeNoException();
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        public static class Proxy implements IOnReponseListener {

            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAdResponded(String requestId, SystemUiAdList adList) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestId);
                    _Parcel.writeTypedAdList(data, adList);
                    // Flags 0 makes this a two-way call, so the caller blocks until the remote
                    // onTransact has run.
                    mRemote.transact(TRANSACTION_onAdResponded, data, reply, 0);
                    // Rethrows, in this process, an exception the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class _Parcel {

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Reads the int marker written by writeTypedObject: 0 means null; any other value
            // means an object follows and is built by the creator.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            // Example: a null list goes out as the single int 0, and a non-null list as 1 followed
            // by the list's own fields.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static Object readTypedParcelable(Parcel data, Parcelable.Creator creator) {
            return readTypedObject(data, creator);
        }

        public static void writeTypedAdList(Parcel parcel, SystemUiAdList adList) {
            // Flags 0 because the list is a call argument, not a return value.
            writeTypedObject(parcel, adList, 0);
        }
    }

    /**
     * No-op implementation; asBinder returns null, so an instance cannot be handed to another
     * process.
     */
    class Default implements IOnReponseListener {

        @Override
        public void onAdResponded(String requestId, SystemUiAdList adList) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
