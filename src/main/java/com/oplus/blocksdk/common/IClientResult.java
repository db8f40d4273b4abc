/*
 * Carries three result callbacks over Binder, each with a request code, a request type and a
 * boolean result, two of them also carrying a Rect or a Bundle. Stub.asInterface returns the local
 * object when one is attached and a Proxy otherwise. Every Proxy call is one-way, so it returns
 * without waiting, and the Stub writes nothing back. Stub.onTransact checks the interface token,
 * reads the fields in the order the Proxy writes them and calls the method for codes 1 to 3;
 * _Parcel frames the optional Parcelable, and Default implements each callback as a no-op.
 */
package com.oplus.blocksdk.common;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IClientResult extends IInterface {
    String DESCRIPTOR = "com.oplus.blocksdk.common.IClientResult";

    /**
     * Declares no RemoteException, so the Proxy must pass a binder failure on as an unchecked
     * throw.
     */
    void onResult(int requestCode, int requestType, boolean result);

    void onResultWithContainer(int requestCode, int requestType, boolean result,
            Rect rect) throws RemoteException;

    void onResultWithParams(int requestCode, int requestType, boolean result,
            Bundle bundle) throws RemoteException;

    /**
     * Same null-aware framing as in the server interface: null becomes a lone int 0, anything else
     * an int 1 followed by the object's own fields.
     */
    class _Parcel {
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * Receiving side: a subclass implements the three callbacks and onTransact unpacks each Parcel
     * into a call.
     */
    abstract class Stub extends Binder implements IClientResult {
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onResultWithContainer = 2;
        static final int TRANSACTION_onResultWithParams = 3;

        /**
         * Attaching under DESCRIPTOR lets asInterface return this object itself instead of a
         * Proxy.
         */
        public Stub() {
            attachInterface(this, IClientResult.DESCRIPTOR);
        }

        public static IClientResult asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IClientResult.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IClientResult)) {
                return new Proxy(iBinder);
            }
            return (IClientResult) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 3 all fall inside the call range, so every callback has its interface
            // token checked before any field is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IClientResult.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IClientResult.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onResult) {
                // The result boolean travels as an int, and any nonzero value reads as true.
                onResult(data.readInt(), data.readInt(), data.readInt() != 0);
                return true;
            } else if (code == TRANSACTION_onResultWithContainer) {
                // A null Rect arrives as null, since only its 0 marker was sent.
                onResultWithContainer(data.readInt(), data.readInt(), data.readInt() != 0, _Parcel.readTypedObject(data, Rect.CREATOR));
                return true;
            } else if (code != TRANSACTION_onResultWithParams) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onResultWithParams(data.readInt(), data.readInt(), data.readInt() != 0, _Parcel.readTypedObject(data, Bundle.CREATOR));
                return true;
            }
        }

        /**
         * Caller-side implementation that turns each callback into a one-way transaction on the
         * remote binder.
         */
        public static class Proxy implements IClientResult {
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return IClientResult.DESCRIPTOR;
            }

            @Override // com.oplus.blocksdk.common.IClientResult
            public void onResultWithParams(int requestCode, int requestType, boolean result,
                    Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientResult.DESCRIPTOR);
                    data.writeInt(requestCode);
                    data.writeInt(requestType);
                    data.writeInt(result ? 1 : 0);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    // One-way with a null reply: the call returns at once and gets no result or
                    // exception back from the receiver.
                    this.mRemote.transact(Stub.TRANSACTION_onResultWithParams, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IClientResult
            public void onResult(int requestCode, int requestType, boolean result) {
                // The outer try covers Parcel.obtain and transact, so a RemoteException from
                // either reaches the catch below.
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IClientResult.DESCRIPTOR);
                        data.writeInt(requestCode);
                        data.writeInt(requestType);
                        data.writeInt(result ? 1 : 0);
                        // Field order is code, type, result as 1 or 0, which is the order the Stub
                        // reads.
                        this.mRemote.transact(Stub.TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // onResult declares no RemoteException, so it is passed on unchecked
                    throw rethrowUnchecked(thrown);
                }
            }

            @Override // com.oplus.blocksdk.common.IClientResult
            public void onResultWithContainer(int requestCode, int requestType, boolean result,
                    Rect rect) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientResult.DESCRIPTOR);
                    data.writeInt(requestCode);
                    data.writeInt(requestType);
                    data.writeInt(result ? 1 : 0);
                    _Parcel.writeTypedObject(data, rect, 0);
                    // The Rect is framed after the three ints, as the Stub's onResultWithContainer
                    // case expects.
                    this.mRemote.transact(Stub.TRANSACTION_onResultWithContainer, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * No-op implementation; asBinder returns null because no binder backs it.
     */
    class Default implements IClientResult {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResult(int requestCode, int requestType, boolean result) {
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResultWithContainer(int requestCode, int requestType, boolean result, Rect rect) {
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResultWithParams(int requestCode, int requestType, boolean result, Bundle bundle) {
        }
    }
}
