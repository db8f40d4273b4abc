package com.oplus.athena.interaction;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with two calls, both sent one-way by the Proxy.
 */
public interface IAthenaKillCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.athena.interaction.IAthenaKillCallback";

    void onAppKilled(Bundle bundle) throws RemoteException;

    void onClearParamChanged() throws RemoteException;

    public static abstract class Stub extends Binder implements IAthenaKillCallback {
        /**
         * These codes must match between onTransact and the Proxy's transact calls, or calls get
         * misrouted.
         */
        public static final int TRANSACTION_onAppKilled = 1;
        public static final int TRANSACTION_onClearParamChanged = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object in-process,
            // so asInterface skips the Proxy.
            attachInterface(this, IAthenaKillCallback.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local binder is returned directly, and any other binder is
         * wrapped in a Proxy.
         */
        public static IAthenaKillCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IAthenaKillCallback.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAthenaKillCallback)) {
                return new Proxy(iBinder);
            }
            return (IAthenaKillCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This is IBinder.INTERFACE_TRANSACTION, and the reply carries the descriptor.
            if (i == 1598968902) {
                parcel2.writeString(IAthenaKillCallback.DESCRIPTOR);
                return true;
            } else if (i == 1) {
                // Throws if the parcel's interface token differs from DESCRIPTOR.
                parcel.enforceInterface(IAthenaKillCallback.DESCRIPTOR);
                // The leading int flags null, and 0 means a null Bundle. Proxy.onAppKilled writes
                // it in the same order.
                onAppKilled(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (i != 2) {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel.enforceInterface(IAthenaKillCallback.DESCRIPTOR);
                onClearParamChanged();
                return true;
            }
        }

        public static class Proxy implements IAthenaKillCallback {
            public static IAthenaKillCallback sDefaultImpl;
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
                Parcel obtain = Parcel.obtain();
                try {
                    // The token must come first, because onTransact enforces it before reading
                    // anything else.
                    obtain.writeInterfaceToken(IAthenaKillCallback.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flag 1 is FLAG_ONEWAY, so there is no reply parcel. The default impl runs
                    // only when transact returns false and one is set.
                    if (this.mRemote.transact(1, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().onAppKilled(bundle);
                    }
                } finally {
                    // Recycled in finally, so the parcel returns to the pool even when the call
                    // throws.
                    obtain.recycle();
                }
            }

            @Override // com.oplus.athena.interaction.IAthenaKillCallback
            public void onClearParamChanged() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IAthenaKillCallback.DESCRIPTOR);
                    if (this.mRemote.transact(2, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().onClearParamChanged();
                    }
                } finally {
                    obtain.recycle();
                }
            }
        }

        public static IAthenaKillCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Setting is allowed once, and any call after that throws, even with null. A null argument
         * leaves the field unset and returns false.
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
     * No-op implementation. asBinder returns null.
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
