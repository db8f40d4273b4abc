/*
 * Carries a one-way Binder callback that passes a Bundle of ad results between processes.
 * Stub.asInterface gives the local implementation when one is registered in this process, and a
 * Proxy otherwise. Proxy.onAdListReady writes the interface token and the Bundle into a Parcel and
 * sends it. On the receiving side, Stub.onTransact checks the token, reads the Bundle back through
 * _Parcel and calls the implementation. Both sides of _Parcel must keep the same layout: an int
 * marker, then the Bundle when the marker is non-zero.
 */
package com.oplus.systemui.connection.protocol.business.v1;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAdListResultCallback extends android.os.IInterface {
    String DESCRIPTOR = "com.oplus.systemui.connection.protocol.business.v1.IAdListResultCallback";

    /**
     * 广告数据回调
     */
    public void onAdListReady(Bundle result) throws RemoteException;

    public abstract static class Stub extends Binder implements IAdListResultCallback {
        /**
         * A binder that already holds this interface under DESCRIPTOR is used directly, with no
         * Parcel round trip.
         */
        public static IAdListResultCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(IAdListResultCallback.DESCRIPTOR);
            if (iin instanceof IAdListResultCallback) return (IAdListResultCallback) iin;
            return new Proxy(obj);
        }

        static final int TRANSACTION_onAdListReady = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface finds it through
            // queryLocalInterface.
            attachInterface(this, IAdListResultCallback.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION arrive without a token, so only user call
            // codes are checked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(IAdListResultCallback.DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(IAdListResultCallback.DESCRIPTOR);
                    return true;
                case TRANSACTION_onAdListReady:
                    // Nothing is written to reply, because the call arrives one-way with no reply
                    // Parcel; result is null when the sender passed null.
                    Bundle result = (Bundle) _Parcel.readTypedValue(data, Bundle.CREATOR);
                    this.onAdListReady(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IAdListResultCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAdListResultCallback.DESCRIPTOR;
            }

            @Override
            public void onAdListReady(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAdListResultCallback.DESCRIPTOR);
                    _Parcel.writeBundle(data, result);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply Parcel is
                    // passed.
                    mRemote.transact(Stub.TRANSACTION_onAdListReady, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled Parcel even when transact throws.
                    data.recycle();
                }
            }

        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // For example, the int 1 from writeTypedObject leads to createFromParcel, while 0
            // yields null without reading further.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static Object readTypedValue(Parcel parcel, Parcelable.Creator c) {
            return readTypedObject(parcel, c);
        }

        public static void writeBundle(Parcel parcel, Bundle bundle) {
            writeTypedObject(parcel, bundle, 0);
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, so it has no binder to hand to another
     * process.
     */
    class Default implements IAdListResultCallback {
        /**
         * 广告数据回调
         */
        @Override
        public void onAdListReady(Bundle result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
