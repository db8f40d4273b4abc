package com.oplus.blocksdk.common;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder callback used to report results. All three calls are sent one-way, so the sender never
 * waits and never gets a reply.
 */
public interface IClientResult extends IInterface {
    String DESCRIPTOR = "com.oplus.blocksdk.common.IClientResult";

    /**
     * Declares no RemoteException, so callers need not catch it. The Proxy still lets transport
     * failures escape unchecked.
     */
    void onResult(int i, int i2, boolean z);

    void onResultWithContainer(int i, int i2, boolean z,
            Rect rect) throws RemoteException;

    void onResultWithParams(int i, int i2, boolean z,
            Bundle bundle) throws RemoteException;

    /**
     * Same null marker encoding as in IBlockAnimServer: 0 for null, 1 followed by the payload.
     */
    class _Parcel {
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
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

    abstract class Stub extends Binder implements IClientResult {
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onResultWithContainer = 2;
        static final int TRANSACTION_onResultWithParams = 3;

        public Stub() {
            // Makes same-process lookups through queryLocalInterface return this object directly.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only codes in the Binder user call range are checked for the interface token.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(IClientResult.DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(IClientResult.DESCRIPTOR);
                return true;
            } else if (i == 1) {
                // No reply is written for any of the three codes, matching the one-way sends in
                // the Proxy. The boolean arrives as an int, and any nonzero value reads as true.
                onResult(parcel.readInt(), parcel.readInt(), parcel.readInt() != 0);
                return true;
            } else if (i == 2) {
                onResultWithContainer(parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, (Rect) _Parcel.readTypedObject(parcel, Rect.CREATOR));
                return true;
            } else if (i != 3) {
                // Codes other than 1, 2 and 3 fall through to Binder's default handling.
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                onResultWithParams(parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, (Bundle) _Parcel.readTypedObject(parcel, Bundle.CREATOR));
                return true;
            }
        }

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
            public void onResultWithParams(int i, int i2, boolean z,
                    Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IClientResult.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(z ? 1 : 0);
                    _Parcel.writeTypedObject(obtain, bundle, 0);
                    // Flag 1 is FLAG_ONEWAY. A null reply parcel is passed because nothing comes
                    // back.
                    this.mRemote.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IClientResult
            public void onResult(int i, int i2, boolean z) {
                try {
                    Parcel obtain = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(IClientResult.DESCRIPTOR);
                        obtain.writeInt(i);
                        obtain.writeInt(i2);
                        obtain.writeInt(z ? 1 : 0);
                        this.mRemote.transact(1, obtain, null, 1);
                    } finally {
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    // onResult declares no RemoteException, so it is passed on unchecked
                    throw rethrowUnchecked(thrown);
                }
            }

            @Override // com.oplus.blocksdk.common.IClientResult
            public void onResultWithContainer(int i, int i2, boolean z,
                    Rect rect) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IClientResult.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(z ? 1 : 0);
                    _Parcel.writeTypedObject(obtain, rect, 0);
                    this.mRemote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * The cast to T is erased at runtime, so any Throwable, including a checked
             * RemoteException, is thrown unchanged without being declared. The RuntimeException
             * return type lets the caller write throw, so the compiler sees that path end. It
             * never actually returns.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * Do-nothing implementation. Every callback is ignored, and asBinder returns null.
     */
    class Default implements IClientResult {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResult(int i, int i2, boolean z) {
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResultWithContainer(int i, int i2, boolean z, Rect rect) {
        }

        @Override // com.oplus.blocksdk.common.IClientResult
        public void onResultWithParams(int i, int i2, boolean z, Bundle bundle) {
        }
    }
}
